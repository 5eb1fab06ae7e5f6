package com.garvolio.oops.mine;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.GroupKit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests of the mine part share: a signed-in user, the screens the app starts, clicks and texts. */
public final class MineKit {
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** A fresh server user, signed in through AccountApi's pre-login and login as LoginFragment does. */
    public static JSONObject signIn(String nick) throws Exception {
        return TestEnv.signIn(nick);
    }

    /** Builds (visible) the activity `from` started next, as Android would. */
    public Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    public Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(
                intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        opened.add(c);
        return c.setup().get();
    }

    /** The user's page opened from `from` as the app opens it, once it shows their nick. */
    public Activity page(Activity from, JSONObject user) throws Exception {
        AppNavigator.openMineStudio(from, user.getIntValue("uid"));
        Activity page = next(from);
        GroupKit.awaitText(page, user.getString("nick"));
        return page;
    }

    /** A plain activity to start screens from. */
    public Activity from() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class);
        opened.add(c);
        return c.setup().get();
    }

    /** Finishes and destroys every activity opened here, last first. */
    public void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = opened.get(i);
            try {
                c.get().finish();
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        opened.clear();
    }

    /** A click a second after the last one (the app's click listeners drop quicker repeats). */
    public static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TestEnv.tap(v);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Every shown text under v, for failure messages. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Waits for a toast (DMToastService) whose text contains part; returns its text. */
    public static String awaitToast(String part) throws Exception {
        return TestEnv.awaitToast(part);
    }
}
