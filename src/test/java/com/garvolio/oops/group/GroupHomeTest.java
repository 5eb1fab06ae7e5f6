package com.garvolio.oops.group;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.util.CryptoUtil.SubstitutionCipher;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.PostsFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StartEndpoints;

/** The group home reached from the main screen: its tabs, join, check-in, quit. */
@RunWith(RobolectricTestRunner.class)
public class GroupHomeTest {
    private final GroupKit kit = new GroupKit();
    private JSONObject me;
    private JSONObject owner;
    private int gid;

    @Before
    public void setUp() throws Exception {
        me = kit.signIn("Fan A");
        // Created on the server only; the owner is never signed in on the app.
        owner = GroupKit.user("Owner B");
        gid = GroupKit.group("Aurora Fans", owner.getLongValue("uid"));
    }

    @After
    public void tearDown() {
        kit.closeAll();
    }

    @Test
    public void aGroupLinkOpensTheHomeWithItsPostsAndActivities() throws Exception {
        GroupKit.post(gid, owner, "Tour dates", 2000);
        GroupKit.post(gid, owner, "Fan art", 1000);
        // The returned post row gets an activity attached, so it shows on the activities tab.
        JSONObject act = GroupKit.post(gid, owner, "Meetup", 1500);
        act.put("activity", GroupKit.row("activity_id", 7, "activity_title", "Birthday meetup", "activity_status_name", "open"));
        // the group's funds and goods on sale show among the activities too
        com.garvolio.oops.poster.PartKit.fund(gid, owner.getLongValue("uid"), "Billboard fund", 50000, 1000, 1);
        server().store().table(server.PosterFundEndpoints.GOODS).insert(GroupKit.row("gid", gid, "uid", owner.getLongValue("uid"), "status", 1,
                "info", GroupKit.row("title", "Light stick", "end_time", "2030-06-01")));
        Activity home = kit.link("oops://group=" + gid);
        GroupKit.awaitText(home, "Tour dates");
        GroupKit.awaitInList(home, R.id.viewContainer, "Fan art");
        ((ViewPager) home.findViewById(R.id.viewpagerContainer)).setCurrentItem(1, false);
        GroupKit.awaitText(home, "Birthday meetup");
        GroupKit.awaitInList(home, R.id.recyclerView, "Light stick");
        GroupKit.awaitInList(home, R.id.recyclerView, "Billboard fund");
    }

    @Test
    public void theGroupsTabOpensAJoinedGroup() throws Exception {
        GroupKit.member(gid, me.getLongValue("uid"));
        GroupKit.post(gid, owner, "Welcome post", 3000);
        // The same reset GroupKit.link performs, needed here because the main screen is opened
        // directly rather than through link.
        java.lang.reflect.Field last = com.garvolio.oops.common.AppNavigator.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        Activity main = kit.main();
        // The joined group's name on the main screen's groups tab opens its home.
        GroupKit.clickRow(GroupKit.awaitText(main, "Aurora Fans"));
        Activity home = kit.next(main);
        GroupKit.awaitText(home, "Welcome post");
    }

    @Test
    public void aPostMarkedGoodInItsDetailShowsTheMarkOnTheHome() throws Exception {
        // Unlike gid, this group is owned by the signed-in user, and its post starts neither
        // marked good nor on top.
        int mine = GroupKit.group("Lens Club", me.getLongValue("uid"));
        GroupKit.post(mine, owner, "Best shot", 2000).put("stat", GroupKit.row("good", 0, "is_top", 0));
        Activity home = kit.link("oops://group=" + mine);
        View row = rowOf(GroupKit.awaitInList(home, R.id.viewContainer, "Best shot"));
        TestEnv.layout(home);
        // Idling past a second clears the app's guard against quick repeated clicks before the raw
        // tap.
        PostsFixture.idle(1100);
        TestEnv.tap(row.findViewById(R.id.postLay));
        Activity detail = kit.next(home);
        await(() -> ((android.support.v7.widget.RecyclerView) detail.findViewById(R.id.viewContainer)).getChildCount() > 0);
        TestEnv.layout(detail);
        PostsFixture.idle(1100);
        // The header's right button opens the share panel; actions 14 and 15 produce the mark and
        // unmark toasts respectively.
        TestEnv.tap(detail.findViewById(R.id.txtRight));
        PostsFixture.shareAction(detail, 14);
        GroupKit.awaitToast("帖子加精成功");
        // The still-open home must update the post's row without being reopened.
        await(() -> essenceShown(home, "Best shot"));
        PostsFixture.idle(1100);
        TestEnv.tap(detail.findViewById(R.id.txtRight));
        PostsFixture.shareAction(detail, 15);
        GroupKit.awaitToast("帖子取消加精成功");
        await(() -> !essenceShown(home, "Best shot"));
    }

    /**
     * Climbs parents until it reaches the row view that is a direct child of a RecyclerView.
     */
    private static View rowOf(View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Whether the home's row of the post shows the essence mark. */
    private static boolean essenceShown(Activity home, String title) {
        return rowOf(GroupKit.find(home.getWindow().getDecorView(), title)).findViewById(R.id.postEssence).isShown();
    }

    @Test
    public void aLinkToAMissingGroupShowsTheErrorAndLoadsNothing() throws Exception {
        // An id 1000 past the seeded group has no group row, so the load fails and the error text
        // shows.
        Activity home = kit.link("oops://group=" + (gid + 1000));
        GroupKit.awaitText(home, "请求异常,请稍后重试");
    }

    @Test
    public void joinThenDailyCheckInShowsItsResult() throws Exception {
        Activity home = kit.link("oops://group=" + gid);
        TextView join = GroupKit.awaitText(home, "加入此团");
        GroupKit.click(join);
        // The first click joins; the same button then reads "守护".
        await(() -> GroupKit.isMember(gid, me.getLongValue("uid")) && "守护".contentEquals(join.getText()));
        GroupKit.click(join);
        // The second click is the daily check-in, which must bring sign_day to 1 and contribution
        // to "10".
        await(() -> "守护成就".contentEquals(join.getText()));
        JSONObject m = server.GroupEndpoints.member(server(), gid, me.getLongValue("uid"));
        assertEquals(1, m.getIntValue("sign_day"));
        assertEquals("10", m.getString("contribution"));
        // The check-in result is a dialog fragment added under the tag "SignInInfo".
        android.app.DialogFragment result = (android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("SignInInfo");
        // the owner has not signed in today: one member beaten
        assertEquals("击败了1位团员", ((TextView) result.getView().findViewById(R.id.signInBeatUsers)).getText().toString());
    }

    @Test
    public void anInviteLinkJoinsAndCountsForTheInviter() throws Exception {
        // An invite code is the encoded group id, then "G", then the encoded inviter uid.
        String code = SubstitutionCipher.encode(String.valueOf(gid)) + "G" + SubstitutionCipher.encode(owner.getString("uid"));
        kit.link("oops://join=" + code);
        await(() -> GroupKit.isMember(gid, me.getLongValue("uid")));
        // Joining by invite must store the owner as the new member's inviter.
        assertEquals(owner.getLongValue("uid"), server.GroupEndpoints.member(server(), gid, me.getLongValue("uid")).getLongValue("inv_uid"));
    }

    @Test
    public void quitFromTheIntroRemovesTheMembership() throws Exception {
        // Already a member, so the home shows "守护" rather than the join text.
        GroupKit.member(gid, me.getLongValue("uid"));
        Activity home = kit.link("oops://group=" + gid);
        GroupKit.awaitText(home, "守护");
        GroupKit.click(home.findViewById(R.id.group_name_layout));
        Activity intro = kit.next(home);
        GroupKit.awaitText(intro, "Aurora Fans intro");
        // On the intro, this button quits the group after a confirmation dialog.
        GroupKit.click(intro.findViewById(R.id.txtAddGroup));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // the code gives the dialog's buttons a blank text (""), so the dialog shows no button to tap
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> !GroupKit.isMember(gid, me.getLongValue("uid")));
    }
}
