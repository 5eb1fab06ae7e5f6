/*
 * Opens the web payment page the way the emoji detail screen does, then calls the page's
 * JavaScript bridge directly with an order for each pay type. For each type the bridge must tell
 * the page the payment failed by loading returnPay(0) and must show the matching toast string.
 * Afterwards the page stays open and has no OK result. Toasts are read back from the services the
 * app started, because the toast service receives the text as an intent extra.
 */
package com.garvolio.oops.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DMToastService;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.web.FansWebActivity;
import com.garvolio.oops.web.kit.OopsJsInteraction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Paying on the emoji purchase page: both pay ways answer unpaid, and nothing is granted. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Walks every started service intent in order and keeps the "txt" extra of the last one aimed
     * at the toast service, so it returns the newest toast text, or null if no such service was
     * started.
     */
    private static String lastToast() {
        String text = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (DMToastService.class.getName().equals(i.getComponent().getClassName())) {
                text = i.getStringExtra("txt");
            }
        }
        return text;
    }

    @Test
    public void orderPaidThroughStandInStaysUnpaid() throws Exception {
        // As EmojiDetailFragment opens the payment page for emoji package 42.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansWebActivity.class);
        // Common query parameters are appended after the pay path so the URL has the same form the
        // app builds.
        intent.putExtra("url", ServiceInfoManager.getServer().web_url + "pay?type=1&emoji_id=42" + CommonParams.buildQueryString());
        intent.putExtra("type", 4);
        FansWebActivity page = Robolectric.buildActivity(FansWebActivity.class, intent).setup().get();
        OopsJsInteraction js = (OopsJsInteraction) shadowOf(page.webView).getJavascriptInterface("WebViewJavascriptBridge");

        // Each pair holds a pay type, sent as order_paytype, and the string resource its toast
        // must equal.
        int[][] ways = {{2, R.string.pay_fail}, {1, R.string.wx_no_installed}};
        for (int[] way : ways) {
            // Loading a blank page first replaces the last loaded URL, so the await below can
            // match only the call made for this pay type.
            page.webView.loadUrl("about:blank");
            js.payForOrder("{\"order_paytype\":" + way[0] + ",\"order_no\":\"E42\",\"order_title\":\"emoji\","
                    + "\"order_money\":6.0,\"order_sign\":\"signed-order\"}");
            TestEnv.await(() -> "javascript:returnPay(0);".equals(shadowOf(page.webView).getLastLoadedUrl()));
            assertEquals(page.getString(way[1]), lastToast());
        }
        assertFalse(page.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
