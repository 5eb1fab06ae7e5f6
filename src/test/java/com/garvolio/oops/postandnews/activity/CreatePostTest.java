package com.garvolio.oops.postandnews.activity;

import static org.robolectric.Shadows.shadowOf;
import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.postandnews.PostsFixture.awaitToast;
import static com.garvolio.oops.postandnews.PostsFixture.click;
import static com.garvolio.oops.postandnews.PostsFixture.idle;
import static com.garvolio.oops.postandnews.PostsFixture.postsOf;
import static com.garvolio.oops.postandnews.PostsFixture.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.postandnews.PostsFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GroupAlbumEndpoints;
import server.PostsEndpoints;
import server.StartEndpoints;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import org.robolectric.shadows.ShadowDialog;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import android.widget.Button;
import android.widget.ListView;
import android.widget.DatePicker;
import java.util.Calendar;
import android.app.Dialog;
import org.robolectric.RuntimeEnvironment;
import com.garvolio.oops.postandnews.CalendarStandIn;
import com.garvolio.oops.postandnews.fragment.CreatePostFragment;
import java.io.File;
import java.nio.file.Files;
import org.robolectric.Robolectric;
import android.content.ContentValues;

/** The composer, each way in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {
    /**
     * Each test gets a fresh signed-in plain member and group.
     */
    private final PostsFixture f = new PostsFixture();

    @Before
    public void setUp() throws Exception {
        f.signIn(false);
    }

    @After
    public void tearDown() {
        // Finishes every opened screen and clears queued toasts so the next test's awaitToast
        // doesn't see old ones.
        f.close();
    }

    private Activity composer(int way) throws Exception {
        // way picks the composer's mode; the tests below use 111 for text and photos, 112 video,
        // 113 music, 115 route and 116 vote.
        Activity screen = f.open(PostsFixture.intentOf(a -> AppNavigator.openCreatePostForGroup(a, way, f.gid())));
        // The layout can appear after creation, so the title field is waited for before anything
        // is typed.
        await(() -> screen.findViewById(R.id.edtPostTitle) != null);
        return screen;
    }

    /**
     * Sets the text directly rather than sending key events, so the screen sees only its text
     * watchers fire.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private JSONObject publish(Activity screen, String title) throws Exception {
        // The count is taken first so the wait can spot exactly one new row, which is then read at
        // index before.
        int before = postsOf(f.gid()).size();
        type(screen, R.id.edtPostTitle, title);
        click(screen.findViewById(R.id.rightText));
        await(() -> postsOf(f.gid()).size() == before + 1);
        // Waiting for finish as well makes sure the screen has handled the server's reply, not
        // just that the row exists.
        await(screen::isFinishing);
        return postsOf(f.gid()).get(before);
    }

    /** Adds a lucky floor through the floor dialog. */
    private static void addFloor(Activity screen, String floor) {
        // Taps the add-floor link and fills the first EditText in the newest dialog; an invalid
        // floor is rejected with a toast rather than an exception.
        click(screen.findViewById(R.id.txtAddFloor));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(floor);
        click(dialog.getActionButton(DialogAction.POSITIVE));
    }

    @Test
    public void aTextPostWithEmojiTopicPrefixAndLuckyFloorsGoesIntoTheGroup() throws Exception {
        JSONArray prefixes = new JSONArray();
        prefixes.add("[News]");
        // The prefix list lives on the group row, so it must be set before the composer loads the
        // group.
        server().store().table(StartEndpoints.GROUPS).get(f.gid()).put("prefixs", prefixes);
        Activity screen = composer(111);
        type(screen, R.id.edtPostContent, "hello \uD83D\uDE00 #Aurora# tour");
        // Sending with no title is refused with a toast and stores nothing.
        click(screen.findViewById(R.id.rightText));
        awaitToast("帖子标题不可为空");

        // Floor 5 is accepted and floor 1 is refused, so the stored luck_floor later holds only
        // "5", as a string.
        addFloor(screen, "5");
        addFloor(screen, "1");
        awaitToast("中奖楼层最低是2楼");

        // The leading space matters, because picking prefix 0 puts "[News]" in front and gives
        // "[News] tour day".
        type(screen, R.id.edtPostTitle, " tour day");
        click(screen.findViewById(R.id.iv_prefix_select));
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = views(menu.getWindow().getDecorView(), ListView.class).get(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        String title = ((TextView) screen.findViewById(R.id.edtPostTitle)).getText().toString();
        assertEquals("[News] tour day", title);

        JSONObject post = publish(screen, title);
        assertEquals("[News] tour day", post.getString("title"));
        assertEquals("hello \uD83D\uDE00 #Aurora# tour", post.getString("content"));
        assertEquals("[\"5\"]", post.getJSONArray("luck_floor").toJSONString());
        assertEquals(f.uid(), post.getLongValue("uid"));
    }

    @Test
    public void luckyFloorsStopAtThirty() throws Exception {
        Activity screen = composer(111);
        // Floors 2 to 32 make 31 attempts; the 31st gets the limit toast, and 30 are saved.
        for (int floor = 2; floor <= 32; floor++) {
            addFloor(screen, String.valueOf(floor));
        }
        awaitToast("最多只能添加30个中奖楼层");
        assertEquals(30, publish(screen, "Thirty lucky floors").getJSONArray("luck_floor").size());
    }

    @Test
    public void aVotePostNeedsTwoOptions() throws Exception {
        Activity screen = composer(116);
        // Gives the composer time to start the vote screen for a result, which f.answer then
        // opens.
        idle(400);
        f.answer(screen, vote -> {
            // The option fields are added after the screen appears, so the wait covers them too.
            await(() -> vote.findViewById(R.id.edt_vote_title) != null && !views(vote.findViewById(R.id.view_add_vote_items), EditText.class).isEmpty());
            type(vote, R.id.edt_vote_title, "Best song?");
            List<EditText> options = views(vote.findViewById(R.id.view_add_vote_items), EditText.class);
            options.get(0).setText("Song A");
            // The confirm control has no id to find it by, so it is picked out by its text.
            TextView confirm = views(vote.getWindow().getDecorView(), TextView.class).stream()
                    .filter(v -> "确定".contentEquals(v.getText())).findFirst().get();
            click(confirm);
            // One filled option is refused with a toast; filling the second lets confirm through.
            awaitToast("请至少添加两项选项");
            options.get(1).setText("Song B");
            click(confirm);
            // Confirm either finishes the screen or only sets the static mAddVoteSucceed flag, so
            // both are accepted and finish() is called so that answer's wait for isFinishing ends.
            await(() -> vote.isFinishing() || CreatePostFragment.postParam.mAddVoteSucceed);
            vote.finish();
        });
        JSONObject post = publish(screen, "Vote now");
        assertEquals(5, post.getIntValue("p_type"));
        assertEquals("Best song?", post.getJSONObject("vote").getString("vote_title"));
        assertEquals(2, post.getJSONObject("vote").getJSONArray("vote_items").size());
    }

    @Test
    public void aMusicPostCarriesTheTrackFoundBySearch() throws Exception {
        // Three tracks; the search for "moon" is expected to list at least two, and the second row
        // picked is expected to be Moonlight.
        for (String[] t : new String[][]{{"Moon River", "Audrey"}, {"Moonlight", "Kai"}, {"Sun", "Bo"}}) {
            JSONObject row = new JSONObject();
            row.put("title", t[0]);
            row.put("artist", t[1]);
            row.put("album_name", t[0] + " LP");
            row.put("picture", "");
            server().store().table(PostsEndpoints.TRACKS).insert(row);
        }
        Activity screen = composer(113);
        idle(400);
        f.answer(screen, music -> {
            await(() -> music.findViewById(R.id.edtSearch) != null);
            type(music, R.id.edtSearch, "moon");
            click(music.findViewById(R.id.btnSearch));
            RecyclerView list = (RecyclerView) music.findViewById(R.id.recyclerView);
            await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2 && list.getChildCount() >= 2);
            // clickItem waits out the row click guard before tapping.
            PostsFixture.clickItem(list.getChildAt(1));
            click(music.findViewById(R.id.confirm));
        });
        JSONObject post = publish(screen, "Listen");
        assertEquals(6, post.getIntValue("p_type"));
        assertEquals("Moonlight", post.getJSONObject("song").getString("song_name"));
    }

    @Test
    public void aPhotoPostUploadsItsPhotosFirst() throws Exception {
        Activity screen = composer(111);
        idle(300);
        click(screen.findViewById(R.id.photoAdd));
        // The picker is never opened; its result is handed back with two paths under
        // "pick_images".
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(PostsFixture.photo("red.jpg"));
        paths.add(PostsFixture.photo("blue.jpg"));
        picked.putStringArrayListExtra("pick_images", paths);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
        idle(100);
        // Counting uploads before publishing shows that publishing itself sent both photos.
        int uploads = server().store().table("uploads").size();
        JSONObject post = publish(screen, "Two photos");
        assertEquals(uploads + 2, server().store().table("uploads").size());
        assertEquals(2, post.getJSONArray("pic").size());
        // Stored picture entries are server URLs, not local paths, so the uploads came first.
        assertTrue(post.getJSONArray("pic").getString(0).startsWith(server().getBaseUrl()));
    }

    @Test
    public void aVideoPostCarriesAWebLinkAndARecordedMicroVideo() throws Exception {
        Activity screen = composer(112);
        idle(300);
        click(screen.findViewById(R.id.icNetVideo));
        f.answer(screen, web -> {
            await(() -> web.findViewById(R.id.edtVideoPath) != null);
            // The composer takes its title from the file name, so "live-show" is expected in
            // txtNetVideoTitle below.
            type(web, R.id.edtVideoPath, "http://video.example/clips/live-show.mp4");
            click(web.findViewById(R.id.confirm));
        });
        await(() -> "live-show".contentEquals(((TextView) screen.findViewById(R.id.txtNetVideoTitle)).getText()));
        JSONObject post = publish(screen, "Clips");
        assertEquals(7, post.getIntValue("p_type"));
        assertEquals("http://video.example/clips/live-show.mp4", post.getJSONObject("video").getString("video_url"));

        // the composer takes one video: a recorded micro video goes into the next post
        Activity micro = composer(112);
        idle(300);
        click(micro.findViewById(R.id.icMicroVideo));
        // The recorder screen isn't opened; its result carries the clip path, cover and an 8
        // second duration.
        Intent record = shadowOf(micro).getNextStartedActivityForResult().intent;
        Intent recorded = new Intent();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), "mp4 bytes".getBytes());
        recorded.putExtra("videoPath", clip.getAbsolutePath());
        recorded.putExtra("videoCoverPath", PostsFixture.photo("clip.jpg"));
        recorded.putExtra("duration", 8L);
        shadowOf(micro).receiveResult(record, Activity.RESULT_OK, recorded);
        idle(100);

        post = publish(micro, "Micro");
        String url = post.getJSONObject("s_video").getString("s_video_url");
        assertTrue(url, url.startsWith(server().getBaseUrl()));
        // Removing base URL plus "files/" gives the stored file key, and its bytes must be the
        // ones written to clip.mp4.
        assertEquals("mp4 bytes", new String(server().store().file(url.substring((server().getBaseUrl() + "files/").length())).bytes));
    }

    private static Button ok(Dialog picker) {
        // The picker's confirm Button is found by its "OK" text.
        return views(picker.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> "OK".contentEquals(b.getText())).findFirst().get();
    }

    @Test
    public void aRoutePostNeedsATimeToComeAndGoesIntoTheCalendar() throws Exception {
        Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_CALENDAR");
        // the phone set to a 24-hour clock, which the picker follows
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.System.TIME_12_24, "24");
        Activity screen = composer(115);
        idle(400);
        f.answer(screen, route -> {
            await(() -> route.findViewById(R.id.routeTitle) != null);
            type(route, R.id.routeTitle, "Airport meet");
            click(route.findViewById(R.id.mdt_start_time));
            Dialog picker = ShadowDialog.getLatestDialog();
            assertTrue(views(picker.getWindow().getDecorView(), android.widget.TimePicker.class).get(0).is24HourView());
            // Confirming the picker's default time is refused, so the date is moved to tomorrow
            // before confirming again.
            click(ok(picker));
            awaitToast("输入的时间不能小于当前时间");
            click(route.findViewById(R.id.mdt_start_time));
            picker = ShadowDialog.getLatestDialog();
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            views(picker.getWindow().getDecorView(), DatePicker.class).get(0)
                    .updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
            click(ok(picker));
            click(route.findViewById(R.id.routeType));
            MaterialDialog types = (MaterialDialog) ShadowDialog.getLatestDialog();
            RecyclerView typeList = views(types.getWindow().getDecorView(), RecyclerView.class).get(0);
            // The second route type row; the stored itinerary_type is checked against
            // route_type[1].
            click(typeList.getChildAt(1));
            click(types.getActionButton(DialogAction.POSITIVE));
            type(route, R.id.routePlace, "Terminal 2");
            click(route.findViewById(R.id.confirm));
            await(route::isFinishing);
        });
        // the composer shows the route once event 40001 has come through the bus's own thread
        await(() -> ((TextView) screen.findViewById(R.id.txtRouteTheme)).getText().toString().contains("Airport meet"));
        JSONObject post = publish(screen, "Meet us");
        assertEquals(4, post.getIntValue("p_type"));
        JSONObject it = post.getJSONObject("itinerary");
        assertEquals("Airport meet", it.getString("itinerary_title"));
        assertEquals("Terminal 2", it.getString("itinerary_location"));
        assertTrue(it.getLongValue("itinerary_time") > System.currentTimeMillis());
        assertEquals(screen.getResources().getStringArray(R.array.route_type)[1], it.getString("itinerary_type"));
        // The static table holds the event the route screen wrote; exactly one reminder goes with
        // it.
        ContentValues event = CalendarStandIn.TABLES.get("events").get(0);
        assertEquals("Terminal 2", event.getAsString("eventLocation"));
        assertEquals(1, CalendarStandIn.TABLES.get("reminders").size());
    }

    @Test
    public void aTopicPostGoesIntoTheGroupChosenForIt() throws Exception {
        JSONObject other = PostsFixture.addGroup("Second home " + f.uid());
        PostsFixture.join(other, f.uid(), false);
        // This entry point takes a topic instead of a group, so sending first asks which group to
        // post in.
        Activity screen = f.open(PostsFixture.intentOf(a -> AppNavigator.openCreateTopicPost(a, "Aurora")));
        await(() -> screen.findViewById(R.id.edtPostTitle) != null);
        type(screen, R.id.edtPostContent, "see you there");
        type(screen, R.id.edtPostTitle, "Topic post");
        click(screen.findViewById(R.id.rightText));
        RecyclerView groups = (RecyclerView) screen.findViewById(R.id.viewContainer);
        // Exactly two rows, the fixture's group and the second one, before the second is picked.
        await(() -> groups != null && groups.getChildCount() == 2);
        PostsFixture.clickItem(groups.getChildAt(1));
        click(screen.findViewById(R.id.confirm));
        await(() -> postsOf(other.getLongValue("gid")).size() == 1);
        JSONObject post = postsOf(other.getLongValue("gid")).get(0);
        // The topic is written into the content as #Aurora# ahead of the typed text, and the first
        // group gets nothing.
        assertEquals("#Aurora#see you there", post.getString("content"));
        assertEquals(0, postsOf(f.gid()).size());
    }

    @Test
    public void editModeLoadsThePostAndSavesTheChange() throws Exception {
        Activity first = composer(111);
        type(first, R.id.edtPostContent, "draft text");
        JSONObject post = publish(first, "Old title");
        // Opens the edit screen for the post publish returned, through the app's own navigation.
        Activity screen = f.open(PostsFixture.intentOf(a -> AppNavigator.openEditPost(a, post.getIntValue("pid"))));
        TextView title = (TextView) screen.findViewById(R.id.edtPostTitle);
        await(() -> "Old title".contentEquals(title.getText()));
        // the loaded text shows its spaces as no-break spaces
        assertEquals("draft text", ((TextView) screen.findViewById(R.id.edtPostContent)).getText().toString().replace('\u00a0', ' '));
        type(screen, R.id.edtPostContent, "final text");
        type(screen, R.id.edtPostTitle, "New title");
        click(screen.findViewById(R.id.rightText));
        // Waits on the row object publish returned, which changes in place as the server saves the
        // edit.
        await(() -> post.containsKey("modify_display_time"));
        assertEquals("New title", post.getString("title"));
        assertEquals("final text", post.getString("content"));
        assertEquals(3, post.getJSONObject("modify").getIntValue("type"));
        // Still one post: an edit updates the existing row instead of adding one.
        assertEquals(1, postsOf(f.gid()).size());
    }

    @Test
    public void anAlbumIsCreatedInTheGroup() throws Exception {
        Activity screen = f.open(PostsFixture.intentOf(a -> AppNavigator.openCreatePhotos(a, f.gid())));
        await(() -> screen.findViewById(R.id.txtCreatePhotos) != null);
        // Tapping create with no name is refused with a toast.
        click(screen.findViewById(R.id.txtCreatePhotos));
        awaitToast("相册名称不可为空");
        type(screen, R.id.PhotosName, "Tour 2026");
        type(screen, R.id.PhotosContent, "all the stops");
        click(screen.findViewById(R.id.txtCreatePhotos));
        // The album appears only as a row for this gid, and the screen finishes once it is made.
        await(() -> server().store().table(GroupAlbumEndpoints.ALBUMS).first(a -> a.getLongValue("gid") == f.gid()) != null);
        JSONObject album = server().store().table(GroupAlbumEndpoints.ALBUMS).first(a -> a.getLongValue("gid") == f.gid());
        assertEquals("Tour 2026", album.getString("title"));
        assertEquals("all the stops", album.getString("content"));
        await(screen::isFinishing);
    }
}
