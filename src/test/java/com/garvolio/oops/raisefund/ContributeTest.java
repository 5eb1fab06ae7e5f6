/*
 * Seeds a running fund with three paid contributions of different amounts, then checks the detail
 * list and the contribute flow as a signed-in fan. Contributing below the minimum is refused and
 * stores no order. A valid amount creates an unpaid order and starts FansWebActivity with a pay
 * URL that names that order. Opening and leaving the pay page does not mark the order paid, so the
 * fund still counts only the three seeded orders.
 */
package com.garvolio.oops.raisefund;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.alibaba.fastjson.*;
import com.garvolio.oops.R;
import com.garvolio.oops.common.*;
import com.garvolio.oops.poster.*;
import com.garvolio.oops.web.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import server.*;

/** A fund's detail with its contributors, and contributing: an unpaid order and the pay page. */
@RunWith(RobolectricTestRunner.class)
public class ContributeTest {

    @Test
    public void detailShowsContributorsAndContributingOpensThePayPageUnpaid() throws Exception {
        JSONObject me = PartKit.signIn("Fan");
        JSONObject raiser = StartEndpoints.addUser(server(), "13600000001", "pw", "Raiser");
        long gid = PartKit.groupOf(me, "Stars");
        long rid = PartKit.fund(gid, raiser.getLongValue("uid"), "Birthday banner", 500000, 1000, 1);
        String[] names = {"Ann", "Bo", "Cy"};
        for (int i = 0; i < names.length; i++) {
            // The phone number ends in the loop index, so each user gets a distinct one.
            JSONObject u = StartEndpoints.addUser(server(), "1360000001" + i, "pw", names[i]);
            // Amounts of 2000, 4000 and 6000 for Ann, Bo and Cy.
            PosterFundEndpoints.addPaidOrder(server(), rid, u.getLongValue("uid"), 2000 * (i + 1), "go " + names[i]);
        }

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openRaiseFundDetail(from, (int) rid);
        ActivityController<RaiseFundDetailActivity> c = Robolectric.buildActivity(RaiseFundDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        Activity page = c.get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.viewContainer);
        // header, top three, three contributor records
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // Cy, added last and with the largest amount, is the first record row, and Ann is the
        // last.
        assertEquals("Cy", ((TextView) PartKit.row(list, 2).findViewById(R.id.txt_user_name)).getText().toString());
        assertEquals("Ann", ((TextView) PartKit.row(list, 4).findViewById(R.id.txt_user_name)).getText().toString());

        PartKit.click(page.findViewById(R.id.submit));
        // The contribute form opens in the same activity; its confirm button existing means it is
        // shown.
        await(() -> page.findViewById(R.id.btn_affirm) != null);
        EditText money = (EditText) page.findViewById(R.id.edt_contribute_money);
        // The amount field starts filled with 10.
        assertEquals("10", money.getText().toString());
        ((EditText) page.findViewById(R.id.edt_message)).setText("Happy birthday");
        money.setText("5");
        PartKit.click(page.findViewById(R.id.btn_affirm));
        // An amount of 5 is refused with the below-minimum toast, and afterwards no unpaid order
        // exists.
        PartKit.awaitToast("不可小于最低应援金额");
        assertEquals(0, server().store().table(PosterFundEndpoints.ORDERS).find(o -> o.getIntValue("status") == 0).size());

        money.setText("25");
        PartKit.click(page.findViewById(R.id.btn_affirm));
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(FansWebActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject order = server().store().table(PosterFundEndpoints.ORDERS).first(o -> o.getIntValue("status") == 0);
        // The typed 25 is stored as 2500.
        assertEquals(2500, order.getLongValue("money"));
        assertEquals(me.getLongValue("uid"), order.getLongValue("uid"));
        // The pay URL carries type 2 and the new order's oid as order_no; the trailing & makes
        // sure the oid is not just a prefix of a longer value.
        assertTrue(pay.getStringExtra("url"), pay.getStringExtra("url").contains("pay?type=2&order_no=" + order.getString("oid") + "&"));

        // The pay stand-in answers unpaid: the fund counts only the three paid contributions.
        FansWebActivity payPage = Robolectric.buildActivity(FansWebActivity.class, pay).setup().get();
        // The pay page must not report RESULT_OK, because the payment never completes.
        assertNotEquals(Activity.RESULT_OK, shadowOf(payPage).getResultCode());
        payPage.finish();
        // Only the three seeded orders are paid for this fund; the new order stays unpaid.
        assertEquals(3, server().store().table(PosterFundEndpoints.ORDERS).find(o -> o.getLongValue("rid") == rid && o.getIntValue("status") == 1).size());
        c.pause().stop().destroy();
        from.finish();
    }
}
