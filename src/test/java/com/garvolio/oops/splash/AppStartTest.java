/*
 * Runs the app's start-up the way Android would, through Robolectric: the launcher intent to
 * FansSplashActivity, the first-run guide, a password login from the Mine tab, and the three main
 * tabs. seed puts one user, two groups, a membership, a ticker, a star, discover entries, a card
 * and a splash into the server's store, and returns early once the user exists, so both tests can
 * share it. Each step builds the next activity from the intent the previous one started. Native
 * graphics mode lets shoot draw real screenshots under target/screens/. Whether the guide shows
 * depends on a PreferenceWrapper flag set before launch.
 */
package com.garvolio.oops.splash;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.oops.FansMainActivity;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.discover.DiscoverFragment;
import com.garvolio.oops.fansgroup.FansGroupFragment;
import com.garvolio.oops.mine.MineKit;
import com.garvolio.oops.mine.activity.LoginActivity;
import com.garvolio.oops.mine.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StartEndpoints;
import server.Store;

/**
 * The start as Android makes it: the launcher activity, the guide on the first run, the main tabs
 * with what they fetch from the server stand-in; screenshots go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private static void seed() {
        Store store = TestEnv.server().store();
        // The seeded user's phone number marks data already written, so repeated calls add no
        // duplicates.
        if (store.table(StartEndpoints.USERS).first(u -> "13800000001".equals(u.getString("mobile"))) != null) {
            return;
        }
        long uid = StartEndpoints.addUser(TestEnv.server(), "13800000001", "secret1", "Mina Star").getLongValue("uid");
        long gid = store.table(StartEndpoints.GROUPS).insert("gid", row("group_name", "Aurora Fans", "group_type", 0)).getLongValue("gid");
        store.table(StartEndpoints.GROUPS).insert("gid", row("group_name", "Comet Club", "group_type", 0));
        // The membership puts the first group on the user's groups tab, where tab() later waits
        // for its name.
        store.table(StartEndpoints.MEMBERS).insert(row("gid", gid, "uid", uid, "sign_day", 3, "user_level", 2));
        store.table(StartEndpoints.GROUP_TICKERS).insert(row("title", "Tour news", "link", "oops://gid=" + gid));
        store.table(StartEndpoints.STARS).insert("star_id", row("name", "Lumi"));
        store.table(StartEndpoints.DISCOVER_ENTRIES).insert(row("title", "Star Wall", "version", "1", "sort", 1));
        store.table(StartEndpoints.DISCOVER_ENTRIES).insert(row("title", "Live Hall", "version", "1", "sort", 2));
        store.table(StartEndpoints.DISCOVER_CARDS).insert(row("title", "Weekly Picks", "desc", "What fans liked"));
        store.table(StartEndpoints.SPLASHES).insert(row("title", "Welcome", "delay", 0));
    }

    /**
     * Builds an ordered JSONObject from key, value pairs; the true flag keeps insertion order. An
     * odd number of arguments throws ArrayIndexOutOfBoundsException and a non-String key throws
     * ClassCastException.
     */
    private static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Builds the activity the given one started next, as Android would. */
    private static Activity next(Activity from) throws Exception {
        // A one-element array lets the wait lambda keep the intent it takes; each poll consumes
        // the next started intent.
        Intent[] started = new Intent[1];
        TestEnv.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The class is loaded from the intent's component and checked to be an Activity; setup
        // runs create, start and resume.
        return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName())
                .asSubclass(Activity.class), started[0]).setup().get();
    }

    private static Activity launch() throws Exception {
        // The MAIN action, LAUNCHER category and explicit class name match the intent a launcher
        // sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.garvolio.oops", FansSplashActivity.class.getName());
        return Robolectric.buildActivity(FansSplashActivity.class, launcher).setup().get();
    }

    private static void shoot(Activity a, String name) throws Exception {
        // The bitmap is a fixed 1080 by 1920, whatever the window size.
        Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        a.getWindow().getDecorView().draw(new Canvas(bmp));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given text exactly; a null
     * view is not an instance of either type, so it yields false.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(String.valueOf(((TextView) v).getText()))) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Turns to tab index, waits until the tab shows text, and screenshots it. */
    private static void tab(Activity main, int index, Class<?> page, String text, String name) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewPage)).setCurrentItem(index, false);
        // Keeps the last fragment of the given class; if none is found, root stays null and the
        // wait below never succeeds.
        View view = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                view = f.getView();
            }
        }
        // An effectively final copy for the lambda.
        View root = view;
        try {
            TestEnv.await(() -> shows(root, text));
        } finally {
            // The screenshot is taken in finally, so a failed wait still leaves an image.
            shoot(main, name);
        }
    }

    @Test
    public void firstRunGoesThroughGuideSignsInAndShowsTheTabs() throws Exception {
        seed();
        // Starts signed out with the guide not yet shown, and commits so the splash reads the
        // flag.
        AccountManager.clearCurrentAccount();
        PreferenceWrapper.getInstance().putBoolean(FansGuideActivity.PREF_GUIDE_SHOWN, false);
        PreferenceWrapper.getInstance().commit();

        Activity splash = launch();
        shoot(splash, "splash");
        Activity guide = next(splash);
        assertTrue(guide instanceof FansGuideActivity);
        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2, false);
        MineKit.click(guide.findViewById(R.id.guide_enter));
        Activity main = next(guide);
        assertTrue(main instanceof FansMainActivity);
        // Leaving the guide stores the flag that secondStartSkipsTheGuide sets directly.
        assertTrue(PreferenceWrapper.getInstance().getBoolean(FansGuideActivity.PREF_GUIDE_SHOWN, false));

        // signed out, the Mine tab leads to the app's own password login
        ((ViewPager) main.findViewById(R.id.viewPage)).setCurrentItem(2, false);
        // Tab 2 may not have laid out its header yet, so the test waits until it is shown.
        TestEnv.await(() -> main.findViewById(R.id.layHead) != null && main.findViewById(R.id.layHead).isShown());
        TestEnv.paceFrames();
        MineKit.click(main.findViewById(R.id.layHead));
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);
        TestEnv.await(() -> login.findViewById(R.id.userName) != null && login.findViewById(R.id.userName).isAttachedToWindow());
        ((EditText) login.findViewById(R.id.userName)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        MineKit.click(login.findViewById(R.id.layLogin));
        // Login finishes asynchronously, so the test waits for the account to be signed in.
        TestEnv.await(() -> AccountManager.getInstance().isLoggedIn());

        // Each tab must show seeded data: the member's group, the discover card, and the user's
        // name.
        tab(main, 0, FansGroupFragment.class, "Aurora Fans", "groups");
        tab(main, 1, DiscoverFragment.class, "Weekly Picks", "discover");
        tab(main, 2, MineFragment.class, "Mina Star", "mine");
    }

    @Test
    public void secondStartSkipsTheGuide() throws Exception {
        // With the flag already set, the splash goes straight to the main screen.
        PreferenceWrapper.getInstance().putBoolean(FansGuideActivity.PREF_GUIDE_SHOWN, true);
        PreferenceWrapper.getInstance().commit();
        Activity main = next(launch());
        assertTrue(main instanceof FansMainActivity);
        // The main screen starts nothing further on its own.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
