/*
 * Seeds 35 groups, more than one 30-row page, and opens the newest-groups ranklist through its
 * link. It then checks that scrolling to the end keeps loading pages until every group in the
 * store is listed.
 */
package com.garvolio.oops.plaza;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.common.AppNavigator;

import com.garvolio.oops.discover.DiscoverKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StartEndpoints;

/** The ranklists' rule: 30 a page, the next page asked when the list is scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class RanklistRulesTest extends DiscoverKit {
    @Test
    public void theNextPageLoadsAtTheEnd() throws Exception {
        TestEnv.start();
        String base = unique("Paged");
        for (int i = 0; i < 35; i++) {
            server().store().table(StartEndpoints.GROUPS).insert("gid", row("group_name", base + " " + i));
        }
        Host host = open(Host.class, null);
        AppNavigator.openUri(host, "oops://ranking=newgroup");
        Activity list = openNext(host);
        // Group 34, the last one inserted, must appear on the first page.
        awaitText(list, base + " 34");
        RecyclerView rows = all(list.getWindow().getDecorView(), RecyclerView.class).get(0);
        int first = rows.getAdapter().getItemCount();

        // The first page may hold at most 31 adapter items, which is 30 rows plus room for one
        // more item.
        assertTrue(String.valueOf(first), first <= 31);
        int groups = server().store().table(StartEndpoints.GROUPS).size();
        // Each try scrolls far past the end and lays the list out again so the end-of-list load
        // can fire, and it stops once the adapter count equals the store's group count.
        await(() -> {
            rows.scrollBy(0, 100000);
            TestEnv.layout(list);
            return rows.getAdapter().getItemCount() == groups;
        });
    }
}
