/*
 * Checks LinkRouter.route against a table of links. Each row gives the link, the expected activity
 * class relative to P, an extra key and a substring that extra must contain. Host is a bare
 * BaseActivity, and Robolectric records each activity it starts, which getNextStartedActivity
 * reads back. The other tests check that percent-escaped values arrive decoded and that an unknown
 * type throws UnsupportedLinkException without starting anything.
 */
package com.garvolio.oops.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.util.CryptoUtil.SubstitutionCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Deep links oops://TYPE=VALUE&k=v, routed as FansMainActivity routes its launch intent. */
@RunWith(RobolectricTestRunner.class)
public class LinkRouterTest {
    /** The screen a link is routed from (FansMainActivity is one such BaseActivity). */
    public static class Host extends BaseActivity {
    }

    /**
     * Package prefix, joined both to row[1] and to fragment class names.
     */
    private static final String P = "com.garvolio.oops.";

    @Test
    public void eachLinkTypeOpensItsScreen() throws Exception {
        // The invite code is built with the app's own cipher; the test only needs the router to
        // pass it into group_invite_code.
        String join = SubstitutionCipher.encode("5") + "G" + SubstitutionCipher.encode("9");
        String[][] table = {
                {"http://127.0.0.1/page", "web.FansWebActivity", "url", "http://127.0.0.1/page"},
                {"oops://web=http://127.0.0.1/w", "web.FansWebActivity", "url", "http://127.0.0.1/w"},
                {"oops://group=5", "group.activity.GroupActivity", "group_id", "5"},
                {"oops://post=3&gid=5", "postandnews.activity.PostAndNewsDetailActivity", "post_id", "3"},
                {"oops://act=7", "web.FansWebActivity", "url", "act-actdetails?aid=7&"},
                {"oops://join=" + join, "group.activity.GroupActivity", "group_invite_code", join},
                {"oops://userinfo=9", "mine.activity.MineStudioActivity", "uid", "9"},
                {"oops://search=idol%20x", "search.SearchResultActivity", "search_keyword", "idol x"},
                {"oops://searchstar=4&name=Bo", "search.SearchResultActivity", "STAR_NAME", "Bo"},
                {"oops://room=1", "livehall.LiveActivity", null, null},
                {"oops://poster=1", "poster.activity.ExhibitPosterActivity", "default_selected_tab", "0"},
                {"oops://support=3", "raisefund.RaiseFundDetailActivity", "raise_fund_rid", "3"},
                {"oops://scanlogin=qr1", "barcode.ScanLoginConfirmActivity", "qrcode", "qr1"},
                {"oops://ranking=fund", "plaza.activity.RanklistSetActivity", "ranklist_type", "2"},
                {"oops://hotpost=1", "common.CommonSwipeActivity", "FRAGMENT_REQUEST", P + "plaza.fragment.HotPostFragment"},
                {"oops://actindex=1", "common.CommonSwipeActivity", "FRAGMENT_REQUEST", P + "welfare.fragment.WelfareFragment"},
                {"oops://duiba=http%3A%2F%2F127.0.0.1%2Fd", "credit.CreditActivity", "url", "http://127.0.0.1/d?uid="},
                {"oops://hottopic=1", "topic.activity.HotTopicActivity", null, null},
                {"oops://topickey=k1", "topic.activity.TopicDetailActivity", "topic_name", "k1"},
                {"oops://groupgoods=2", "web.FansWebActivity", "url", "act-groupgoods?id=2"},
                {"oops://albums=a1&group=5", "group.activity.GroupPhotoBrowserActivity", "albums_id", "a1"},
                {"oops://starinfo=4", "search.SearchResultActivity", "STAR_ID", "4"},
        };
        // The table must have as many rows as LinkType has constants, so a new type without a row
        // fails here.
        assertEquals(LinkType.values().length, table.length);
        Host main = Robolectric.buildActivity(Host.class).setup().get();
        for (String[] row : table) {
            Intent link = new Intent();
            link.setData(Uri.parse(row[0]));
            LinkRouter.getInstance().route(main, link);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(row[0], P + row[1], started.getComponent().getClassName());
            // A row with a null key checks the class only, as for room and hottopic.
            if (row[2] != null) {
                Object extra = started.getExtras().get(row[2]);
                // A RequestFragment extra is compared by the fragment class it names, as in the
                // hotpost and actindex rows.
                if (extra instanceof RequestFragment) {
                    extra = ((RequestFragment) extra).getClassName();
                }
                assertTrue(row[0] + " -> " + extra, String.valueOf(extra).contains(row[3]));
            }
        }
    }

    @Test
    public void aPercentSignInALinkValueReachesItsScreen() throws Exception {
        // %25 is an escaped percent sign; each value must arrive exactly as 50% or 100%, not still
        // escaped.
        String[][] table = {
                {"oops://search=50%25", "search_keyword", "50%"},
                {"oops://searchstar=4&name=100%25", "STAR_NAME", "100%"},
                {"oops://topickey=50%25", "topic_name", "50%"},
        };
        Host main = Robolectric.buildActivity(Host.class).setup().get();
        for (String[] row : table) {
            Intent link = new Intent();
            link.setData(Uri.parse(row[0]));
            LinkRouter.getInstance().route(main, link);
            assertEquals(row[0], row[2], shadowOf(main).getNextStartedActivity().getStringExtra(row[1]));
        }
    }

    @Test
    public void unknownTypeIsReportedNotOpened() throws Exception {
        Host main = Robolectric.buildActivity(Host.class).setup().get();
        Intent link = new Intent();
        link.setData(Uri.parse("oops://nosuchtype=1"));
        // route must throw; reaching fail means the type was accepted.
        try {
            LinkRouter.getInstance().route(main, link);
            fail("unknown type accepted");
        } catch (UnsupportedLinkException expected) {
        }
        // After the exception, no activity may have been started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
