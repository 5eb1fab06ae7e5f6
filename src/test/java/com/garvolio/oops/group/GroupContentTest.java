/*
 * Seeds a group owned by the signed-in fan with posts that carry itineraries, videos or plain
 * text, with their dates setting their order. Each test opens the group home by link and starts
 * one toolbar page from it. The itinerary page is checked on both of its tabs, the video page for
 * its posts' titles, and the search for its empty-keyword toast and its result count.
 */
package com.garvolio.oops.group;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Itineraries, videos and the in-group search, reached through the post list's toolbar row. */
@RunWith(RobolectricTestRunner.class)
public class GroupContentTest {
    private final GroupKit kit = new GroupKit();
    private JSONObject me;
    private int gid;

    @Before
    public void setUp() throws Exception {
        me = kit.signIn("Fan A");
        gid = GroupKit.group("Stage Crew", me.getLongValue("uid"));
        // Itinerary times are Unix seconds relative to now: 40 days ahead, 2 days ahead and 30
        // days back. This gives two coming entries and one past entry whenever the test runs.
        long now = System.currentTimeMillis() / 1000;
        itinerary("Summer concert", now + 86400 * 40, 3000);
        itinerary("Radio show", now + 86400 * 2, 2900);
        itinerary("Spring fan meeting", now - 86400 * 30, 2800);
        // Two posts carry a video and one plain post is added, so the video page should list only
        // the first two.
        GroupKit.post(gid, me, "Live clip", 2700).put("video", GroupKit.row("video_id", 1, "videoTitle", "Encore clip", "video_pic", "", "video_url", "http://127.0.0.1/v.mp4"));
        GroupKit.post(gid, me, "Dance cover", 2600).put("video", GroupKit.row("video_id", 2, "videoTitle", "Dance cover", "video_pic", "", "video_url", "http://127.0.0.1/d.mp4"));
        GroupKit.post(gid, me, "Concert review", 2500);
    }

    /**
     * itinerary_date is the first ten characters of the instant's ISO form, taken in UTC; for
     * epoch second 0, "1970-01-01T00:00:00Z" becomes "1970-01-01".
     */
    private void itinerary(String title, long time, long date) {
        GroupKit.post(gid, me, title, date).put("itinerary", GroupKit.row("itinerary_title", title, "itinerary_time", time,
                "itinerary_date", java.time.Instant.ofEpochSecond(time).toString().substring(0, 10), "itinerary_minute", "19:30",
                "itinerary_location", "Hall A", "itinerary_type", "concert"));
    }

    @After
    public void tearDown() {
        kit.closeAll();
    }

    private Activity fromToolbar(int id) throws Exception {
        Activity home = kit.link("oops://group=" + gid);
        // Waits for the toolbar row's label before clicking one of its buttons.
        GroupKit.awaitText(home, "相册");
        GroupKit.click(home.findViewById(id));
        return kit.next(home);
    }

    @Test
    public void itinerariesListTheComingAndThePastOnes() throws Exception {
        Activity routes = fromToolbar(R.id.toolBarRoute);
        GroupKit.awaitText(routes, "主题：Radio show");
        GroupKit.awaitText(routes, "主题：Summer concert");
        ((ViewPager) routes.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        GroupKit.awaitText(routes, "主题：Spring fan meeting");
    }

    @Test
    public void videosListTheGroupsVideoPosts() throws Exception {
        Activity videos = fromToolbar(R.id.toolBarVideo);
        GroupKit.awaitText(videos, "Live clip");
        GroupKit.awaitText(videos, "Dance cover");
    }

    @Test
    public void searchInTheGroupFindsPostsAndRefusesAnEmptyKeyword() throws Exception {
        Activity search = fromToolbar(R.id.toolBarSearch);
        GroupKit.click(search.findViewById(R.id.btnSearch));
        // An empty keyword must be refused with a toast before any search runs.
        GroupKit.awaitToast("请输入搜索内容");
        ((TextView) search.findViewById(R.id.edtSearch)).setText("concert");
        GroupKit.click(search.findViewById(R.id.btnSearch));
        // The header must report two matches for the keyword among the seeded posts.
        GroupKit.awaitText(search, "与\"concert\"相关的结果有2个");
        GroupKit.awaitInList(search, R.id.viewContainer, "Concert review");
    }
}
