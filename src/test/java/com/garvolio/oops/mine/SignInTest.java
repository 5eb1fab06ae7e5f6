/*
 * Drives LoginActivity as AppNavigator.openLogin starts it. Setup starts the test environment,
 * builds the screen from the intent openLogin produced, and waits until its sign-in button and
 * mobile field are ready. Each test types into fields by id and taps with a pause before each tap.
 * It then matches the server's users row for this run's mobile against AccountManager's uid and
 * sid. Covered are mobile registration with an SMS captcha, password login followed by fetching
 * the user's own data, a wrong password, and third-party login.
 */
package com.garvolio.oops.mine;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.mine.activity.LoginActivity;
import com.garvolio.oops.mine.pojo.UserGet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.AccountEndpoints;
import server.StartEndpoints;

/** Sign-up and sign-in on the screens AppNavigator.openLogin starts, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Activity screen;
    /**
     * A new mobile per test instance: 139 plus the last eight digits of nanoTime, zero-padded to
     * eight.
     */
    private final String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);

    @Before
    public void openLogin() throws Exception {
        // Must come before any activity is built, since the screens below talk to the server it
        // starts.
        TestEnv.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openLogin(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        TestEnv.paceFrames();
        // Building with openLogin's intent gives the screen the extras it was started with.
        screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // shown: the mobile field takes the last mobile when it reaches the window
        await(() -> screen.findViewById(R.id.signIn) != null && screen.findViewById(R.id.signIn).hasOnClickListeners()
                && screen.findViewById(R.id.userName).isAttachedToWindow());
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** A click a second after the last one (the app's click listeners drop quicker repeats). */
    private void click(int id) {
        // 1100 ms rather than exactly 1000 clears the app's one-second repeat window with some
        // margin, and also runs any main-looper work due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TestEnv.tap(screen.findViewById(id));
    }

    private JSONObject user() {
        // Stays null until the server has a user with this mobile, which the registration test
        // polls on.
        return server().store().table(StartEndpoints.USERS).first(u -> mobile.equals(u.getString("mobile")));
    }


    @Test
    public void registerByMobileWithTheSmsCaptchaSignsTheNewUserIn() throws Exception {
        click(R.id.signIn);
        // Tapping signIn switches to the registration form; it is ready once its next button has a
        // listener.
        await(() -> screen.findViewById(R.id.next) != null && screen.findViewById(R.id.next).hasOnClickListeners());
        // tipsText shows the current step's label, which the test polls to follow the steps.
        TextView button = (TextView) screen.findViewById(R.id.tipsText);
        type(R.id.etMobile, mobile);
        click(R.id.next);
        // The label changing shows the captcha request went through, so sentCaptcha below has a
        // code to read.
        await(() -> "下一步".contentEquals(button.getText()));
        type(R.id.etCaptcha, AccountEndpoints.sentCaptcha(server(), mobile, 0));
        click(R.id.next);
        type(R.id.etPasswd, "secret66");
        click(R.id.next);
        // Registration is done once the users row exists and the label shows the final step.
        await(() -> user() != null && "完成注册".contentEquals(button.getText()));

        JSONObject row = user();
        assertEquals(row.getIntValue("uid"), AccountManager.getInstance().getUid());
        assertEquals(row.getString("sid"), AccountManager.getInstance().getSid());
        // A non-empty crypt means the password was stored in some form.
        assertFalse(row.getString("crypt").isEmpty());
        // Registration used up the captcha, so none is left to read for this mobile.
        assertNull(AccountEndpoints.sentCaptcha(server(), mobile, 0));
    }

    @Test
    public void loginWithThePasswordSignsInAndTheMineDataShowsTheUser() throws Exception {
        StartEndpoints.addUser(server(), mobile, "secret66", "Lan");
        type(R.id.userName, mobile);
        type(R.id.password, "secret66");
        click(R.id.layLogin);
        // The session is in place once the server row's sid equals the one AccountManager holds.
        await(() -> user().getString("sid") != null && user().getString("sid").equals(AccountManager.getInstance().getSid()));
        assertEquals(user().getIntValue("uid"), AccountManager.getInstance().getUid());

        UserGet[] mine = new UserGet[1];
        // Fetching the user's own data with the new session proves the sid works against the
        // server.
        AccountApi.getMine(AccountManager.getInstance().getUid(), new JsonHttpHandler<UserGet>() {
            @Override
            public void onOk(UserGet resp) {
                mine[0] = resp;
            }
        });
        await(() -> mine[0] != null);
        assertEquals("Lan", mine[0].profile.nick);
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndGivesNoSession() throws Exception {
        StartEndpoints.addUser(server(), mobile, "secret66", "Lan");
        // May be null if nothing signed in earlier; assertEquals below compares null safely.
        String sidBefore = AccountManager.getInstance().getSid();
        type(R.id.userName, mobile);
        type(R.id.password, "guess777");
        click(R.id.layLogin);
        TestEnv.awaitToast("用户密码错误");
        // The server gave this user no session.
        assertNull(user().getString("sid"));
        assertEquals(sidBefore, AccountManager.getInstance().getSid());
    }

    @Test
    public void thirdPartyLoginReportsFailureAndMakesNoAccount() throws Exception {
        int users = server().store().table(StartEndpoints.USERS).size();
        String sidBefore = AccountManager.getInstance().getSid();
        click(R.id.ivQQ);
        // Any toast containing the failure text passes; its length shows a text was returned.
        assertTrue(TestEnv.awaitToast("失败").length() > 0);
        // The users count is unchanged, so no account was made.
        assertEquals(users, server().store().table(StartEndpoints.USERS).size());
        assertEquals(sidBefore, AccountManager.getInstance().getSid());
    }
}
