/*
 * Walks the raiser's bill flow inside RaiseFundDetailActivity for a seeded fund. The detail's
 * submit button leads to the bill list fragment, whose own submit opens the add form. The form is
 * first submitted without photos to hit the photo-required toast, then again with two picked
 * pictures. The test then checks the stored bill row and its uploaded picture URLs, and expects
 * the reloaded list to open the new bill's detail fragment. The fragments are reached in that
 * order on the same activity, so each step needs the one before it.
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
import com.garvolio.oops.poster.*;
import com.garvolio.oops.raisefund.fragment.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import server.*;

/** Publishing the bills of a paid-out fund from its detail: add one with photos, then open it. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

    /**
     * Sets the text directly on the TextView with this id inside the view, without any typing
     * events.
     */
    private static void type(View a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void addABillWithPhotosAndOpenItsDetail() throws Exception {
        JSONObject me = PartKit.signIn("Raiser");
        long gid = PartKit.groupOf(me, "Stars");
        long rid = PartKit.fund(gid, me.getLongValue("uid"), "Banner", 100000, 1000, 6);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openRaiseFundDetail(from, (int) rid);
        ActivityController<RaiseFundDetailActivity> c = Robolectric.buildActivity(RaiseFundDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        Activity page = c.get();
        TextView submit = (TextView) page.findViewById(R.id.submit);
        // Waits until the detail has loaded and labelled its submit button with the publish-bill
        // text before tapping it.
        await(() -> page.getString(R.string.raise_fund_detail_submit_public_bill).contentEquals(submit.getText()));
        PartKit.click(submit);
        // the bill list of the fund, then adding one
        View billList = PartKit.page(c.get(), BillEditFragment.class);
        PartKit.click(billList.findViewById(R.id.submit));
        View form = PartKit.page(c.get(), BillAddFragment.class);

        type(form, R.id.mdt_title, "Printing");
        type(form, R.id.mdt_money, "320.5");
        type(form, R.id.met_desc, "Two banners");
        PartKit.click(form.findViewById(R.id.submit));
        // No photos yet, so the submit is refused with the upload-bill-images toast.
        PartKit.awaitToast("请上传票据图片");

        RecyclerView photos = (RecyclerView) form.findViewById(R.id.photoContainer);
        // Row 0 of the photo grid starts the picker; after two pictures the adapter holds three
        // rows.
        PartKit.click(PartKit.row(photos, 0));
        PartKit.pickMany(page, PartKit.picture("bill1", 60, 80), PartKit.picture("bill2", 60, 80));
        await(() -> photos.getAdapter().getItemCount() == 3);
        Thread.sleep(2100); // the form takes one submit in two seconds
        PartKit.click(form.findViewById(R.id.submit));
        PartKit.awaitToast("票据添加成功");

        JSONObject bill = server().store().table(PosterFundEndpoints.BILLS).first(b -> b.getLongValue("rid") == rid);
        assertEquals("Printing", bill.getString("title"));
        // The typed 320.5 is stored multiplied by 100, as 32050.
        assertEquals(32050, bill.getLongValue("money"));
        JSONArray pics = bill.getJSONArray("pics");
        assertEquals(2, pics.size());
        // Each picture was uploaded and is stored as a URL on the test server.
        assertTrue(pics.getString(0).startsWith(server().getBaseUrl()));

        // back on the bill list, reloaded: the new bill opens its detail
        RecyclerView bills = (RecyclerView) billList.findViewById(R.id.viewContainer);
        // The list reloads after the add; row 1 is then the new bill, which is opened next.
        await(() -> bills.getAdapter() != null && bills.getAdapter().getItemCount() == 2);
        PartKit.click(PartKit.row(bills, 1));
        View detail = PartKit.page(c.get(), BillDetailFragment.class);
        await(() -> "Printing".contentEquals(((TextView) detail.findViewById(R.id.txt_bill_name)).getText()));
        c.pause().stop().destroy();
        from.finish();
    }
}
