/*
 * Robolectric tests of group goods on the manager side, run against the test server's goods and
 * organizer tables. goods stores one goods row directly with its title, payee, status, sales and
 * end time. The first test seeds three rows of different status, opens the funds-and-goods manager
 * on its goods tab, checks each row's left action and withdraws the sold row's income. The second
 * seeds the user's saved payee, starts from the create-goods tips dialog shown over the empty Host
 * activity, and fills the form with a deadline and a cover. It then checks that a refused submit
 * closes its progress dialog, and that a second submit stores the goods and opens their web page.
 */
package com.garvolio.oops.goods;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.support.v4.view.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.alibaba.fastjson.*;
import com.garvolio.infrastructure.ui.base.*;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.*;
import com.garvolio.infrastructure.ui.widget.*;
import com.garvolio.oops.R;
import com.garvolio.oops.common.*;
import com.garvolio.oops.goods.ui.*;
import com.garvolio.oops.group.activity.*;
import com.garvolio.oops.group.model.*;
import com.garvolio.oops.poster.*;
import com.prolificinteractive.materialcalendarview.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import server.*;

/** Group goods on the manager side: the list by status with its withdrawal, and publishing goods. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * A bare activity that exists only to host the tips dialog.
     */
    public static class Host extends BaseActivity {
    }

    private static JSONObject goods(long gid, long uid, String title, int status, long sellMoney) {
        JSONObject g = new JSONObject(true);
        g.put("uid", uid);
        g.put("gid", gid);
        JSONObject info = new JSONObject(true);
        info.put("title", title);
        g.put("info", info);
        JSONObject address = new JSONObject(true);
        address.put("alipay_account", "seller@pay.example");
        address.put("alipay_name", "Seller");
        g.put("address", address);
        g.put("status", status);
        // Three items count as sold only when there is income, otherwise none.
        g.put("sell_num", sellMoney > 0 ? 3 : 0);
        g.put("sell_money", sellMoney);
        g.put("end_time", 1900000000000L);
        return server().store().table(PosterFundEndpoints.GOODS).insert(g);
    }

    @Test
    public void managerListShowsActionsByStatusAndWithdrawsIncome() throws Exception {
        JSONObject me = PartKit.signIn("Seller");
        long gid = PartKit.groupOf(me, "Stars");
        long uid = me.getLongValue("uid");
        JSONObject sold = goods(gid, uid, "Badge", 3, 4500);
        goods(gid, uid, "Poster", 1, 1200);
        // Statuses 3, 1 and -1 each give a different left action; the list shows them last
        // inserted first: Mug, Poster, Badge.
        goods(gid, uid, "Mug", -1, 0);

        // The funds-and-goods manager page (nothing in the app opens it: see the report), goods tab.
        RequestFragment rf = new RequestFragment(RaiseFundAndGoodsManagerFragment.class);
        Bundle extras = new Bundle();
        // The manager page reads the group id from this parcelable in its extras.
        extras.putParcelable("group_transfer_model", new GroupTransferModel((int) gid));
        rf.setExtras(extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSwipeActivity.class);
        intent.putExtra("FRAGMENT_REQUEST", rf);
        ActivityController<CommonSwipeActivity> c = Robolectric.buildActivity(CommonSwipeActivity.class, intent).setup();
        ((ViewPager) c.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        View goodsPage = PartKit.page(c.get(), GoodsManagerFragment.class);
        RecyclerView list = (RecyclerView) goodsPage.findViewById(R.id.viewContainer);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        View mug = PartKit.row(list, 0);
        assertEquals("删除", ((TextView) mug.findViewById(R.id.goodsActionLeft)).getText().toString());
        View poster = PartKit.row(list, 1);
        assertEquals("终止售卖", ((TextView) poster.findViewById(R.id.goodsActionLeft)).getText().toString());
        View badge = PartKit.row(list, 2);
        assertEquals("Badge", ((TextView) badge.findViewById(R.id.goodsName)).getText().toString());
        TextView withdraw = (TextView) badge.findViewById(R.id.goodsActionLeft);
        // Only the sold row's withdraw action is checked to be enabled, since it has income.
        assertTrue(withdraw.isEnabled());
        PartKit.click(withdraw);

        Intent dispatch = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(GoodsDispatchActivity.class.getName(), dispatch.getComponent().getClassName());
        ActivityController<GoodsDispatchActivity> d = Robolectric.buildActivity(GoodsDispatchActivity.class, dispatch).setup();
        Activity fetch = d.get();
        // The sold row's sell_money of 4500 shows as 45.0, so the screen divides the stored amount
        // by 100.
        await(() -> "45.0".equals(((TextView) fetch.findViewById(R.id.txt_total_money)).getText().toString()));
        PartKit.click(fetch.findViewById(R.id.submit));
        // Submitting the withdrawal moves the sold goods to status 4.
        await(() -> sold.getIntValue("status") == 4);
        d.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void publishGoodsWithTheSavedPayee() throws Exception {
        JSONObject me = PartKit.signIn("Seller");
        long gid = PartKit.groupOf(me, "Stars");
        JSONObject payee = new JSONObject(true);
        payee.put("uid", me.getLongValue("uid"));
        payee.put("name", "Han Mei");
        payee.put("alipay_account", "hanmei@pay.example");
        payee.put("alipay_name", "Han Mei");
        payee.put("mobile", "13900002222");
        payee.put("email", "hanmei@mail.example");
        JSONArray cards = new JSONArray();
        for (int i = 0; i < 3; i++) {
            cards.add(server().fileUrl("img/card" + i + ".jpg"));
        }
        payee.put("id_pics", cards);
        // The saved payee is keyed by the user's uid, with three id pictures served by the test
        // server.
        server().store().table(PosterFundEndpoints.ORGANIZERS).put(me.getLongValue("uid"), payee);

        // The group's publish menu offers funds and goods (GroupPublishDialog -> GoodsTipsClickListener).
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CreateGoodsTipsDialog tips = CreateGoodsTipsDialog.newInstance(new GroupTransferModel((int) gid));
        tips.showDialog(host);
        await(() -> tips.getView() != null);
        PartKit.click(tips.getView().findViewById(R.id.publishGoods));
        // The publish button starts ManagerGroupActivity, which opens on the create-goods form.
        Intent open = shadowOf(host).getNextStartedActivity();
        ActivityController<ManagerGroupActivity> c = Robolectric.buildActivity(ManagerGroupActivity.class, open).setup();
        View form = PartKit.page(c.get(), CreateGoodsFragment.class);

        ((TextView) form.findViewById(R.id.met_goods_name)).setText("Light stick");
        ((TextView) form.findViewById(R.id.met_goods_price)).setText("59");
        ((TextView) form.findViewById(R.id.met_goods_stock)).setText("100");
        // A form with name, price and stock but no deadline is refused with a toast.
        PartKit.click(form.findViewById(R.id.txtRight));
        PartKit.awaitToast("请选择截止日期");

        PartKit.click(form.findViewById(R.id.txt_goods_deadline));
        View picker = PartKit.page(c.get(), TimerPickerFragment.class);
        ((MaterialCalendarView) picker.findViewById(R.id.calendarView)).setSelectedDate(CalendarDay.from(2030, 5, 1));
        PartKit.click(picker.findViewById(R.id.txtCalendarConfirm));
        PartKit.click(picker); // the picker stays open until tapped away (see the report)
        await(() -> "2030-06-01".contentEquals(((TextView) form.findViewById(R.id.txt_goods_deadline)).getText()));
        PartKit.click(form.findViewById(R.id.sdv_goods_cover));
        // A 90 by 60 picture is picked as the cover.
        PartKit.pick(c.get(), PartKit.picture("goods", 90, 60));
        PartKit.click(form.findViewById(R.id.txtRight));

        View payeeForm = PartKit.page(c.get(), GoodsInfoFormConfirmFragment.class);
        // The payee form is prefilled from the saved organizer row.
        await(() -> "hanmei@pay.example".contentEquals(((TextView) payeeForm.findViewById(R.id.met_alipay_account)).getText()));
        // a submit the server refuses (the group is gone meanwhile) closes its progress dialog
        JSONObject group = server().store().table(StartEndpoints.GROUPS).remove(gid);
        PartKit.click(payeeForm.findViewById(R.id.rightText));
        Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());
        server().store().table(StartEndpoints.GROUPS).put(gid, group);
        PartKit.click(payeeForm.findViewById(R.id.rightText));
        // Only the stored row with a status key counts as the newly published goods.
        await(() -> server().store().table(PosterFundEndpoints.GOODS).first(g -> g.getLongValue("gid") == gid && g.containsKey("status")) != null);
        JSONObject stored = server().store().table(PosterFundEndpoints.GOODS).first(g -> g.getLongValue("gid") == gid);
        assertEquals("Light stick", stored.getJSONObject("info").getString("title"));
        assertEquals("2030-06-01", stored.getJSONObject("info").getString("end_time"));
        // end_time is midnight of the chosen day in the default time zone, in milliseconds, parsed
        // with the same date pattern.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2030-06-01").getTime(), stored.getLongValue("end_time"));
        // The cover is uploaded to the test server, so its url starts with the server's base url.
        assertTrue(stored.getJSONObject("info").getString("pic").startsWith(server().getBaseUrl()));
        assertEquals("hanmei@pay.example", stored.getJSONObject("address").getString("alipay_account"));
        assertEquals(0, stored.getIntValue("status"));
        String[] page = new String[1];
        // Started activities are drained until the web page appears; earlier intents are skipped
        // and the url is kept once found.
        await(() -> {
            Intent i = shadowOf(c.get()).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().endsWith("FansWebActivity")) {
                page[0] = i.getStringExtra("url");
            }
            return page[0] != null;
        });
        // The web page opened is the new goods' page, selected by its stored id.
        assertTrue(page[0], page[0].contains("act-groupgoods?id=" + stored.getLongValue("id")));
        c.pause().stop().destroy();
    }
}
