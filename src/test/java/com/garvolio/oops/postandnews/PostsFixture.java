package com.garvolio.oops.postandnews;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.postandnews.pojo.CreatePostParam;
import com.garvolio.oops.postandnews.pojo.CreatePostResult;
import com.garvolio.oops.share.ShareDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import server.StartEndpoints;

/** What the posts part's tests share: a signed-in user with a group, screens opened by the app's own intents. */
public final class PostsFixture {
    public JSONObject user;
    public JSONObject group;
    /** Work on a screen. */
    public interface Act {
        void run(Activity screen) throws Exception;
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Signs a fresh user with coins in through the app's login calls, as a member (owner when asked) of a fresh group. */
    public PostsFixture signIn(boolean admin) throws Exception {
        user = TestEnv.signIn("Poster");
        user.put("gold_num", 100);
        group = addGroup("Group " + user.getString("mobile").substring(7));
        join(group, uid(), admin);
        return this;
    }

    public long uid() {
        return user.getLongValue("uid");
    }

    public int gid() {
        return group.getIntValue("gid");
    }

    public static JSONObject addGroup(String name) {
        JSONObject g = new JSONObject(true);
        g.put("group_name", name);
        g.put("group_logo", "");
        g.put("group_type", 0);
        return server().store().table(StartEndpoints.GROUPS).insert("gid", g);
    }

    public static void join(JSONObject group, long uid, boolean admin) {
        JSONObject m = new JSONObject(true);
        m.put("gid", group.getLongValue("gid"));
        m.put("uid", uid);
        m.put("user_level", 1);
        m.put("contribution", "0");
        server().store().table(StartEndpoints.MEMBERS).insert(m);
        if (admin) {
            group.put("admin_uid", uid);
        }
    }

    /** The intent the navigation call starts from a plain screen. */
    public static Intent intentOf(Consumer<Activity> navigation) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        navigation.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity of intent (closed by close()). */
    public <T extends Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        opened.add(c);
        c.create().start().postCreate(null).resume().visible();
        return c.get();
    }

    /** Opens the activity the given one started last. */
    public <T extends Activity> T openNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("nothing started from " + from);
        }
        return open(next);
    }

    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                ActivityController<?> c = opened.get(i);
                c.get().finish();
                c.pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
        opened.clear();
        // toasts not waited for stay queued as started services; later tests read that queue
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    /** A user's tap a second after the last (the app's listeners drop quicker repeats). */
    public static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TestEnv.tap(v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click on a list row. */
    public static void clickItem(View v) throws InterruptedException {
        TestEnv.waitOutRowClickGuard();
        click(v);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for a toast (DMToastService) whose text contains part. */
    public static String awaitToast(String part) throws Exception {
        return TestEnv.awaitToast(part);
    }

    /** A small JPEG in the app's cache, as the photo picker hands back its path. */
    public static String photo(String name) throws Exception {
        java.io.File out = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.getAbsolutePath();
    }

    /** The views of type under root, in layout order. */
    public static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(views(g.getChildAt(i), type));
            }
        }
        return out;
    }

    /** Opens what from started for a result, lets act work on it, and hands its result back to from. */
    public void answer(Activity from, Act act) throws Exception {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity picker = open(request);
        act.run(picker);
        await(picker::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(100);
    }

    /** A post made through the app's PostNewsApi into the fixture's group; returns its stored row. */
    public JSONObject post(String title, String content, String... luckyFloors) throws Exception {
        CreatePostParam param = new CreatePostParam();
        param.p_type = 1;
        param.luck_floor = new ArrayList<>(java.util.Arrays.asList(luckyFloors));
        return post(title, content, param);
    }

    /** A vote post (single choice, open for a day, as the composer sends its end in ms) with the given options. */
    public JSONObject vote(String title, String... options) throws Exception {
        CreatePostParam param = new CreatePostParam();
        param.p_type = 5;
        param.vote_title = title;
        param.vote_type = 0;
        param.vote_end_time = System.currentTimeMillis() + 24 * 3600_000L;
        param.vote_items = new ArrayList<>(java.util.Arrays.asList(options));
        return post(title, "", param);
    }

    private JSONObject post(String title, String content, CreatePostParam param) throws Exception {
        param.gid = gid();
        param.title = title;
        param.content = content;
        int[] pid = new int[1];
        PostNewsApi.createPost(param, new JsonHttpHandler<CreatePostResult>() {
            @Override
            public void onOk(CreatePostResult r) {
                pid[0] = r.pid;
            }
        });
        await(() -> pid[0] > 0);
        return server().store().table(StartEndpoints.POSTS).get(pid[0]);
    }

    /** Picks the action of type in the ShareDialog the screen shows (its action row). */
    public static void shareAction(Activity screen, int type) throws Exception {
        ShareDialog[] dialog = new ShareDialog[1];
        await(() -> {
            android.app.Fragment fr = screen.getFragmentManager().findFragmentByTag("ShareDialog");
            dialog[0] = fr != null && fr.isAdded() && fr.getView() != null ? (ShareDialog) fr : null;
            return dialog[0] != null;
        });
        RecyclerView actions = (RecyclerView) dialog[0].getView().findViewById(com.garvolio.oops.R.id.recAction);
        View[] hit = new View[1];
        await(() -> {
            for (int i = 0; actions.getAdapter() != null && i < actions.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder h = actions.findViewHolderForAdapterPosition(i);
                if (h != null && menuType(h) == type) {
                    hit[0] = h.itemView;
                }
            }
            return hit[0] != null;
        });
        clickItem(hit[0]);
        await(() -> !dialog[0].isAdded());
    }

    private static int menuType(Object holder) {
        try {
            java.lang.reflect.Field f = holder.getClass().getDeclaredField("menuItem");
            f.setAccessible(true);
            Object item = f.get(holder);
            java.lang.reflect.Field t = item.getClass().getDeclaredField("type");
            t.setAccessible(true);
            return t.getInt(item);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    /** The texts of the TextViews with id under root. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (TextView v : views(root, TextView.class)) {
            if (v.getId() == id) {
                out.add(v.getText().toString());
            }
        }
        return out;
    }

    public static List<JSONObject> postsOf(long gid) {
        return server().store().table(StartEndpoints.POSTS).find(p -> p.getLongValue("gid") == gid);
    }
}
