package com.garvolio.oops.group;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.FansMainActivity;
import com.garvolio.oops.link.LinkRouter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.GroupEndpoints;
import server.StartEndpoints;

/** Seeds the group part's rows, signs in, opens screens the way the app does, and closes them. */
public final class GroupKit {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    public static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A fresh user, signed in through the app's pre-login and login. */
    public JSONObject signIn(String nick) throws Exception {
        return TestEnv.signIn(nick);
    }

    public static JSONObject user(String nick) {
        return StartEndpoints.addUser(server(), "136" + String.format("%08d", System.nanoTime() % 100000000L), "pw", nick);
    }

    /** A group owned by owner (0: none). */
    public static int group(String name, long owner) {
        JSONObject g = server().store().table(StartEndpoints.GROUPS).insert("gid",
                row("group_name", name, "group_type", 0, "admin_uid", owner, "group_desc", name + " intro", "group_color", "#3366cc"));
        if (owner != 0) {
            member(g.getIntValue("gid"), owner);
        }
        return g.getIntValue("gid");
    }

    public static JSONObject member(int gid, long uid) {
        return server().store().table(StartEndpoints.MEMBERS).insert(row("gid", gid, "uid", uid, "sign_day", 0, "is_sign", 0,
                "contribution", "0", "user_level", 1));
    }

    /** A post row as the group's post list reads it (postandnews.pojo.Post). */
    public static JSONObject post(int gid, JSONObject author, String title, long date) {
        return server().store().table(StartEndpoints.POSTS).insert("pid", row("gid", gid, "uid", author.getLongValue("uid"),
                "title", title, "content", title + " text", "date", date, "p_type", 1,
                "user", row("uid", author.getLongValue("uid"), "nick", author.getString("nick"))));
    }

    /** A team of gid with the given members and powers (TeamPower names set to 1). */
    public static JSONObject team(int gid, String name, long[] uids, String... powers) {
        com.alibaba.fastjson.JSONArray members = new com.alibaba.fastjson.JSONArray();
        for (long uid : uids) {
            members.add(uid);
        }
        JSONObject power = new JSONObject(true);
        for (String p : powers) {
            power.put(p, 1);
        }
        return server().store().table(GroupEndpoints.TEAMS).insert("team_id", row("gid", gid, "team_name", name, "team_type", 2,
                "isDefault", 0, "team_logo", "", "power", power, "members", members));
    }

    public static boolean isMember(int gid, long uid) {
        return GroupEndpoints.member(server(), gid, uid) != null;
    }

    /** The main screen, started as the launcher leads to it. */
    public FansMainActivity main() {
        return track(Robolectric.buildActivity(FansMainActivity.class).setup());
    }

    /** Routes an oops:// link from the main screen as it routes its launch intent; returns the screen it opened. */
    public Activity link(String link) throws Exception {
        // openGroup drops a second open within a second of the last, timed on a clock each test
        // starts anew: the last test's open must not count against this one.
        java.lang.reflect.Field last = com.garvolio.oops.common.AppNavigator.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        FansMainActivity main = main();
        Intent intent = new Intent();
        intent.setData(Uri.parse(link));
        LinkRouter.getInstance().route(main, intent);
        return next(main);
    }

    /** Builds the activity the given one started next, as Android would. */
    public Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // The started-activity list is the app's: skip the first-run guide the main screen may start.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && !started[0].getComponent().getClassName().endsWith("FansGuideActivity"));
        return start(started[0]);
    }

    public Activity start(Intent intent) throws Exception {
        return track(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
    }

    private <T extends Activity> T track(ActivityController<T> c) {
        opened.add(c);
        return c.get();
    }

    /**
     * Taps the view id on the page, picks the device's picture in the picker that opens, draws the
     * crop screen where the page asks for one (it fits the mask in onDraw) and confirms, and hands the
     * result back to the page, its earlier toasts dropped.
     */
    public void pickPicture(Activity a, int id) throws Exception {
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // pages started for a result before this pick
        }
        clickTop(a, id);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity picker = start(pick);
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) picker.findViewById(com.garvolio.oops.R.id.photoGrid);
        await(() -> grid.getChildCount() >= 2);
        click(grid.getChildAt(1));
        org.robolectric.shadows.ShadowActivity.IntentForResult cropping = shadowOf(picker).getNextStartedActivityForResult();
        if (cropping != null) {
            Intent cropIntent = cropping.intent;
            Activity crop = start(cropIntent);
            TestEnv.layout(crop);
            crop.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
            click(crop.findViewById(com.garvolio.oops.R.id.confirm));
            await(crop::isFinishing);
            shadowOf(picker).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        }
        await(picker::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    public void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).get().finish();
                opened.get(i).pause().stop().destroy();
            } catch (Throwable ignored) {
                // already gone
            }
        }
        opened.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A click a second after the last one (the app's click listeners drop quicker repeats). */
    public static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TestEnv.tap(v);
    }

    /** The first shown view under root that is a TextView with exactly text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static TextView awaitText(Activity a, String text) throws Exception {
        TextView[] t = new TextView[1];
        try {
            await(() -> (t[0] = find(a.getWindow().getDecorView(), text)) != null);
        } catch (AssertionError e) {
            StringBuilder sb = new StringBuilder();
            dump(a.getWindow().getDecorView(), "", sb);
            throw new AssertionError("no \"" + text + "\" in\n" + sb);
        }
        return t[0];
    }

    /** The shown view with id on the newest page (the last one in the tree), or null. */
    public static View top(Activity a, int id) {
        View[] last = new View[1];
        collect(a.getWindow().getDecorView(), id, last);
        return last[0];
    }

    private static void collect(View v, int id, View[] last) {
        if (v.getId() == id && v.isShown()) {
            last[0] = v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, last);
            }
        }
    }

    /** Waits for the shown view with id on the newest page and clicks it. */
    public static View clickTop(Activity a, int id) throws Exception {
        await(() -> top(a, id) != null);
        View v = top(a, id);
        click(v);
        return v;
    }

    /** Clicks the list row holding view (the child of its RecyclerView). */
    public static void clickRow(View v) throws InterruptedException {
        TestEnv.waitOutRowClickGuard();
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        click(v);
    }

    /** Picks item index of the popup list shown last (ListPopupHelper). */
    public static void pickPopup(int index) {
        android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = findList(w.getContentView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    private static android.widget.ListView findList(View v) {
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** A stored picture the server's file route serves. */
    public static String picture(String name) {
        server().store().putFile("pics/" + name, new byte[]{(byte) 0x89, 'P', 'N', 'G'}, "image/png");
        return server().fileUrl("pics/" + name);
    }

    /** Scrolls the shown list with id listId item by item until text shows. */
    public static TextView awaitInList(Activity a, int listId, String text) throws Exception {
        int[] pos = {0};
        TextView[] t = new TextView[1];
        try {
            await(() -> {
                View root = a.getWindow().getDecorView();
                if ((t[0] = find(root, text)) != null) {
                    return true;
                }
                android.support.v7.widget.RecyclerView list = shownList(root, listId);
                if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                    pos[0] = (pos[0] + 1) % list.getAdapter().getItemCount();
                    list.scrollToPosition(pos[0]);
                }
                return false;
            });
        } catch (AssertionError e) {
            StringBuilder sb = new StringBuilder();
            dump(a.getWindow().getDecorView(), "", sb);
            android.support.v7.widget.RecyclerView list = shownList(a.getWindow().getDecorView(), listId);
            throw new AssertionError("no \"" + text + "\" in list of " + (list == null || list.getAdapter() == null ? -1
                    : list.getAdapter().getItemCount()) + "\n" + sb);
        }
        return t[0];
    }

    private static android.support.v7.widget.RecyclerView shownList(View v, int id) {
        if (v instanceof android.support.v7.widget.RecyclerView && v.getId() == id && v.isShown()) {
            return (android.support.v7.widget.RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView r = shownList(((ViewGroup) v).getChildAt(i), id);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                sb.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        sb.append(v.isShown() ? "" : " (hidden)");
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup && indent.length() < 60) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + " ", sb);
            }
        }
    }

    /** Waits for a toast (DMToastService) whose text contains part. */
    public static String awaitToast(String part) throws Exception {
        String[] seen = new String[1];
        StringBuilder all = new StringBuilder();
        try {
            await(() -> {
                Intent i;
                while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    String txt = i.getStringExtra("txt");
                    all.append(txt).append(" | ");
                    if (txt != null && txt.contains(part)) {
                        seen[0] = txt;
                    }
                }
                return seen[0] != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("no toast \"" + part + "\" among: " + all);
        }
        return seen[0];
    }
}
