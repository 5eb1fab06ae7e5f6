/*
 * Checks the discover tab's entries, ticker and cards. Entries, tickers and cards go into the stub
 * server's store, and a non-empty page cache plus per-entry hit stores stand for earlier visits.
 * An entry whose version matches its hit store shows no new tag; one whose version differs shows
 * it, and clicking it clears the tag and records the new version. An entry with an empty link has
 * no label or tag and opens nothing. The last ticker child and a card each start the screen their
 * link routes to. tag and cell walk up from a label.
 */
package com.garvolio.oops.discover;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.oops.FansMainActivity;
import com.garvolio.oops.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StartEndpoints;
import server.Store;

/** The discover tab: entries with their "new" marks, tickers and cards, each opening its link. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends DiscoverKit {
    @Test
    public void entriesTickersAndCardsOpenTheirLinks() throws Exception {
        TestEnv.start();
        Store store = server().store();
        // Unique titles keep rows from other tests from matching.
        String seen = unique("Seen"), fresh = unique("Fresh"), blank = unique("Blank"), card = unique("Card");
        // Hit store {"3":true} matches this entry's version 3, so it is not new.
        long seenId = store.table(StartEndpoints.DISCOVER_ENTRIES).insert(row("title", seen, "link", "oops://search=seen", "version", "3", "sort", -3)).getLongValue("id");
        // Hit store {"1":true} differs from version 2, so this entry shows its new tag.
        long freshId = store.table(StartEndpoints.DISCOVER_ENTRIES).insert(row("title", fresh, "link", "oops://group=7", "version", "2", "sort", -2)).getLongValue("id");
        // An empty link makes this the blank entry checked below.
        store.table(StartEndpoints.DISCOVER_ENTRIES).insert(row("title", blank, "link", "", "version", "1", "sort", -1));
        store.table(StartEndpoints.DISCOVER_TICKERS).insert(row("title", "T1", "link", "oops://hottopic=1"));
        store.table(StartEndpoints.DISCOVER_TICKERS).insert(row("title", "T2", "link", "oops://topickey=k2"));
        // Only the second card, titled card, is tapped; this one only adds a card.
        store.table(StartEndpoints.DISCOVER_CARDS).insert(row("title", unique("Card"), "desc", "c", "link", "oops://hottopic=1"));
        store.table(StartEndpoints.DISCOVER_CARDS).insert(row("title", card, "desc", "d", "link", "oops://starinfo=4"));
        // a page was shown before (its cache), and the first entry's version was clicked then
        PreferenceWrapper.getInstance().writeBytes("new_discover_info", "{}".getBytes(), false);
        PreferenceWrapper.getInstance().putString("discover_hit_store_" + seenId, "{\"3\":true}");
        PreferenceWrapper.getInstance().putString("discover_hit_store_" + freshId, "{\"1\":true}");
        PreferenceWrapper.getInstance().commit();

        FansMainActivity main = openMain(1);
        TextView freshLabel = awaitText(main, fresh);
        View seenTag = tag(awaitText(main, seen));
        View freshTag = tag(freshLabel);
        assertEquals(View.GONE, seenTag.getVisibility());
        assertEquals(View.VISIBLE, freshTag.getVisibility());

        click(cell(freshLabel));
        assertEquals(View.GONE, freshTag.getVisibility());
        assertEquals("{\"2\":true}", PreferenceWrapper.getInstance().getString("discover_hit_store_" + freshId, ""));
        assertEquals("com.garvolio.oops.group.activity.GroupActivity", nextStarted(main).getComponent().getClassName());

        // an entry without a link shows blank, without the "new" mark, and opens nothing
        assertNull(text(main.getWindow().getDecorView(), blank));
        // The blank cell is the next sibling of the fresh cell in the same row, since its label
        // shows no title.
        ViewGroup row = (ViewGroup) cell(freshLabel).getParent();
        View blankCell = row.getChildAt(row.indexOfChild(cell(freshLabel)) + 1);
        assertEquals(View.GONE, ((ViewGroup) blankCell).getChildAt(1).getVisibility());
        click(blankCell);
        // A blank entry starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        LinearLayout gallery = main.findViewById(R.id.newsGallery);
        assertTrue(gallery.getChildCount() >= 2);
        // The gallery's last child must start TopicDetailActivity.
        click(gallery.getChildAt(gallery.getChildCount() - 1));
        assertEquals("com.garvolio.oops.topic.activity.TopicDetailActivity", nextStarted(main).getComponent().getClassName());

        // rowOf climbs to the list row, which holds the card's click handler.
        click(rowOf(awaitText(main, card)));
        Intent star = nextStarted(main);
        assertEquals("com.garvolio.oops.search.SearchResultActivity", star.getComponent().getClassName());
        // The cache is rewritten after display and then holds the card's title.
        await(() -> PreferenceWrapper.getInstance().readString("new_discover_info", false).contains(card));
    }

    /** The "new" tag beside an entry's label. */
    private static View tag(TextView label) {
        // The cell's second child is its new tag.
        return ((ViewGroup) cell(label)).getChildAt(1);
    }

    /**
     * Label, its parent, then the cell: the same two-level climb used in DiscoverRulesTest.
     */
    private static View cell(TextView label) {
        return (View) label.getParent().getParent();
    }
}
