/*
 * Seeds a group owned by one user, with the signed-in fan and a guard as members, and gives the
 * guard a team holding the top_post power. Both tests reach the intro page from the group home
 * through intro(). One checks the admin and member lists. The other seeds invitation rows, then
 * checks the QR code, the rankings and the paging of the fan's own invitees.
 */
package com.garvolio.oops.group;

import static com.garvolio.infrastructure.TestEnv.await;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The intro page of a group with its admin and member lists, the invitation page and its rankings. */
@RunWith(RobolectricTestRunner.class)
public class GroupIntroTest {
    private final GroupKit kit = new GroupKit();
    private JSONObject me;
    private JSONObject owner;
    private JSONObject guard;
    private int gid;

    @Before
    public void setUp() throws Exception {
        me = kit.signIn("Fan A");
        owner = GroupKit.user("Owner B");
        guard = GroupKit.user("Guard C");
        gid = GroupKit.group("Comet Club", owner.getLongValue("uid"));
        GroupKit.member(gid, me.getLongValue("uid"));
        GroupKit.member(gid, guard.getLongValue("uid"));
        // The guard's team should place them in the admin list next to the owner.
        GroupKit.team(gid, "Guards", new long[]{guard.getLongValue("uid")}, "top_post");
    }

    @After
    public void tearDown() {
        kit.closeAll();
    }

    /**
     * Waiting for "守护" shows the home has loaded with the fan as a member; the intro is then
     * opened from the group name.
     */
    private Activity intro() throws Exception {
        Activity home = kit.link("oops://group=" + gid);
        GroupKit.awaitText(home, "守护");
        GroupKit.click(home.findViewById(R.id.group_name_layout));
        Activity intro = kit.next(home);
        GroupKit.awaitText(intro, "Comet Club intro");
        return intro;
    }

    @Test
    public void theIntroListsTheAdminTeamAndTheMembers() throws Exception {
        Activity intro = intro();
        // The admin list opens on the intro itself, so back returns to the intro rather than
        // needing a new activity.
        GroupKit.click(intro.findViewById(R.id.layGroupAdmins));
        GroupKit.awaitText(intro, "Guard C");
        GroupKit.awaitText(intro, "Owner B");
        intro.onBackPressed();
        // The member list does start a new activity.
        GroupKit.click(intro.findViewById(R.id.layGroupMembers));
        Activity members = kit.next(intro);
        GroupKit.awaitInList(members, R.id.viewContainer, "Fan A");
        GroupKit.awaitInList(members, R.id.viewContainer, "Guard C");
    }

    @Test
    public void theInvitationShowsItsQrCodeAndTheRankings() throws Exception {
        for (String nick : new String[]{"New D", "New E"}) {
            // Two members invited by the fan with nanoTime stamps, and one invited by the owner,
            // so the ranking should show the fan with 2.
            GroupKit.member(gid, GroupKit.user(nick).getLongValue("uid")).fluentPut("inv_uid", me.getLongValue("uid")).fluentPut("inv_time", System.nanoTime());
        }
        GroupKit.member(gid, GroupKit.user("New F").getLongValue("uid")).fluentPut("inv_uid", owner.getLongValue("uid")).fluentPut("inv_time", 1L);
        Activity intro = intro();
        GroupKit.click(intro.findViewById(R.id.layShare));
        await(() -> intro.findViewById(R.id.show_qr_iv) != null && ((ImageView) intro.findViewById(R.id.show_qr_iv)).getDrawable() != null);

        GroupKit.click(intro.findViewById(R.id.invitationRanklist));
        Activity rank = kit.next(intro);
        GroupKit.awaitText(rank, "Fan A");
        GroupKit.awaitText(rank, "2");
        GroupKit.awaitText(rank, "Owner B");

        for (int i = 0; i < 30; i++) {
            // Thirty more invitees of the fan, with inv_time values from 100 to 129, bring the
            // fan's total to 32.
            GroupKit.member(gid, GroupKit.user("Old " + i).getLongValue("uid")).fluentPut("inv_uid", me.getLongValue("uid")).fluentPut("inv_time", 100L + i);
        }
        GroupKit.click(intro.findViewById(R.id.mineInvitationUsers));
        Activity mine = kit.next(intro);
        GroupKit.awaitText(mine, "New D");
        GroupKit.awaitText(mine, "New E");
        // the second page of my 32 invitees follows the first 30 (on a short screen, where the rows scroll)
        RecyclerView rows = (RecyclerView) GroupKit.top(mine, R.id.viewContainer);
        View root = mine.getWindow().getDecorView();
        await(() -> {
            // Each poll lays the page out at 1080 by 600 and scrolls far down, so reaching the end
            // can load the next page; 30 plus 2 gives 32.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 600);
            rows.scrollBy(0, 100000);
            return rows.getAdapter().getItemCount() == 32;
        });
    }
}
