package com.garvolio.oops.discover;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.account.pojo.AccountUser;
import com.garvolio.oops.account.pojo.AccountUserPrelogin;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StartEndpoints;

/** What the discover part's tests share: seeding rows, signing in, screens, views, clicks. */
public final class DiscoverKit {
    /** A screen of the app's own kind (links and slide pages are routed from one). */
    public static class Host extends com.garvolio.infrastructure.ui.base.BaseActivity {
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private DiscoverKit() {
    }

    public static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A name no other test uses. */
    public static String unique(String base) {
        return base + " " + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    /** A fresh server user signed in through the app's pre-login and login; returns its row. */
    public static JSONObject signIn(String nick) throws Exception {
        TestEnv.start();
        String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        JSONObject user = StartEndpoints.addUser(server(), mobile, "secret77", nick);
        AccountApi.getRT(new JsonHttpHandler<AccountUserPrelogin>() {
            @Override
            public void onOk(AccountUserPrelogin rt) {
                AccountApi.login(mobile, "secret77", rt.time, rt.random, new JsonHttpHandler<AccountUser>() {
                    @Override
                    public void onOk(AccountUser u) {
                        AccountManager.getInstance().onLogin(u);
                    }
                });
            }
        });
        await(() -> AccountManager.getInstance().getSid().equals(user.getString("sid")));
        return user;
    }

    /** Builds and shows an activity (closed by closeAll). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        OPENED.add(c);
        return c.setup().get();
    }

    /** The main screen on the given tab (the guide already seen). */
    public static com.garvolio.oops.FansMainActivity openMain(int tab) throws Exception {
        TestEnv.start();
        com.garvolio.infrastructure.cache.PreferenceWrapper.getInstance().putBoolean(com.garvolio.oops.splash.FansGuideActivity.PREF_GUIDE_SHOWN, true);
        com.garvolio.infrastructure.cache.PreferenceWrapper.getInstance().commit();
        com.garvolio.oops.FansMainActivity main = open(com.garvolio.oops.FansMainActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.garvolio.oops.FansMainActivity.class));
        ((android.support.v4.view.ViewPager) main.findViewById(com.garvolio.oops.R.id.viewPage)).setCurrentItem(tab, false);
        idle(100);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened on its own
        }
        return main;
    }

    /** Builds the activity from started next, with the intent the app built. */
    public static Activity openNext(Activity from) throws Exception {
        Intent intent = nextStarted(from);
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Finishes and destroys every activity open() built. */
    public static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<?> c = OPENED.get(i);
            try {
                c.get().finish();
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed by the app
            }
        }
        OPENED.clear();
    }

    public static Intent nextStarted(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * A click a second after the last one (the app's click listeners drop quicker repeats; list
     * rows also drop those within 500 ms of wall-clock time).
     */
    public static void click(View v) throws InterruptedException {
        Thread.sleep(520);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The TextView under root showing exactly text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Lays the activity out until a TextView shows text; returns it. */
    public static TextView awaitText(Activity a, String text) throws Exception {
        TextView[] found = new TextView[1];
        await(() -> {
            layout(a);
            return (found[0] = text(a.getWindow().getDecorView(), text)) != null;
        });
        return found[0];
    }

    /** All views under root of the given type. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The fragment of the given type the activity holds (nested ones too), or null. */
    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        return find(a.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> list, Class<T> type) {
        if (list == null) {
            return null;
        }
        for (Fragment f : list) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            if (f != null && f.isAdded()) {
                T inner = find(f.getChildFragmentManager().getFragments(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The view whose parent is the list holding it (a RecyclerView or AdapterView row). */
    public static View rowOf(View v) {
        while (v.getParent() instanceof View && !(v.getParent() instanceof android.support.v7.widget.RecyclerView)
                && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
