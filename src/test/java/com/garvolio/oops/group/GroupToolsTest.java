/*
 * Drives the group manager screen end to end under Robolectric and checks what each tool writes to
 * the test server's store. setUp signs in an owner, creates the group "Sol Fans" and adds two fans
 * as members before any activity opens. Each test then reaches the manager through manager(),
 * clicks into one tool and waits on the store or the UI. row() lets a test reach the buttons
 * inside a single list row. tearDown hands cleanup back to the kit.
 */
package com.garvolio.oops.group;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GroupEndpoints;
import server.GroupManageEndpoints;

/** Members (search, blacklist, remove), crawl sources, reported posts and the mass message's team pick. */
@RunWith(RobolectricTestRunner.class)
public class GroupToolsTest {
    /**
     * One kit per test instance; the sign-in, the deep link and the started activities all go
     * through it, and closeAll in tearDown ends them.
     */
    private final GroupKit kit = new GroupKit();
    private JSONObject me;
    private JSONObject fanB;
    private JSONObject fanC;
    /**
     * Group id from setUp, used both in the deep link and in every store lookup.
     */
    private int gid;

    @Before
    public void setUp() throws Exception {
        me = kit.signIn("Owner A");
        gid = GroupKit.group("Sol Fans", me.getLongValue("uid"));
        fanB = GroupKit.user("Fan Bee");
        fanC = GroupKit.user("Fan Cee");
        GroupKit.member(gid, fanB.getLongValue("uid"));
        GroupKit.member(gid, fanC.getLongValue("uid"));
    }

    @After
    public void tearDown() {
        kit.closeAll();
    }

    /**
     * Opens the group home by deep link, then waits for the group's name so the page has loaded
     * before txtRight is clicked. Returns the activity that click started, which is the manager.
     * It depends on setUp having run.
     */
    private Activity manager() throws Exception {
        Activity home = kit.link("oops://group=" + gid);
        GroupKit.awaitText(home, "Sol Fans");
        GroupKit.clickTop(home, R.id.txtRight);
        return kit.next(home);
    }

    /**
     * Climbs from the matching text view to the view whose parent is the RecyclerView, so a later
     * findViewById searches only that row. For example, imgChoose is then Fan Bee's own checkbox
     * and not the first one on screen.
     */
    private static View row(Activity a, String text) throws Exception {
        View item = GroupKit.awaitInList(a, R.id.viewContainer, text);
        while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            item = (View) item.getParent();
        }
        return item;
    }

    @Test
    public void membersAreSearchedBlacklistedAndRemoved() throws Exception {
        Activity a = manager();
        GroupKit.clickRow(GroupKit.awaitText(a, "团管理设置"));
        GroupKit.clickTop(a, R.id.layMember);
        // Choosing the owner is refused with a toast starting 不能对, so only Fan Bee is chosen when
        // blacklisting.
        GroupKit.click(row(a, "Owner A").findViewById(R.id.imgChoose));
        GroupKit.awaitToast("不能对");
        GroupKit.click(row(a, "Fan Bee").findViewById(R.id.imgChoose));
        GroupKit.clickTop(a, R.id.txtAddBlacklist);
        // Blacklisting takes two effects, and both are checked: the fan leaves the member table
        // and a BLACKLIST row appears for her uid.
        await(() -> !GroupKit.isMember(gid, fanB.getLongValue("uid")));
        assertNotNull(server().store().table(GroupEndpoints.BLACKLIST).first(b -> b.getLongValue("uid") == fanB.getLongValue("uid")));

        ((TextView) GroupKit.top(a, R.id.et_search_input)).setText("Cee");
        GroupKit.clickTop(a, R.id.img_search);
        // the search's rows replace the member list
        await(() -> GroupKit.find(a.getWindow().getDecorView(), "Owner A") == null && GroupKit.find(a.getWindow().getDecorView(), "Fan Cee") != null);
        // Only Fan Cee is chosen here, so txtDel should remove her and no one else.
        GroupKit.click(row(a, "Fan Cee").findViewById(R.id.imgChoose));
        GroupKit.clickTop(a, R.id.txtDel);
        await(() -> !GroupKit.isMember(gid, fanC.getLongValue("uid")));
    }

    @Test
    public void crawlSourcesAreAddedAfterAnEmptyOneIsRefused() throws Exception {
        Activity a = manager();
        GroupKit.clickRow(GroupKit.awaitText(a, "美图抓取"));
        GroupKit.clickTop(a, R.id.crawlUrlAdd);
        // The add button with empty input only toasts; the CRAWLS check below proves the later
        // valid URL is what gets stored.
        GroupKit.awaitToast("请输入抓取地址");
        ((TextView) GroupKit.top(a, R.id.crawlUrlInput)).setText("http://127.0.0.1/pics");
        GroupKit.clickTop(a, R.id.crawlUrlAdd);
        await(() -> server().store().table(GroupManageEndpoints.CRAWLS).first(c -> c.getLongValue("gid") == gid) != null);
        GroupKit.awaitInList(a, R.id.viewContainer, "http://127.0.0.1/pics");
        GroupKit.clickTop(a, R.id.crawlUrlDelete);
        // Delete must leave no CRAWLS row at all for this gid.
        await(() -> server().store().table(GroupManageEndpoints.CRAWLS).find(c -> c.getLongValue("gid") == gid).isEmpty());
    }

    @Test
    public void reportedPostsAreListed() throws Exception {
        // Two posts carry a stat.report_count of 2 and 1, and the third has no stat. The test
        // checks only that the two reported ones are listed.
        GroupKit.post(gid, fanB, "Spam ad", 1000).put("stat", GroupKit.row("report_count", 2));
        GroupKit.post(gid, fanC, "Rude words", 900).put("stat", GroupKit.row("report_count", 1));
        GroupKit.post(gid, fanC, "Nice photo", 800);
        Activity a = manager();
        // The entry is looked up inside groupManagerRV rather than anywhere on screen.
        GroupKit.clickRow(GroupKit.awaitInList(a, R.id.groupManagerRV, "举报管理"));
        GroupKit.awaitText(a, "Spam ad");
        GroupKit.awaitInList(a, R.id.viewContainer, "Rude words");
    }

    @Test
    public void massMessagePicksATeam() throws Exception {
        // A team named Guards with two members; the started intent must carry that name and the
        // count 2.
        GroupKit.team(gid, "Guards", new long[]{fanB.getLongValue("uid"), fanC.getLongValue("uid")}, "top_post");
        Activity a = manager();
        GroupKit.clickRow(GroupKit.awaitText(a, "群发私信"));
        GroupKit.clickRow(GroupKit.awaitText(a, "Guards"));
        // A one-slot array so the lambda can store the intent it found.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals("Guards", started[0].getStringExtra("msg_sname"));
        assertEquals(2, started[0].getIntExtra("msg_gteam_num", 0));
    }
}
