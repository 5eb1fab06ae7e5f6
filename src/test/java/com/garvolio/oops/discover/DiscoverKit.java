package com.garvolio.oops.discover;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.oops.FansMainActivity;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.liveroom.client.InkeLiveClient;
import com.garvolio.oops.liveroom.view.RoomHeartView;
import com.garvolio.oops.splash.FansGuideActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The discover part's tests extend this: it closes their screens; it has rows, rows, sign-in, screens, views, clicks, a second chat client. */
public abstract class DiscoverKit {
    /** A screen of the app's own kind (links and slide pages are routed from one). */
    public static class Host extends BaseActivity {
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @org.junit.After
    public void closeScreens() {
        closeAll();
    }

    public static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    public static String unique(String base) {
        return base + " " + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    /** A fresh server user signed in through the app's pre-login and login; returns its row. */
    public static JSONObject signIn(String nick) throws Exception {
        return TestEnv.signIn(nick);
    }

    /** Builds and shows an activity (closed by closeAll). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        OPENED.add(c);
        return c.setup().get();
    }

    /** The main screen on the given tab (the guide already seen). */
    public static FansMainActivity openMain(int tab) throws Exception {
        TestEnv.start();
        PreferenceWrapper.getInstance().putBoolean(FansGuideActivity.PREF_GUIDE_SHOWN, true);
        PreferenceWrapper.getInstance().commit();
        FansMainActivity main = open(FansMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), FansMainActivity.class));
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewPage)).setCurrentItem(tab, false);
        idle(100);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened on its own
        }
        return main;
    }

    /** The live hall as AppNavigator.openLive opens it. */
    public static Activity openHall() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openLive(from);
        return openNext(from);
    }

    /** Builds the activity from started next, with the intent the app built. */
    public static Activity openNext(Activity from) throws Exception {
        Intent intent = nextStarted(from);
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    public static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).get().finish();
                OPENED.get(i).pause().stop().destroy();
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

    /** A user's tap past the app's click throttles (1 s of looper time; list rows: 500 ms of wall time). */
    public static void click(View v) throws InterruptedException {
        Thread.sleep(520);
        idle(1100);
        TestEnv.tap(v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The TextView under root showing exactly text, or null. */
    public static TextView text(View root, String text) {
        for (TextView t : all(root, TextView.class)) {
            if (text.equals(String.valueOf(t.getText()))) {
                return t;
            }
        }
        return null;
    }

    /** Lays the activity out until a TextView shows text, scrolling its lists down (and round) meanwhile. */
    public static TextView awaitText(Activity a, String text) throws Exception {
        return (TextView) awaitView(a, () -> text(a.getWindow().getDecorView(), text));
    }

    /** The view with the id, found as awaitText finds a text. */
    public static View awaitView(Activity a, int id) throws Exception {
        return awaitView(a, () -> a.findViewById(id));
    }

    private static View awaitView(Activity a, java.util.function.Supplier<View> find) throws Exception {
        View[] found = new View[1];
        await(() -> {
            TestEnv.layout(a);
            if ((found[0] = find.get()) != null) {
                return true;
            }
            for (RecyclerView list : all(a.getWindow().getDecorView(), RecyclerView.class)) {
                if (list.canScrollVertically(1)) {
                    list.scrollBy(0, 500);
                } else {
                    list.scrollToPosition(0);
                }
            }
            return false;
        });
        return found[0];
    }

    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The row of a list (RecyclerView or AdapterView) holding v. */
    public static View rowOf(View v) {
        while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A second chat client (the app's own) connected as uid and in room rid. */
    public static void enterRoom(InkeLiveClient client, int uid, String rid, InkeLiveClient.RoomListener listener) throws Exception {
        boolean[] in = new boolean[1];
        client.connect(uid, ok(() -> client.enterRoom(rid, ok(() -> in[0] = true), listener)));
        await(() -> in[0]);
    }

    private static InkeLiveClient.ConnectCallback ok(Runnable r) {
        return new InkeLiveClient.ConnectCallback() {
            public void onSuccess() {
                r.run();
            }

            public void onFailure() {
            }
        };
    }

    /** Hearts waiting or floating in a heart view. */
    public static int hearts(View heartView) {
        int n = 0;
        try {
            for (String name : new String[] {"pendingHearts", "activeHearts"}) {
                Field f = RoomHeartView.class.getDeclaredField(name);
                f.setAccessible(true);
                n += ((Collection<?>) f.get(heartView)).size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return n;
    }
}
