package com.garvolio.oops.poster;

import static com.garvolio.infrastructure.TestEnv.server;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;
import android.support.v7.widget.*;
import android.view.*;
import com.garvolio.infrastructure.TestEnv;
import com.alibaba.fastjson.*;
import com.garvolio.infrastructure.*;
import com.garvolio.infrastructure.errors.*;
import com.garvolio.oops.account.*;
import com.garvolio.oops.account.pojo.*;
import com.garvolio.oops.common.*;
import org.robolectric.*;
import java.time.*;
import java.util.*;
import server.*;

/** What the poster, fund, goods and welfare tests share: a signed-in user, groups, clicks, toasts. */
public final class PartKit {
    private PartKit() {
    }

    /** A new server user signed in through AccountApi's pre-login and login, as LoginFragment does. */
    public static JSONObject signIn(String nick) throws Exception {
        return TestEnv.signIn(nick);
    }

    /** A group the user is a member of; returns its gid. */
    public static long groupOf(JSONObject user, String name) {
        JSONObject g = new JSONObject(true);
        g.put("group_name", name);
        g.put("group_logo", server().fileUrl("logo.png"));
        g.put("group_type", 1);
        long gid = server().store().table(StartEndpoints.GROUPS).insert("gid", g).getLongValue("gid");
        JSONObject m = new JSONObject(true);
        m.put("gid", gid);
        m.put("uid", user.getLongValue("uid"));
        m.put("user_level", 3);
        server().store().table(StartEndpoints.MEMBERS).insert(m);
        return gid;
    }

    /** A fund row as the create endpoint stores it (money in fen); returns its rid. */
    public static long fund(long gid, long raiserUid, String title, long need, long person, int status) {
        JSONObject f = new JSONObject(true);
        f.put("gid", gid);
        f.put("org_uid", raiserUid);
        f.put("title", title);
        f.put("desc", "For " + title);
        f.put("money_need", need);
        f.put("money_person", person);
        f.put("raise_use", 1);
        f.put("is_receive", false);
        f.put("expire_time_s", "2030-01-01");
        f.put("status", status);
        return server().store().table(server.PosterFundEndpoints.FUNDS).insert("rid", f).getLongValue("rid");
    }

    /** A JPEG picture of w x h in the app's cache dir, as a picker hands it back; returns its path. */
    public static String picture(String name, int w, int h) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, w, h);
        g.dispose();
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        javax.imageio.ImageIO.write(img, "jpg", f);
        return f.getAbsolutePath();
    }

    /** Answers the picker the activity last started for a result with the picked path. */
    public static void pick(android.app.Activity activity, String path) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        data.putExtra("pick_single_image", path);
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, data);
    }

    /** Answers the multi-image picker the activity last started for a result with the picked paths. */
    public static void pickMany(android.app.Activity activity, String... paths) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        data.putStringArrayListExtra("pick_images", new ArrayList<>(java.util.Arrays.asList(paths)));
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, data);
    }

    /** The view of the page (fragment, at any depth) of that class the activity shows, once it is there. */
    public static View page(android.support.v4.app.FragmentActivity activity, Class<?> page) throws Exception {
        View[] found = new View[1];
        await(() -> {
            found[0] = find(activity.getSupportFragmentManager(), page);
            return found[0] != null;
        });
        return found[0];
    }

    private static View find(android.support.v4.app.FragmentManager fm, Class<?> page) {
        View last = null;
        if (fm.getFragments() == null) {
            return null;
        }
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded()) {
                continue;
            }
            if (page.isInstance(f) && f.getView() != null && f.getUserVisibleHint()) {
                last = f.getView();
            }
            View inner = find(f.getChildFragmentManager(), page);
            if (inner != null) {
                last = inner;
            }
        }
        return last;
    }

    /** A poster row as build-pages stores it; a title stands for its pages saved from the editor (published). */
    public static JSONObject poster(long uid, String title, int views, long gid) {
        JSONObject p = new JSONObject(true);
        p.put("uid", uid);
        p.put("title", title);
        p.put("views", views);
        p.put("shares", 0);
        p.put("gid", gid);
        p.put("group_name", gid == 0 ? null : "Stars");
        p.put("author", "author" + uid);
        p.put("createTime", "2023-11-14");
        p.put("saved", title != null);
        p.put("param", new JSONObject());
        p.put("layouts", new com.alibaba.fastjson.JSONArray());
        server().store().table(server.PosterEndpoints.POSTERS).insert(p);
        p.put("url", server().getBaseUrl() + "build-show?id=" + p.getLongValue("id"));
        return p;
    }

    /** A one-image template of layout type t: a text element (id 1) and a mask image (id 2). */
    public static long template(int type, String label) {
        com.alibaba.fastjson.JSONArray elements = new com.alibaba.fastjson.JSONArray();
        JSONObject text = new JSONObject(true);
        text.put("id", 1);
        text.put("type", "text");
        text.put("words", "Hello " + label);
        text.put("size", 24);
        text.put("style", 1);
        text.put("color", "#cc0000");
        text.put("width", 0.8);
        text.put("height", 0.1);
        text.put("dwidth", 300);
        text.put("dheight", 60);
        text.put("left", 0.1);
        text.put("top", 0.05);
        text.put("index", 2);
        elements.add(text);
        JSONObject mask = new JSONObject(true);
        mask.put("id", 2);
        mask.put("type", "mask_img");
        mask.put("url", server().fileUrl("poster/" + label + ".png"));
        mask.put("mask_type", "simple");
        mask.put("width", 0.8);
        mask.put("height", 0.6);
        mask.put("mask_width", 0.8);
        mask.put("mask_height", 0.6);
        mask.put("left", 0.1);
        mask.put("top", 0.2);
        mask.put("index", 1);
        elements.add(mask);
        return server.PosterEndpoints.addTemplate(server(), type, label, elements).getLongValue("id");
    }

    /** A user's tap a second after the last one (the app's click listeners drop quicker repeats). */
    public static void click(View v) {
        idle(1100);
        TestEnv.tap(v);
    }

    /**
     * Runs the main looper for ms of its clock, the clock moving on a millisecond with each task: a
     * task that reposts itself until time passes (the pull-to-refresh header's scroll checker)
     * would keep Robolectric's idleFor at one instant for ever.
     */
    public static void idle(long ms) {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = android.os.SystemClock.uptimeMillis() + ms;
        while (true) {
            long now = android.os.SystemClock.uptimeMillis();
            Duration next = looper.getNextScheduledTaskTime();
            if (!next.isZero() && next.toMillis() <= now) {
                looper.runOneTask();
                org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            } else if (now >= end) {
                return;
            } else {
                long to = next.isZero() ? end : Math.min(end, next.toMillis());
                org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(1, to - now)));
            }
        }
    }

    /** TestEnv.await, idling as idle() does; for the screens with a pull-to-refresh header. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(10);
            Thread.sleep(10);
        }
    }

    /** The item view at an adapter position, scrolled into view on its screen and laid out there. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        TestEnv.waitOutRowClickGuard();
        list.scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        if (h == null) {
            throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount());
        }
        return h.itemView;
    }

    /** Waits for a toast (DMToastService) whose text contains part; returns it. */
    public static String awaitToast(String part) throws Exception {
        String[] seen = new String[1];
        await(() -> {
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                String txt = i.getStringExtra("txt");
                if (DMToastService.class.getName().equals(i.getComponent().getClassName()) && txt != null && txt.contains(part)) {
                    seen[0] = txt;
                }
            }
            return seen[0] != null;
        });
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return seen[0];
    }
}
