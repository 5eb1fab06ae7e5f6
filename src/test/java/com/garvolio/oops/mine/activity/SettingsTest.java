/*
 * Exercises the settings screen reached from the mine page's settings row, with a freshly
 * signed-in user for each test. The tests tap real views and drive MaterialDialog lists and
 * buttons through the two helpers. They then check the outcome in AccountManager, on disk, or in
 * the server's user record `me`. Sub-pages such as about, privacy and account open inside the same
 * activity, so each step waits for the next view to exist and have its listener before tapping it.
 */
package com.garvolio.oops.mine.activity;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.group.GroupKit.awaitText;
import static com.garvolio.oops.mine.MineKit.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.mine.MineKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.AccountEndpoints;

/** The settings from my page's settings row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final MineKit kit = new MineKit();
    private JSONObject me;
    private Activity settings;

    @Before
    public void openSettings() throws Exception {
        me = MineKit.signIn("Set" + System.nanoTime() % 100000);
        Activity mine = kit.page(kit.from(), me);
        click(mine.findViewById(R.id.layMineSetting));
        settings = kit.next(mine);
        // The clear-cache row gets its click listener only once the screen is built, so waiting
        // for it keeps the first tap from doing nothing.
        await(() -> settings.findViewById(R.id.layClearCache) != null && settings.findViewById(R.id.layClearCache).hasOnClickListeners());
    }

    @After
    public void close() {
        kit.closeAll();
    }

    /**
     * Selects item `index` in the newest MaterialDialog the way a tap on that row would; an index
     * past the dialog's items throws from getItems().get.
     */
    private static void choose(int index) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        RecyclerView.ViewHolder row = items.getAdapter().createViewHolder(items, 0);
        // The holder is bound to the chosen position so that its item view shows that row when
        // passed to onItemSelected.
        items.getAdapter().bindViewHolder(row, index);
        // What the list's row does on a tap (a row bound outside a laid-out list has no adapter position).
        dialog.onItemSelected(dialog, row.itemView, index, dialog.getItems().get(index), false);
    }

    /**
     * Presses the positive action of the newest MaterialDialog, so it must come right after the
     * tap that opened a confirming dialog.
     */
    private static void confirm() {
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
    }

    @Test
    public void pushSwitchPrivacyCacheAndAbout() throws Exception {
        CompoundButton push = (CompoundButton) settings.findViewById(R.id.switchPush);
        // Push starts out enabled for a new sign-in, and each tap flips the AccountManager flag at
        // once, which is why no wait is used here.
        assertTrue(push.isChecked());
        click(push);
        assertFalse(AccountManager.getInstance().isReceivePush());
        click(push);
        assertTrue(AccountManager.getInstance().isReceivePush());

        // A 2048-byte file in the app's cache directory gives clear-cache something to delete, and
        // mkdirs covers a cache directory that doesn't exist yet.
        File cached = new File(AppRuntime.getStoragePaths().cacheDir, "old.tmp");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);
        click(settings.findViewById(R.id.layClearCache));
        confirm();
        assertFalse(cached.exists());

        click(settings.findViewById(R.id.layAppAbout));
        // The about page replaces the list in place, so the upgrade row must exist and have its
        // listener before the tap that should raise the expected toast.
        await(() -> settings.findViewById(R.id.layAppUpgrade) != null && settings.findViewById(R.id.layAppUpgrade).hasOnClickListeners());
        click(settings.findViewById(R.id.layAppUpgrade));
        MineKit.awaitToast("当前已是最新版本");

        // Back leaves the about page and returns to the settings list, whose privacy row must be
        // visible again.
        settings.onBackPressed();
        await(() -> settings.findViewById(R.id.layPrivacySet).isShown());
        click(settings.findViewById(R.id.layPrivacySet));
        await(() -> settings.findViewById(R.id.layMyPost) != null && settings.findViewById(R.id.layMyPost).hasOnClickListeners());
        click(settings.findViewById(R.id.layMyPost));
        // Choosing index 1 for posts stores -1 in public_post, while index 0 for groups below
        // stores 1 in public_group.
        choose(1);
        await(() -> me.getIntValue("public_post") == -1);
        click(settings.findViewById(R.id.layMyGroup));
        choose(0);
        await(() -> me.getIntValue("public_group") == 1);
    }

    @Test
    public void theAccountPageVerifiesThePasswordThenBindsANewMobile() throws Exception {
        click(settings.findViewById(R.id.layAccountSet));
        // The account page must show the mobile number from the server record before any change is
        // made.
        awaitText(settings, "当前手机号登录");
        awaitText(settings, "手机号:" + me.getString("mobile"));
        click(settings.findViewById(R.id.layAccountMobile));
        await(() -> settings.findViewById(R.id.btnVerify) != null && settings.findViewById(R.id.btnVerify).isShown());
        // a wrong password can be corrected and tried again
        ((TextView) settings.findViewById(R.id.etVerifyPasswd)).setText("wrong66");
        click(settings.findViewById(R.id.btnVerify));
        // After the failed check the verify button is enabled again, which signals that the field
        // can be corrected and the check retried.
        await(() -> settings.findViewById(R.id.btnVerify).isEnabled());
        ((TextView) settings.findViewById(R.id.etVerifyPasswd)).setText("secret66");
        click(settings.findViewById(R.id.btnVerify));
        await(() -> settings.findViewById(R.id.layBind).isShown());
        TextView phone = (TextView) settings.findViewById(R.id.etPhoneNum);
        // A five-digit number must not get a captcha: after a short idle the server holds none for
        // it.
        phone.setText("12345");
        click(settings.findViewById(R.id.btnGetCaptcha));
        MineKit.idle(500);
        assertNull(AccountEndpoints.sentCaptcha(server(), "12345", 1));
        // Builds an 11-digit number from a fixed three-digit prefix and eight zero-padded digits
        // of nanoTime, so 5 becomes 00000005 and each run binds a number unlikely to be taken.
        String mobile = "134" + String.format("%08d", System.nanoTime() % 100000000L);
        phone.setText(mobile);
        click(settings.findViewById(R.id.btnGetCaptcha));
        await(() -> AccountEndpoints.sentCaptcha(server(), mobile, 1) != null);
        // the password check signed in anew; the bind goes on with the session the app holds
        ((TextView) settings.findViewById(R.id.etCaptcha)).setText(AccountEndpoints.sentCaptcha(server(), mobile, 1));
        click(settings.findViewById(R.id.btnBind));
        // Success must show in three places: the cached user's mobile, a login that stays valid,
        // and the server record.
        await(() -> mobile.equals(AccountManager.getInstance().getUser().mobile));
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(mobile, me.getString("mobile"));
    }

    @Test
    public void snsBindingThroughTheShareStandInSaysNo() throws Exception {
        click(settings.findViewById(R.id.laySNSBinding));
        // The binding page opens in place, so its first switch is awaited as both present and
        // shown.
        await(() -> settings.findViewById(R.id.switchWeibo) != null && settings.findViewById(R.id.switchWeibo).isShown());
        CompoundButton weibo = (CompoundButton) settings.findViewById(R.id.switchWeibo);
        click(weibo);
        // The switch must end up unchecked and its label must stay empty, so no binding is shown.
        await(() -> !weibo.isChecked());
        assertEquals("", ((TextView) settings.findViewById(R.id.txtWeibo)).getText().toString());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        click(settings.findViewById(R.id.btnChangeAccount));
        confirm();
        // Logout must clear the logged-in flag and set the session id to the empty string, not
        // null.
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("", AccountManager.getInstance().getSid());
    }
}
