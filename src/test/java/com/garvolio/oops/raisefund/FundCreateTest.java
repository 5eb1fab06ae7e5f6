/*
 * Creates a fund through ManagerGroupActivity, opened for a group by AppNavigator, then checks
 * what reached the server store. The first form takes the amounts, the end date, the description,
 * a use picked from a dialog and a cover picture. Confirming it with an empty title is refused.
 * Once the title is set, confirming moves the same activity on to the payee form. That form takes
 * the payee's name, payment account, contact data and three ID card pictures, and its right-hand
 * action submits everything, leaving a fund row and an organizer row keyed by the user's uid.
 */
package com.garvolio.oops.raisefund;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.widget.*;
import com.afollestad.materialdialogs.*;
import com.alibaba.fastjson.*;
import com.garvolio.oops.R;
import com.garvolio.oops.common.*;
import com.garvolio.oops.group.activity.*;
import com.garvolio.oops.group.model.*;
import com.garvolio.oops.poster.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import server.*;

/** Creating a fund from the group manager: the fund form with its cover, then the payee form with ID photos. */
@RunWith(RobolectricTestRunner.class)
public class FundCreateTest {

    /**
     * Sets the text of the view with this id in the activity directly.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void createFundWithPayeeInfoStoresItForReview() throws Exception {
        JSONObject me = PartKit.signIn("Raiser");
        long gid = PartKit.groupOf(me, "Stars");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openGroupTransferManageRaiseFund(from, new GroupTransferModel((int) gid));
        ActivityController<ManagerGroupActivity> c = Robolectric.buildActivity(ManagerGroupActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        Activity page = c.get();
        await(() -> page.findViewById(R.id.mdt_title) != null);

        PartKit.click(page.findViewById(R.id.txt_rule));
        // Tapping the rule text starts another activity; taking its Intent off the queue keeps it
        // from being read later as the next started one.
        shadowOf(page).getNextStartedActivity();
        type(page, R.id.mdt_money_need, "5000");
        type(page, R.id.mdt_money_person, "10");
        type(page, R.id.mdt_expire_time, "2030-06-01");
        type(page, R.id.met_desc, "A banner for the birthday");
        PartKit.click(page.findViewById(R.id.mdt_raise_use));
        // The use picker is a MaterialDialog; its row 1 is chosen, which is stored below as
        // raise_use 2.
        MaterialDialog uses = (MaterialDialog) ShadowDialog.getLatestDialog();
        PartKit.click(PartKit.row(uses.getRecyclerView(), 1));
        PartKit.click(page.findViewById(R.id.sdv_raise_pic));
        PartKit.pick(page, PartKit.picture("cover", 90, 60));

        // Confirm with everything but the title filled: it is refused with the empty-title toast,
        // and the form stays.
        PartKit.click(page.findViewById(R.id.confirm));
        PartKit.awaitToast("应援标题不可为空");
        type(page, R.id.mdt_title, "Birthday banner");
        PartKit.click(page.findViewById(R.id.confirm));

        // Waits for the payee form, which replaces the fund form in the same activity.
        await(() -> page.findViewById(R.id.met_name) != null && page.findViewById(R.id.met_name).isShown());
        type(page, R.id.met_name, "Li Lei");
        type(page, R.id.met_alipay_account, "lilei@pay.example");
        type(page, R.id.met_alipay_name, "Li Lei");
        type(page, R.id.identity_phone, "13900001111");
        type(page, R.id.identity_email, "lilei@mail.example");
        // Each card slot opens the picker in turn and gets its own picture.
        int[] cards = {R.id.card_one, R.id.card_two, R.id.card_three};
        for (int i = 0; i < cards.length; i++) {
            PartKit.click(page.findViewById(cards[i]));
            PartKit.pick(page, PartKit.picture("card" + i, 60, 40));
        }
        PartKit.click(page.findViewById(R.id.rightText));
        PartKit.awaitToast("应援创建成功");

        JSONObject fund = server().store().table(PosterFundEndpoints.FUNDS).first(f -> f.getLongValue("gid") == gid);
        assertEquals("Birthday banner", fund.getString("title"));
        // Typed amounts are stored multiplied by 100: 5000 becomes 500000 and 10 becomes 1000.
        assertEquals(500000, fund.getLongValue("money_need"));
        assertEquals(1000, fund.getLongValue("money_person"));
        assertEquals(2, fund.getIntValue("raise_use"));
        // The new fund starts at status 0.
        assertEquals(0, fund.getIntValue("status"));
        // The cover was uploaded and is stored as a URL on the test server.
        assertTrue(fund.getString("raise_pic"), fund.getString("raise_pic").startsWith(server().getBaseUrl()));
        JSONObject payee = server().store().table(PosterFundEndpoints.ORGANIZERS).get(me.getLongValue("uid"));
        assertEquals("lilei@pay.example", payee.getString("alipay_account"));
        // All three ID pictures are kept on the payee row.
        assertEquals(3, payee.getJSONArray("id_pics").size());
        c.pause().stop().destroy();
        from.finish();
    }
}
