/*
 * Checks that a fund's records screen lists its paid contributions and lets the raiser export them
 * by e-mail. The test builds a signed-in raiser, a group and a fund with PartKit, then adds three
 * fans with one paid order each on the in-process server. It follows the navigator's intent into
 * GroupExtendActivity, reads rows from its RecyclerView, drives the export row, and checks the
 * export the server stored.
 */
package com.garvolio.oops.raisefund;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.alibaba.fastjson.*;
import com.garvolio.oops.R;
import com.garvolio.oops.common.*;
import com.garvolio.oops.group.activity.*;
import com.garvolio.oops.poster.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import server.*;

/** A fund's contribution records, and the raiser exporting them to an e-mail address. */
@RunWith(RobolectricTestRunner.class)
public class RecordExportTest {

    @Test
    public void recordsListThePaidContributionsAndTheRaiserExportsThem() throws Exception {
        JSONObject me = PartKit.signIn("Raiser");
        long gid = PartKit.groupOf(me, "Stars");
        long rid = PartKit.fund(gid, me.getLongValue("uid"), "Banner", 100000, 1000, 1);
        for (int i = 0; i < 3; i++) {
            JSONObject fan = StartEndpoints.addUser(server(), "1340000000" + i, "pw", "Fan" + i);
            // Each fan gets its own phone number (suffix 0 to 2), a payment of 1000, 2000 or 3000,
            // and the note "note i".
            PosterFundEndpoints.addPaidOrder(server(), rid, fan.getLongValue("uid"), 1000 * (i + 1), "note " + i);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The navigator takes int ids, so rid and uid are narrowed here and must fit in an int.
        AppNavigator.openRaiseFundExtend(from, (int) rid, me.getIntValue("uid"));
        ActivityController<GroupExtendActivity> c = Robolectric.buildActivity(GroupExtendActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        RecyclerView list = (RecyclerView) c.get().findViewById(R.id.viewContainer);
        // the raiser's export row, then the records, newest first
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // With row 0 as the export row and records newest first, row 1 is Fan2, row 2 is Fan1 and
        // row 3 is the oldest, Fan0.
        assertEquals("留言：note 0", ((TextView) PartKit.row(list, 3).findViewById(R.id.txt_message)).getText().toString());
        assertEquals("Fan2", ((TextView) PartKit.row(list, 1).findViewById(R.id.txt_user_name)).getText().toString());

        View export = PartKit.row(list, 0);
        TextView email = (TextView) export.findViewById(R.id.edt_export);
        email.setText("raiser@mail");
        PartKit.click(export.findViewById(R.id.btn_export));
        // An address with no dot in its domain is refused with a toast.
        PartKit.awaitToast("请输入正确的邮箱");
        email.setText("raiser@mail.example");
        PartKit.click(export.findViewById(R.id.btn_export));
        PartKit.awaitToast("导出记录成功");
        // first returns the earliest export for this fund, so the address check below also proves
        // the refused attempt stored nothing.
        JSONObject sent = server().store().table(PosterFundEndpoints.EXPORTS).first(e -> e.getLongValue("rid") == rid);
        assertEquals("raiser@mail.example", sent.getString("email"));
        // One exported row per paid order added above.
        assertEquals(3, sent.getJSONArray("rows").size());
        c.pause().stop().destroy();
        from.finish();
    }
}
