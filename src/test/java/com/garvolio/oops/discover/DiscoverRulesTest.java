/*
 * Checks the rule for a first load of the discover tab. Empty cached page bytes stand for that
 * first load. One entry at version 4 is added; on the tab at index 1 its new tag, the cell's
 * second child, stays GONE. The hit store for its id records version 4 as seen, and the cached
 * page later holds the title.
 */
package com.garvolio.oops.discover;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.oops.FansMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StartEndpoints;

/** The discover tab's rule: on a first load (nothing cached) no entry is marked new, and the page is cached. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverRulesTest extends DiscoverKit {
    @Test
    public void aFirstLoadMarksNothingNew() throws Exception {
        com.garvolio.infrastructure.TestEnv.start();
        String title = unique("First");
        long id = server().store().table(StartEndpoints.DISCOVER_ENTRIES).insert(row("title", title, "link", "oops://hottopic=1", "version", "4", "sort", -9)).getLongValue("id");
        // Empty cached bytes mean nothing is cached, so no entry may be marked new.
        PreferenceWrapper.getInstance().writeBytes("new_discover_info", new byte[0], false);
        PreferenceWrapper.getInstance().commit();

        FansMainActivity main = openMain(1);
        // The label's grandparent is the entry's cell.
        View cell = (View) awaitText(main, title).getParent().getParent();
        assertEquals(View.GONE, ((ViewGroup) cell).getChildAt(1).getVisibility());
        assertEquals("{\"4\":true}", PreferenceWrapper.getInstance().getString("discover_hit_store_" + id, ""));
        // The page cache is written after display, so the test polls for it.
        await(() -> PreferenceWrapper.getInstance().readString("new_discover_info", false).contains(title));
    }
}
