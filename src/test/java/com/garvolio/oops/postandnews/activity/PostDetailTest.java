/*
 * Robolectric tests that drive a post's detail screen against the in-process test server and check
 * both the screen and the server's stored rows. Each test signs in through the shared PostsFixture
 * and creates a post or vote on the server. It opens the detail screen through
 * AppNavigator.openPostDetail, acts by tapping views, then waits with await until a server table
 * or the post JSON's stat fields reflect the action. Several tests close the fixture and call
 * detail() again, so the new screen loads what the earlier screen wrote.
 */
package com.garvolio.oops.postandnews.activity;

import static org.robolectric.Shadows.shadowOf;
import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.postandnews.PostsFixture.awaitToast;
import static com.garvolio.oops.postandnews.PostsFixture.click;
import static com.garvolio.oops.postandnews.PostsFixture.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.postandnews.PostsFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.PostsEndpoints;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import org.robolectric.shadows.ShadowDialog;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import java.util.ArrayList;

/** A post's detail screen: floors, comments, like, coins, admin actions. */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so the whole post and its floors are laid out at once
@org.robolectric.annotation.Config(qualifiers = "w360dp-h4000dp")
public class PostDetailTest {
    /**
     * Gives each test the signed-in user (f.user, f.uid()), the group id f.gid() that posts are
     * opened under, and the screens opened through it. Tests also call f.close() midway, just
     * before reopening the same post.
     */
    private final PostsFixture f = new PostsFixture();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with a signed-in user.
        f.signIn(true);
    }

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * Builds the intent by running openPostDetail inside a lambda that gets the launching
     * activity. It then waits until the list has an adapter and at least one laid-out child, so
     * callers never query an empty list.
     */
    private Activity detail(JSONObject post) throws Exception {
        Activity screen = f.open(PostsFixture.intentOf(a -> AppNavigator.openPostDetail(a, f.gid(), post.getIntValue("pid"), 0)));
        await(() -> list(screen).getAdapter() != null && list(screen).getChildCount() > 0);
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.viewContainer);
    }

    /** The floor numbers the list shows, top to bottom. */
    private static List<String> floors(Activity screen) {
        // Collects txtFloor texts from the list's TextViews in the order views() walks them.
        // Because the configured screen is 4000dp tall, every floor is laid out, not just the
        // first few.
        List<String> out = new ArrayList<>();
        for (View v : views(list(screen), TextView.class)) {
            if (v.getId() == R.id.txtFloor) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * The cleared input and the re-enabled send button mark the end of one send, so the next
     * comment cannot overlap it. Callers still await the stored floor row on the server.
     */
    private static void comment(Activity screen, String text) throws Exception {
        TextView input = (TextView) screen.findViewById(R.id.edtGen);
        input.setText(text);
        click(screen.findViewById(R.id.btnGen));
        await(() -> input.getText().length() == 0 && screen.findViewById(R.id.btnGen).isEnabled());
    }

    /** Taps the input and the soft keyboard comes up: the window shrinks, and the input bar offers photos and emoji. */
    private static void keyboard(Activity screen) {
        // Halving the decor view's height and re-running measure, layout and the global-layout
        // listeners makes the window look shrunk by a keyboard. For example, a 4000-unit-tall
        // decor view is laid out at 2000. The idle then lets any posted work from those listeners
        // run.
        click(screen.findViewById(R.id.edtGen));
        View decor = screen.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight() / 2;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        PostsFixture.idle(200);
    }

    /**
     * Reads the server's FLOORS table directly, keeping the rows whose pid matches this post, in
     * the order the table returns them.
     */
    private List<JSONObject> floorRows(JSONObject post) {
        return server().store().table(PostsEndpoints.FLOORS).find(x -> x.getLongValue("pid") == post.getLongValue("pid"));
    }

    @Test
    public void commentsMakeFloorsShownInBothOrdersAndFillTheLuckyFloor() throws Exception {
        // The test passes "3" as the third argument and expects the lucky-floor entry at floor 3.
        JSONObject post = f.post("Floors", "who is first?", "3");
        Activity screen = detail(post);
        comment(screen, "first!");
        // Waiting for each floor row before the next comment keeps the three sends strictly in
        // order.
        await(() -> floorRows(post).size() == 1);
        comment(screen, "second");
        await(() -> floorRows(post).size() == 2);
        comment(screen, "third");
        // The post JSON is read again here after the server has changed it; luck_floor_user fills
        // only once the third floor exists.
        await(() -> floorRows(post).size() == 3 && !post.getJSONArray("luck_floor_user").isEmpty());
        assertEquals(3, post.getJSONArray("luck_floor_user").getJSONObject(0).getIntValue("floor"));
        // Closing and reopening loads all three floors fresh from the server.
        f.close();

        Activity again = detail(post);
        await(() -> floors(again).size() == 3);
        List<String> first = floors(again);
        // txtSort is looked up among the list's own TextViews, because the sort control sits
        // inside the list.
        TextView sort = views(list(again), TextView.class).stream().filter(v -> v.getId() == R.id.txtSort).findFirst().get();
        click(sort);
        // Waiting for the count alone is not enough, because the old rows are still three; the
        // list must also have reordered.
        await(() -> floors(again).size() == 3 && !floors(again).equals(first));
        List<String> second = floors(again);
        // Reversing the second order must give back the first. For example, 1,2,3 before the tap
        // must read 3,2,1 after it.
        java.util.Collections.reverse(second);
        assertEquals(first, second);
    }

    @Test
    public void aRecreatedScreenShowsThePostAgain() throws Exception {
        JSONObject post = f.post("Again", "still here", "3");
        // setup() takes the activity through create, start and resume before recreate() rebuilds
        // it as a configuration change would.
        org.robolectric.android.controller.ActivityController<PostAndNewsDetailActivity> c = org.robolectric.Robolectric.buildActivity(PostAndNewsDetailActivity.class,
                PostsFixture.intentOf(a -> AppNavigator.openPostDetail(a, f.gid(), post.getIntValue("pid"), 0))).setup();
        c.recreate();
        PostsFixture.idle(500);
        // findFirst().get() throws if no detail fragment survived recreation. The fragment must
        // also not be left hidden.
        assertFalse(c.get().getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof com.garvolio.oops.postandnews.fragment.PostAndNewsDetailFragment).findFirst().get().isHidden());
        c.pause().stop().destroy();
    }

    @Test
    public void likeAndCoinsShowInTheRewardRecordsAndLuckyUsersToo() throws Exception {
        JSONObject post = f.post("Rich", "coins welcome", "2");
        Activity screen = detail(post);
        click(screen.findViewById(R.id.layGroupLike));
        // The stat object lives on the shared post JSON, which the server updates when the like
        // arrives.
        await(() -> post.getJSONObject("stat").getIntValue("praise") == 1);
        // liked once, the like can't be tapped again
        await(() -> !screen.findViewById(R.id.layGroupLike).isEnabled());
        assertEquals(1, post.getJSONObject("stat").getIntValue("praise"));

        click(screen.findViewById(R.id.layMoney));
        MaterialDialog coins = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirms the coin dialog with whatever amount it offers; the amount is read back from
        // the stat below.
        click(coins.getActionButton(DialogAction.POSITIVE));
        await(() -> post.getJSONObject("stat").getIntValue("reward") > 0);
        int given = post.getJSONObject("stat").getIntValue("reward");
        // The reward row stored for this post and this user must hold the same amount as the
        // post's reward total.
        assertEquals(given, server().store().table(PostsEndpoints.REWARDS).first(r -> r.getLongValue("pid") == post.getLongValue("pid") && r.getLongValue("uid") == f.uid()).getIntValue("money"));

        f.close();
        Activity lucky = detail(post);
        // A comment from this user on the reopened screen puts them among the lucky users that the
        // next screen lists.
        comment(lucky, "me first");
        f.close();
        Activity again = detail(post);
        View root = again.getWindow().getDecorView();
        click(again.findViewById(R.id.lay_show_luck_users));
        // The lucky-users page must list the signed-in user's nick.
        await(() -> PostsFixture.texts(root, R.id.txtName).stream().filter(t -> t.contains(f.user.getString("nick"))).count() >= 1);
        // Back closes the lucky-users page before the reward records are opened from the same
        // screen.
        again.onBackPressed();
        PostsFixture.idle(500);
        click(again.findViewById(R.id.imgGoMoneyUser));
        // isShown() rules out a matching text that is still laid out but hidden.
        await(() -> views(root, TextView.class).stream().anyMatch(t -> t.getText().toString().contains(String.valueOf(given)) && t.isShown()));
    }

    @Test
    public void anAdminPinsMarksGoodAndDeletes() throws Exception {
        JSONObject post = f.post("Admin", "to be handled");
        Activity screen = detail(post);
        // Each admin action is picked from a freshly opened menu; the awaited result after each
        // pick shows what that index does.
        click(screen.findViewById(R.id.txtRight));
        PostsFixture.shareAction(screen, 10);
        await(() -> post.getJSONObject("stat").getIntValue("is_top") == 1);
        awaitToast("帖子置顶成功");
        click(screen.findViewById(R.id.txtRight));
        PostsFixture.shareAction(screen, 14);
        await(() -> post.getJSONObject("stat").getIntValue("good") == 1);
        awaitToast("帖子加精成功");
        click(screen.findViewById(R.id.txtRight));
        PostsFixture.shareAction(screen, 7);
        await(() -> server().store().table(server.StartEndpoints.POSTS).get(post.getLongValue("pid")) == null);
        // After deletion the detail screen finishes itself.
        await(screen::isFinishing);
    }

    @Test
    public void aReportNeedsTheShownCaptcha() throws Exception {
        JSONObject post = f.post("Spam?", "buy now");
        Activity screen = detail(post);
        click(screen.findViewById(R.id.txtRight));
        PostsFixture.shareAction(screen, 9);
        // The report action starts a separate activity, which openNext builds and returns.
        Activity report = f.openNext(screen);
        View root = report.getWindow().getDecorView();
        await(() -> report.findViewById(R.id.btnReport) != null && report.findViewById(R.id.txtCaptcha) != null);
        View ads = views(root, TextView.class).stream().filter(t -> "广告".contentEquals(t.getText())).findFirst().get();
        // The reason's label is a TextView inside the tappable row, so its parent gets the click.
        click((View) ads.getParent());
        TextView input = (TextView) report.findViewById(R.id.etCaptcha);
        String shown = ((TextView) report.findViewById(R.id.txtCaptcha)).getText().toString();
        // The wrong code is chosen to differ from the shown one: "1111" if "0000" is shown,
        // otherwise "0000". This guarantees the mismatch toast.
        input.setText(shown.equals("0000") ? "1111" : "0000");
        click(report.findViewById(R.id.btnReport));
        awaitToast("验证码不正确");
        input.setText(shown);
        click(report.findViewById(R.id.btnReport));
        await(() -> server().store().table(PostsEndpoints.REPORTS).first(r -> r.getLongValue("pid") == post.getLongValue("pid")) != null);
        // The stored reason number is the one the "广告" row sends.
        assertEquals(3, server().store().table(PostsEndpoints.REPORTS).first(r -> r.getLongValue("pid") == post.getLongValue("pid")).getIntValue("reason"));
        awaitToast("举报成功");
    }

    @Test
    public void aVoteIsCastFromThePost() throws Exception {
        JSONObject post = f.vote("Encore song?", "Stars", "Rain", "Home");
        long voteId = post.getJSONObject("vote").getLongValue("vote_id");
        Activity screen = detail(post);
        click(screen.findViewById(R.id.voteLayout));
        // The vote page is ready only when the submit button exists and all three options are
        // listed.
        await(() -> screen.findViewById(R.id.txt_submit) != null && PostsFixture.texts(screen.getWindow().getDecorView(), R.id.txt_item_name).size() == 3);
        TextView submit = (TextView) screen.findViewById(R.id.txt_submit);
        await(() -> submit.isEnabled() && "提交".contentEquals(submit.getText()));
        click(submit);
        // Submitting with nothing selected is refused with a toast and stores no ballot.
        awaitToast("请至少选择一项");
        TextView rain = views(screen.getWindow().getDecorView(), TextView.class).stream().filter(t -> t.getId() == R.id.txt_item_name && t.getText().toString().contains("Rain")).findFirst().get();
        View row = rain;
        // Walks up from the option's text to the view directly under the RecyclerView, the row
        // that clickItem expects.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        PostsFixture.clickItem(row);
        click(submit);
        await(() -> server().store().table(PostsEndpoints.BALLOTS).first(b -> b.getLongValue("vote_id") == voteId) != null);
        // "Rain" is the second option given to f.vote, and its ballot is stored with item_id 2.
        assertEquals(2, server().store().table(PostsEndpoints.BALLOTS).first(b -> b.getLongValue("vote_id") == voteId).getIntValue("item_id"));
        // After voting, a support count is shown for each of the three options.
        await(() -> PostsFixture.texts(screen.getWindow().getDecorView(), R.id.txt_support_item_num).size() == 3);
    }

    /** The last view with id (a page added over another holds the same ids). */
    private static <V extends View> V last(Activity screen, int id, Class<V> type) {
        // Throws IndexOutOfBoundsException when no view has the id, so callers must wait for the
        // view first.
        List<V> all = new ArrayList<>();
        for (V v : views(screen.getWindow().getDecorView(), type)) {
            if (v.getId() == id) {
                all.add(v);
            }
        }
        return all.get(all.size() - 1);
    }

    @Test
    public void aFloorsReplyThreadTakesReplies() throws Exception {
        JSONObject post = f.post("Thread", "talk here");
        Activity screen = detail(post);
        comment(screen, "floor text");
        f.close();
        Activity again = detail(post);
        await(() -> floors(again).size() == 1);
        View floorRow = views(list(again), TextView.class).stream().filter(t -> t.getId() == R.id.txtFloor).findFirst().get();
        // Climbs to the list's direct child, the floor's whole row, so the tap lands on the row
        // item.
        while (floorRow.getParent() != list(again)) {
            floorRow = (View) floorRow.getParent();
        }
        PostsFixture.clickItem(floorRow);
        // A second edtGen appears when the reply page opens over the detail screen; from here on,
        // last() reaches that page's views.
        await(() -> views(again.getWindow().getDecorView(), TextView.class).stream().filter(t -> t.getId() == R.id.edtGen).count() == 2);
        TextView input = last(again, R.id.edtGen, TextView.class);
        click(last(again, R.id.btnGen, TextView.class));
        // An empty reply is refused with a toast and stores nothing.
        awaitToast("跟跟帖内容不能为空");
        long fid = floorRows(post).get(0).getLongValue("fid");
        for (String text : new String[]{"reply one", "reply two"}) {
            input.setText(text);
            click(last(again, R.id.btnGen, TextView.class));
            // Same completion signal as comment(), but on the reply page's input and button.
            await(() -> input.getText().length() == 0 && last(again, R.id.btnGen, TextView.class).isEnabled());
        }
        List<JSONObject> replies = server().store().table(PostsEndpoints.REPLIES).find(r -> r.getLongValue("fid") == fid);
        assertEquals(2, replies.size());
        // Replies come back in stored order, so the second one is the later send and must carry
        // the signed-in user's id.
        assertEquals("reply two", replies.get(1).getString("content"));
        assertEquals(f.uid(), replies.get(1).getLongValue("create_id"));
    }

    @Test
    public void aCommentWithPhotosUploadsThemFirst() throws Exception {
        JSONObject post = f.post("Pics", "show me");
        Activity screen = detail(post);
        // The photo button is offered only once the keyboard-sized window is laid out.
        keyboard(screen);
        click(screen.findViewById(R.id.addPhoto));
        await(() -> views(screen.getWindow().getDecorView(), View.class).stream().filter(v -> v.getId() == R.id.addPhoto).count() == 2);
        // The tap reveals a second addPhoto view, and the last one is tapped.
        click(last(screen, R.id.addPhoto, View.class));
        await(() -> screen.findViewById(R.id.add) != null);
        click(screen.findViewById(R.id.add));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(PostsFixture.photo("c1.jpg"));
        paths.add(PostsFixture.photo("c2.jpg"));
        Intent picked = new Intent();
        picked.putStringArrayListExtra("pick_images", paths);
        picked.putExtra("need_compress", false);
        // Answers the picker with two local files and need_compress set to false.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
        PostsFixture.idle(200);
        ((TextView) screen.findViewById(R.id.edtGen)).setText("two shots");
        click(screen.findViewById(R.id.btnGen));
        await(() -> floorRows(post).size() == 1);
        assertEquals(2, floorRows(post).get(0).getJSONArray("pic").size());
        // A picture URL on the server's base URL shows the photos were uploaded before the floor
        // was stored.
        assertTrue(floorRows(post).get(0).getJSONArray("pic").getString(0).startsWith(server().getBaseUrl()));
    }
}
