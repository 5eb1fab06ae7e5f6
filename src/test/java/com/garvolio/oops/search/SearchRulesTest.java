/*
 * Checks two rules behind search: how the stored history is capped, ordered and de-duplicated, and
 * that the join button on a result neither adds a second membership nor works when signed out.
 * Both tests use helpers inherited from DiscoverKit and write rows straight into the server's
 * Store.
 */
package com.garvolio.oops.search;

import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.search.model.SearchActionModel;

import com.garvolio.oops.discover.DiscoverKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StartEndpoints;
import server.Store;

/** The rules search rests on: the history it keeps, and who may join from the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest extends DiscoverKit {
    @Test
    public void historyKeepsTheLatestTenNewestFirst() {
        // A unique key keeps this history apart from lists other tests save.
        String key = unique("history");
        for (int i = 0; i < 12; i++) {
            SearchHistory.saveSearchHistory("k" + i, key);
        }
        // After twelve saves the list is k11 down to k2; saving k5 again moves it to the front,
        // giving k5, k11, k10, k9, k8, k7, k6, k4, k3, k2, still ten.
        SearchHistory.saveSearchHistory("k5", key);
        // A blank entry is not kept: the size stays 10 and k5 stays first.
        SearchHistory.saveSearchHistory(" ", key);
        List<String> history = SearchHistory.getSearchHistory(key);
        assertEquals(10, history.size());
        assertEquals("k5", history.get(0));
        assertEquals("k11", history.get(1));
        assertTrue(!history.contains("k1") && history.lastIndexOf("k5") == 0);
        // Removing k11 moves k10 up to index 1.
        SearchHistory.remove("k11", key);
        assertEquals("k10", SearchHistory.getSearchHistory(key).get(1));
    }

    @Test
    public void joiningTwiceOrSignedOutAddsNoMember() throws Exception {
        long uid = signIn(unique("Joy")).getLongValue("uid");
        Store store = server().store();
        String kw = unique("Twice").replace(" ", "");
        // The returned row carries the new gid.
        long gid = store.table(StartEndpoints.GROUPS).insert("gid", row("group_name", kw + " band")).getLongValue("gid");
        Host host = open(Host.class, null);
        AppNavigator.openSearchAction(host, new SearchActionModel(kw));
        Activity result = openNext(host);
        View join = rowOf(awaitText(result, kw + " band")).findViewById(R.id.btnAdd);

        // already a member (joined elsewhere meanwhile): the server refuses a second row
        store.table(StartEndpoints.MEMBERS).insert(row("gid", gid, "uid", uid));
        click(join);
        // Runs the looper and then waits in real time, so a second member row added by the join
        // request would already be there when rows are counted.
        idle(500);
        Thread.sleep(500);
        assertEquals(1, store.table(StartEndpoints.MEMBERS).find(m -> m.getLongValue("gid") == gid).size());
        // After the refused join the button is still shown.
        assertEquals(View.VISIBLE, join.getVisibility());

        // signed out, the join button leads to the login
        AccountManager.getInstance().logout();
        click(join);
        assertTrue(nextStarted(result).getComponent().getClassName().endsWith("LoginActivity"));
        // The login opens and the member count is unchanged.
        assertEquals(1, store.table(StartEndpoints.MEMBERS).find(m -> m.getLongValue("gid") == gid).size());
    }
}
