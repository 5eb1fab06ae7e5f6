/*
 * Seeds the test server with stars, groups, members, fund, hits, a tipping user and posts. It then
 * opens each ranklist through its app link and waits for the seeded entry that should appear on
 * it. Unique names keep entries from earlier runs from matching. The hot-group list is also opened
 * from a RanklistTab, the star list is switched to another tab, and the 24-hour hot list is
 * switched to a wider range from its title popup.
 */
package com.garvolio.oops.plaza;

import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.plaza.activity.RanklistSetActivity;
import com.garvolio.oops.plaza.pojo.RanklistTab;

import com.garvolio.oops.discover.DiscoverKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DiscoverEndpoints;
import server.StartEndpoints;
import server.Store;

/** Ranklists of each type with their tabs and the day/week/month choice; hot posts. */
@RunWith(RobolectricTestRunner.class)
public class RanklistTest extends DiscoverKit {
    /**
     * The activity every link is opened from; each test sets it before calling openLink.
     */
    private Activity from;

    /**
     * Opens the link from `from` and returns the activity it started.
     */
    private Activity openLink(String link) throws Exception {
        AppNavigator.openUri(from, link);
        return openNext(from);
    }

    /**
     * Inserts a group row keyed by gid and returns the new gid.
     */
    private static long group(Store store, Object... kv) {
        return store.table(StartEndpoints.GROUPS).insert("gid", row(kv)).getLongValue("gid");
    }

    @Test
    public void eachRanklistShowsItsOrder() throws Exception {
        TestEnv.start();
        Store store = server().store();
        long now = System.currentTimeMillis() / 1000;
        String east = unique("East"), west = unique("West");
        // Very large hot, fund and tip values push the seeded entries ahead of others, and eastId
        // ties the crowd, today and last-week groups to this star; West, in another region, shows
        // on the star list after switching to tab index 3.
        long eastId = store.table(StartEndpoints.STARS).insert("star_id", row("name", east, "hot", 900000000, "region", 1)).getLongValue("star_id");
        store.table(StartEndpoints.STARS).insert("star_id", row("name", west, "hot", 800000000, "region", 3));
        String crowd = unique("Crowd"), rich = unique("Rich"), today = unique("Today"), lastWeek = unique("Last week");
        long crowdId = group(store, "group_name", crowd, "star_id", eastId);
        // Nine members give the crowd group the entry the hot-group list is awaited for.
        for (int i = 0; i < 9; i++) {
            store.table(StartEndpoints.MEMBERS).insert(row("gid", crowdId, "uid", 900000 + i));
        }
        group(store, "group_name", rich, "group_fund", 900000000);
        long todayId = group(store, "group_name", today, "star_id", eastId);
        long weekId = group(store, "group_name", lastWeek, "star_id", eastId);
        // Fifty hits each: today's group at one minute ago and the last-week group at three days
        // ago (3 * 86400 seconds), so only the first falls within 24 hours.
        for (int i = 0; i < 50; i++) {
            store.table(DiscoverEndpoints.GROUP_HITS).insert(row("gid", todayId, "time", now - 60));
            store.table(DiscoverEndpoints.GROUP_HITS).insert(row("gid", weekId, "time", now - 3 * 86400));
        }
        String tipper = unique("Tipper");
        // The user is added with a prefixed random mobile and given a large tip total, which the
        // user ranklist is expected to show.
        JSONObject user = StartEndpoints.addUser(server(), "135" + System.nanoTime() % 100000000L, "x", tipper);
        user.put("tip_total", 900000000);
        String newest = unique("Newest");
        group(store, "group_name", newest);
        from = open(Host.class, null);

        // The hot-group screen is expected to show this row's title.
        store.table(DiscoverEndpoints.RANKLISTS).insert(row("path", "api/fans/ranklist/group/hot", "title", "Hot groups"));
        Activity hotGroups = openLink("oops://ranking=hotgroup");
        awaitText(hotGroups, crowd);
        awaitText(hotGroups, "Hot groups");
        awaitText(openLink("oops://ranking=newgroup"), newest);
        // the hot-group list opened by a tab of its type, as the activity accepts it
        from.startActivity(new Intent(from, RanklistSetActivity.class).putExtra("ranklist_tab", new RanklistTab("Hot groups", 6, null)));
        awaitText(openNext(from), crowd);
        awaitText(openLink("oops://ranking=fund"), rich);
        awaitText(openLink("oops://ranking=user"), tipper);

        Activity stars = openLink("oops://ranking=star");
        awaitText(stars, east);
        ViewPager tabs = stars.findViewById(R.id.viewPager);
        tabs.setCurrentItem(3, false);
        awaitText(stars, west);

        Activity hot = openLink("oops://ranking=24hour");
        awaitText(hot, today);
        // Before the range changes, the last-week group must be absent, which shows the 24-hour
        // filter is applied.
        assertNull(text(hot.getWindow().getDecorView(), lastWeek));
        click(hot.findViewById(R.id.titleLayout));
        ListView sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_list);
        // Item 1 of the popup's list picks a wider range, after which the last-week group appears.
        sorts.performItemClick(sorts, 1, 1);
        awaitText(hot, lastWeek);
    }

    @Test
    public void hotPostsByTheirHeat() throws Exception {
        TestEnv.start();
        Store store = server().store();
        String warm = unique("Warm post"), hottest = unique("Hottest post");
        store.table(StartEndpoints.POSTS).insert(row("uid", 1, "gid", 1, "title", warm, "content", "w", "hot", 5));
        store.table(StartEndpoints.POSTS).insert(row("uid", 1, "gid", 1, "title", hottest, "content", "h", "hot", 900000000));
        from = open(Host.class, null);
        Activity posts = openLink("oops://hotpost=1");
        awaitText(posts, hottest);
        awaitText(posts, warm);
    }
}
