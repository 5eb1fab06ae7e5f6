/*
 * Checks the in-app web page and the JavaScript bridge it registers: the URL it loads and the
 * bridge's user info, toast, login and share-panel calls. open starts the page the way
 * AppNavigator.openFansWeb does and builds the activity from that intent; bridge gets the object
 * registered on the page's WebView; lastToast reads toast text from the service intents the app
 * started.
 */
package com.garvolio.oops.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DMToastService;
import com.garvolio.oops.mine.activity.LoginActivity;
import com.garvolio.oops.share.ShareDialog;
import com.garvolio.oops.web.kit.OopsJsInteraction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app web page and the bridge its JS calls (window.WebViewJavascriptBridge). */
@RunWith(RobolectricTestRunner.class)
public class FansWebActivityTest {

    /** The web page as AppNavigator.openFansWeb starts it, and the bridge the page registered. */
    static FansWebActivity open(String url) {
        // The page is started from the application context, so the started intent is read from the
        // application's shadow.
        Application app = RuntimeEnvironment.getApplication();
        AppNavigator.openFansWeb(app, url, "Page");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(FansWebActivity.class, intent).setup().get();
    }

    static OopsJsInteraction bridge(FansWebActivity page) {
        return (OopsJsInteraction) shadowOf(page.webView).getJavascriptInterface("WebViewJavascriptBridge");
    }

    /** The text of the last toast the app asked DMToastService to show. */
    static String lastToast() {
        String text = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // Only intents without a "command" extra carry toast text; the last one wins, and the
            // result is null if there is none.
            if (DMToastService.class.getName().equals(i.getComponent().getClassName()) && !i.hasExtra("command")) {
                text = i.getStringExtra("txt");
            }
        }
        return text;
    }

    @Test
    public void pageBridgeGivesUserLogsInToastsAndShares() throws Exception {
        String url = TestEnv.server().getBaseUrl() + "act-page";
        FansWebActivity page = open(url);
        // The WebView loads exactly the URL handed to the navigator.
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        OopsJsInteraction js = bridge(page);

        String user = js.getUser();
        // The user string must carry "uid=" with the signed-in account's id; it is printed if the
        // check fails.
        assertTrue(user, user.contains("uid=" + AccountManager.getInstance().getUid()));

        js.showToast("hello from page");
        // No wait is needed: the toast's service intent is already started when showToast returns.
        assertEquals("hello from page", lastToast());

        js.login();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The panel takes a JSON object with the share title and URL.
        js.showSharePanel("{\"title\":\"Shared page\",\"shareUrl\":\"" + url + "\"}");
        // The dialog is added later under the tag "ShareDialog" in the platform FragmentManager,
        // so the test waits for it.
        TestEnv.await(() -> page.getFragmentManager().findFragmentByTag("ShareDialog") != null);
        ShareDialog dialog = (ShareDialog) page.getFragmentManager().findFragmentByTag("ShareDialog");
        assertTrue(dialog.isAdded());
    }
}
