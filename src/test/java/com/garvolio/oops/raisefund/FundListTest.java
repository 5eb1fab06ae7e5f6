/*
 * Checks that a group's funds show in two places. One is the group's fund list, opened with
 * AppNavigator into GroupExtendActivity; the other is the manager list hosted by
 * CommonSwipeActivity. Two funds are seeded in one group and one in another, so each list must
 * hold exactly two rows. The manager rows are then checked for their state label and for which
 * action button is enabled. openManagerList is shared with FundManageTest, which drives the same
 * list.
 */
package com.garvolio.oops.raisefund;

import static com.garvolio.infrastructure.TestEnv.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.alibaba.fastjson.*;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.*;
import com.garvolio.oops.R;
import com.garvolio.oops.common.*;
import com.garvolio.oops.group.activity.*;
import com.garvolio.oops.group.model.*;
import com.garvolio.oops.poster.*;
import com.garvolio.oops.raisefund.fragment.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;

/** A group's funds: the group's fund list and the manager's list with its per-state buttons. */
@RunWith(RobolectricTestRunner.class)
public class FundListTest {

    /** The manager list as the group manager menu ("应援工具") opens it. */
    public static ActivityController<CommonSwipeActivity> openManagerList(long gid) {
        // Builds the fragment request that CommonSwipeActivity reads from the FRAGMENT_REQUEST
        // extra: the fragment class to show and its arguments, here the group wrapped in a
        // GroupTransferModel under group_transfer_model.
        RequestFragment rf = new RequestFragment();
        Bundle extras = new Bundle();
        extras.putParcelable("group_transfer_model", new GroupTransferModel((int) gid));
        rf.setExtras(extras);
        rf.setClassName(RaiseFundManagerListFragment.class);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonSwipeActivity.class);
        intent.putExtra("FRAGMENT_REQUEST", rf);
        // setup() takes the activity through create, start and resume, so the caller gets a shown
        // list and must destroy it.
        return Robolectric.buildActivity(CommonSwipeActivity.class, intent).setup();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void fundsShowInTheGroupListAndTheManagerList() throws Exception {
        JSONObject me = PartKit.signIn("Raiser");
        long gid = PartKit.groupOf(me, "Stars");
        long other = PartKit.groupOf(me, "Other");
        // Funds at status 0 and status 1 in gid, plus one in the other group that neither list may
        // show.
        PartKit.fund(gid, me.getLongValue("uid"), "Banner", 100000, 1000, 0);
        PartKit.fund(gid, me.getLongValue("uid"), "Cake", 50000, 500, 1);
        PartKit.fund(other, me.getLongValue("uid"), "Elsewhere", 50000, 500, 1);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openGroupExtendRaiseFunds(from, (int) gid);
        ActivityController<GroupExtendActivity> c = Robolectric.buildActivity(GroupExtendActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        RecyclerView list = (RecyclerView) c.get().findViewById(R.id.viewContainer);
        // Two rows, not three: the other group's fund is left out.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Cake, made later, is row 0 and Banner is row 1, so the newer fund comes first.
        assertEquals("Banner", text(PartKit.row(list, 1), R.id.txt_raise_name));
        assertEquals("Cake", text(PartKit.row(list, 0), R.id.txt_raise_name));
        // Tapping a fund's container starts RaiseFundDetailActivity.
        PartKit.click(PartKit.row(list, 0).findViewById(R.id.raise_container));
        assertEquals(RaiseFundDetailActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().destroy();

        ActivityController<CommonSwipeActivity> m = openManagerList(gid);
        RecyclerView managed = (RecyclerView) m.get().findViewById(R.id.viewContainer);
        await(() -> managed.getAdapter() != null && managed.getAdapter().getItemCount() == 2);
        // Banner, at status 0, shows the auditing state text.
        assertEquals(m.get().getString(R.string.raise_fund_state_auditing), text(PartKit.row(managed, 1), R.id.txt_state));
        // in review: only deleting; raising: nothing to do yet
        assertEquals(true, PartKit.row(managed, 1).findViewById(R.id.btn_publish).isEnabled());
        assertEquals("Cake", text(PartKit.row(managed, 0), R.id.txt_name));
        // Cake, at status 1, has its publish button disabled.
        assertEquals(false, PartKit.row(managed, 0).findViewById(R.id.btn_publish).isEnabled());
        m.pause().stop().destroy();
        from.finish();
    }
}
