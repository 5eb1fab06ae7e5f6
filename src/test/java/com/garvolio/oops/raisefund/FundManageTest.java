/*
 * Drives the raiser's actions in the manager list opened by FundListTest.openManagerList: deleting
 * a fund, ending one, and confirming a cash-out. Each test seeds funds straight into the server
 * store with chosen statuses and waits for the list to show them. It then taps a row button,
 * confirms the MaterialDialog where one appears, and checks the fund rows in the store. The me and
 * gid fields are filled by setUp, which each test calls itself first, so every test gets a fresh
 * signed-in user and group.
 */
package com.garvolio.oops.raisefund;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.*;

import android.app.*;
import android.support.v7.widget.*;
import android.widget.*;
import com.afollestad.materialdialogs.*;
import com.alibaba.fastjson.*;
import com.garvolio.oops.R;
import com.garvolio.oops.common.*;
import com.garvolio.oops.poster.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import server.*;

/** The raiser's actions in the manager list: delete, end, and the cash-out confirm. */
@RunWith(RobolectricTestRunner.class)
public class FundManageTest {
    private JSONObject me;
    private long gid;

    /**
     * Waits until the adapter exists and has exactly count rows, so it also serves to wait for a
     * reload after an action.
     */
    private RecyclerView managerList(ActivityController<CommonSwipeActivity> m, int count) throws Exception {
        RecyclerView list = (RecyclerView) m.get().findViewById(R.id.viewContainer);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * Reads the fund row by id from the store; the row is gone once the fund is deleted.
     */
    private static JSONObject fund(long rid) {
        return server().store().table(PosterFundEndpoints.FUNDS).get(rid);
    }

    /**
     * Presses the positive button of the dialog shown most recently, the one each action here
     * opens to be confirmed.
     */
    private static void confirmDialog() {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        PartKit.click(d.getActionButton(DialogAction.POSITIVE));
    }

    private void setUp() throws Exception {
        me = PartKit.signIn("Raiser");
        gid = PartKit.groupOf(me, "Stars");
    }

    @Test
    public void deleteAFundInReview() throws Exception {
        setUp();
        long keep = PartKit.fund(gid, me.getLongValue("uid"), "Keep", 100000, 1000, 0);
        long drop = PartKit.fund(gid, me.getLongValue("uid"), "Drop", 100000, 1000, 0);
        ActivityController<CommonSwipeActivity> m = FundListTest.openManagerList(gid);
        RecyclerView rows = managerList(m, 2);
        // Drop, made last, is listed first, so row 0 is the one deleted.
        assertEquals("Drop", ((TextView) PartKit.row(rows, 0).findViewById(R.id.txt_name)).getText().toString());
        PartKit.click(PartKit.row(rows, 0).findViewById(R.id.btn_publish));
        confirmDialog();
        PartKit.awaitToast("成功删除应援");
        // Only the chosen fund is gone.
        assertNull(fund(drop));
        assertNotNull(fund(keep));
        // The list reloads to the one remaining row.
        managerList(m, 1);
        m.pause().stop().destroy();
    }

    @Test
    public void endAFundWhoseCashWasPaidOut() throws Exception {
        setUp();
        long paidOut = PartKit.fund(gid, me.getLongValue("uid"), "Paid out", 100000, 1000, 6);
        long raising = PartKit.fund(gid, me.getLongValue("uid"), "Raising", 100000, 1000, 1);
        ActivityController<CommonSwipeActivity> m = FundListTest.openManagerList(gid);
        RecyclerView rows = managerList(m, 2);
        // a raising fund can't be ended: its button is off
        assertEquals(false, PartKit.row(rows, 0).findViewById(R.id.btn_oper).isEnabled());
        PartKit.click(PartKit.row(rows, 1).findViewById(R.id.btn_oper));
        confirmDialog();
        PartKit.awaitToast("成功结束应援");
        // Ending the status 6 fund sets it to status 10; the other fund is untouched.
        assertEquals(10, fund(paidOut).getIntValue("status"));
        assertEquals(1, fund(raising).getIntValue("status"));
        m.pause().stop().destroy();
    }

    @Test
    public void cashOutConfirmShowsThePayeeAndApplies() throws Exception {
        setUp();
        long rid = PartKit.fund(gid, me.getLongValue("uid"), "Reached", 10000, 1000, 1);
        // An ordered fastjson object holding the payee row. It is put straight into the organizers
        // table under the user's uid, so the cash-out page has a payee to show.
        JSONObject payee = new JSONObject(true);
        payee.put("uid", me.getLongValue("uid"));
        payee.put("name", "Li Lei");
        payee.put("alipay_account", "lilei@pay.example");
        server().store().table(PosterFundEndpoints.ORGANIZERS).put(me.getLongValue("uid"), payee);
        // Two paid orders of 6000 each, 12000 in all, against a target of 10000.
        for (int i = 0; i < 2; i++) {
            JSONObject fan = StartEndpoints.addUser(server(), "1350000000" + i, "pw", "Fan" + i);
            PosterFundEndpoints.addPaidOrder(server(), rid, fan.getLongValue("uid"), 6000, "go");
        }
        ActivityController<CommonSwipeActivity> m = FundListTest.openManagerList(gid);
        RecyclerView rows = managerList(m, 1);
        // 120 of 100 yuan raised: the target is reached and the raiser may apply for the cash
        assertEquals(4, fund(rid).getIntValue("status"));
        PartKit.click(PartKit.row(rows, 0).findViewById(R.id.btn_oper));
        Activity page = m.get();
        // The confirm page opens in the same activity; waiting for the payee's account text makes
        // sure its data has loaded.
        await(() -> page.findViewById(R.id.txt_alipay_account) != null
                && ((TextView) page.findViewById(R.id.txt_alipay_account)).getText().toString().contains("lilei@pay.example"));
        // The stored 12000 is shown divided by 100, as 120.0.
        assertEquals("120.0", ((TextView) page.findViewById(R.id.txt_total_money)).getText().toString());
        PartKit.click(page.findViewById(R.id.submit));
        // Submitting the cash-out moves the fund to status 5 and stores a cash-out row for the
        // full 12000.
        await(() -> fund(rid).getIntValue("status") == 5);
        JSONObject cash = server().store().table(PosterFundEndpoints.CASHOUTS).first(c -> c.getLongValue("rid") == rid);
        assertEquals(12000, cash.getLongValue("money"));
        m.pause().stop().destroy();
    }
}
