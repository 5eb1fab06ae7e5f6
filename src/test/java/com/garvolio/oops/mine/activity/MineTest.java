/*
 * Exercises the mine pages through the app's own navigation. Setup signs in a uniquely named user
 * and adds `kai`, then sets public_post and public_group to 1 on the JSON that addUser returned.
 * One test follows kai from his page, checks the server's follows table and my follow list, then
 * unfollows from the page's menu. Another puts a group, a membership and two posts straight into
 * the server store, then opens kai's posts and my groups. The last opens the main screen's mine
 * tab and picks a background colour.
 */
package com.garvolio.oops.mine.activity;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.group.GroupKit.awaitText;
import static com.garvolio.oops.mine.MineKit.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.FansMainActivity;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.mine.MineKit;
import com.garvolio.oops.mine.fragment.MineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StartEndpoints;

/** The mine pages: my page and another user's, following, the follow list, posts, groups, background colour. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private final MineKit kit = new MineKit();
    private JSONObject me;
    private JSONObject kai;

    @Before
    public void users() throws Exception {
        // nanoTime % 100000 keeps nicks short but distinct from one test to the next.
        me = MineKit.signIn("Mo" + System.nanoTime() % 100000);
        kai = StartEndpoints.addUser(server(), "135" + String.format("%08d", System.nanoTime() % 100000000L), "pw123456", "Kai" + me.getLongValue("uid"));
        kai.put("public_post", 1);
        kai.put("public_group", 1);
    }

    @After
    public void close() {
        kit.closeAll();
    }

    private JSONObject follow() {
        // Null unless a follows row links me to kai, so it serves for both the follow and the
        // unfollow checks.
        return server().store().table(StartEndpoints.FOLLOWS).first(f -> f.getLongValue("uid") == me.getLongValue("uid")
                && f.getLongValue("attention_uid") == kai.getLongValue("uid"));
    }

    @Test
    public void anotherUsersPageFollowsAndUnfollowsAndMyFollowListShowsWhom() throws Exception {
        Activity from = kit.from();
        Activity page = kit.page(from, kai);
        // The follow button is tapped only once it is shown.
        await(() -> page.findViewById(R.id.layAttention).isShown());
        click(page.findViewById(R.id.layAttention));
        await(() -> follow() != null);

        // kit.page returns only after my nick is shown, so the page has loaded before
        // follow_layout is tapped.
        Activity mine = kit.page(from, me);
        click(mine.findViewById(R.id.follow_layout));
        Activity list = kit.next(mine);
        awaitText(list, kai.getString("nick"));

        await(() -> page.findViewById(R.id.moreAction).isShown());
        click(page.findViewById(R.id.moreAction));
        // Robolectric's latest popup is the menu moreAction just opened.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.unfollow));
        MineKit.awaitToast("您已取消关注");
        assertNull(follow());
    }

    @Test
    public void aUsersPostsAndMyGroupsOpenFromTheirPages() throws Exception {
        // insert returns the stored row, from which the new gid is read for the membership and the
        // posts.
        long gid = server().store().table(StartEndpoints.GROUPS).insert("gid", new JSONObject(true)
                .fluentPut("group_name", "Nova Club " + me.getLongValue("uid")).fluentPut("group_type", 0)).getLongValue("gid");
        server().store().table(StartEndpoints.MEMBERS).insert(new JSONObject(true).fluentPut("gid", gid)
                .fluentPut("uid", me.getLongValue("uid")).fluentPut("user_level", 1));
        // Post i is created i seconds ago, so post 1 (now - 1) is newer than post 2 (now - 2).
        for (int i = 1; i <= 2; i++) {
            server().store().table(StartEndpoints.POSTS).insert(new JSONObject(true).fluentPut("uid", kai.getLongValue("uid"))
                    .fluentPut("gid", gid).fluentPut("title", "Kai post " + i).fluentPut("content", "tour day " + i)
                    .fluentPut("create_time", System.currentTimeMillis() / 1000 - i));
        }
        Activity from = kit.from();
        AppNavigator.openMineStudio(from, kai.getIntValue("uid"));
        Activity page = kit.next(from);
        // The page is treated as loaded once a text 2 appears, matching the two seeded posts.
        awaitText(page, "2");
        click(page.findViewById(R.id.post_layo_TA));
        Activity posts = kit.next(page);
        awaitText(posts, "Kai post 1");
        RecyclerView postList = (RecyclerView) posts.findViewById(R.id.viewContainer);
        // At least the two seeded posts are in the list.
        assertTrue(postList.getAdapter().getItemCount() >= 2);

        Activity mine = kit.page(from, me);
        click(mine.findViewById(R.id.my_group_layout));
        Activity groups = kit.next(mine);
        awaitText(groups, "Nova Club " + me.getLongValue("uid"));
    }

    @Test
    public void theMineTabShowsMeAndItsHeaderSetsTheBackgroundColour() throws Exception {
        FansMainActivity main = (FansMainActivity) kit.open(new Intent(RuntimeEnvironment.getApplication(), FansMainActivity.class));
        ((ViewPager) main.findViewById(R.id.viewPage)).setCurrentItem(2, false);
        awaitText(main, me.getString("nick"));
        View tab = null;
        // The view of any MineFragment found is used; if none exists, tab stays null and the click
        // below throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                tab = f.getView();
            }
        }
        click(tab.findViewById(R.id.layHead));
        // Tapping the header opens a dialog; it is ready once it holds the colour list.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recBackColor) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView colours = (RecyclerView) dialog.findViewById(R.id.recBackColor);
        // the user taps the third colour of the sheet's row
        await(() -> colours.findViewHolderForAdapterPosition(2) != null
                && colours.findViewHolderForAdapterPosition(2).itemView.getHeight() > 0);
        click(colours.findViewHolderForAdapterPosition(2).itemView);
        // Passes once back_color is set on me; its first character must be #.
        await(() -> me.getString("back_color") != null);
        assertEquals('#', me.getString("back_color").charAt(0));
    }
}
