package com.garvolio.infrastructure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.account.pojo.AccountUser;
import com.garvolio.oops.account.pojo.AccountUserPrelogin;
import com.garvolio.oops.common.ServiceInfoManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StartEndpoints;
import server.StubServer;

/** The server stand-in the tests start the app against, and waiting on the app. */
public final class TestEnv {
    private static StubServer server;

    private TestEnv() {
    }

    /** The server stand-in of this sandbox, started on a free port the first time. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Waits until the running app is up and has its service info from the server stand-in. */
    public static StubServer start() throws Exception {
        AppRuntime.getAppContext();
        await(() -> ServiceInfoManager.getServer().fans_url.equals(server().getBaseUrl()));
        return server;
    }

    /** Runs the main looper, its clock moving on, until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out " + ServiceInfoManager.getServer().fans_url + " " + AppRuntime.getDeviceUtils().serviceInfoUrl);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** A fresh server user, signed in through AccountApi's pre-login and login as LoginFragment does; its row. */
    public static JSONObject signIn(String nick) throws Exception {
        start();
        String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        JSONObject user = StartEndpoints.addUser(server(), mobile, "secret66", nick);
        AccountApi.getRT(new JsonHttpHandler<AccountUserPrelogin>() {
            @Override
            public void onOk(AccountUserPrelogin rt) {
                AccountApi.login(mobile, "secret66", rt.time, rt.random, new JsonHttpHandler<AccountUser>() {
                    @Override
                    public void onOk(AccountUser u) {
                        AccountManager.getInstance().onLogin(u);
                    }
                });
            }
        });
        await(() -> user.getString("sid") != null && user.getString("sid").equals(AccountManager.getInstance().getSid()));
        return user;
    }

    /** Waits for a toast (DMToastService is started with its text) whose text contains part; the text. */
    public static String awaitToast(String part) throws Exception {
        String[] seen = new String[1];
        await(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String txt = i.getStringExtra("txt");
                if (txt != null && txt.contains(part)) {
                    seen[0] = txt;
                }
            }
            return seen[0] != null;
        });
        return seen[0];
    }

    /** Lays the activity out on a phone-sized screen (lists bind their rows on layout). */
    public static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Frames come on the clock (16 ms), as a device's vsync paces them, not each straight after the
     * last: LoginFragment's layout listener asks for a new layout on every pass.
     */
    public static void paceFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Taps the view as a user can: it must be shown, enabled and have a size on the laid-out screen. */
    public static void tap(View v) {
        if (!v.isShown() || !v.isEnabled() || v.getWidth() == 0 || v.getHeight() == 0) {
            throw new AssertionError("a user can't tap " + v + ": shown " + v.isShown() + ", enabled " + v.isEnabled()
                    + ", size " + v.getWidth() + "x" + v.getHeight());
        }
        v.performClick();
    }

    /** List rows (BaseViewHolder) drop a click within 500 ms of wall-clock time of the last row click, on any screen. */
    public static void waitOutRowClickGuard() throws InterruptedException {
        Thread.sleep(600);
    }
}
