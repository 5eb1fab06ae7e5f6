/*
 * Walks the search flow from the main screen: the star wall, refusing an empty query, typing tips,
 * keyword results with a join, the "more" page, results for a star, and the live icon when that
 * star is on air. One star and four groups named after a unique keyword, all tied to the star, are
 * written straight into Store tables. Each screen is built from the intent the previous one
 * started, so the steps must run in this order.
 */
package com.garvolio.oops.search;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garvolio.oops.FansMainActivity;
import com.garvolio.oops.R;
import com.garvolio.oops.search.model.SearchActionModel;

import com.garvolio.oops.discover.DiscoverKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StartEndpoints;
import server.Store;

/** Search: history, typing tips, the star wall, results for a keyword and a star, "more", joining. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends DiscoverKit {
    @Test
    public void searchFromTheWallAndTheKeyword() throws Exception {
        long uid = signIn(unique("Sam")).getLongValue("uid");
        Store store = server().store();
        String kw = unique("Kw").replace(" ", "");
        String starName = unique("Orbit");
        // The hot score is 1,000,000,000 plus the low digits of nanoTime, so it differs from run
        // to run.
        long star = store.table(StartEndpoints.STARS).insert("star_id", row("name", starName, "hot", 1000000000 + (int) (System.nanoTime() % 100000000L))).getLongValue("star_id");
        long[] gids = new long[4];
        // Groups are named "<kw> club 0" to "<kw> club 3"; gids[i] holds the id of club i.
        for (int i = 0; i < 4; i++) {
            gids[i] = store.table(StartEndpoints.GROUPS).insert("gid", row("group_name", kw + " club " + i, "group_type", 0, "star_id", star)).getLongValue("gid");
        }

        FansMainActivity main = openMain(0);
        click(main.findViewById(R.id.imgSearch));
        Activity search = openNext(main);
        // The new star must show up on the wall before searching.
        awaitText(search, starName);

        // an empty search is refused
        click(search.findViewById(R.id.btnSearch));
        // No started activity means the empty search went nowhere.
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.edtSearch)).setText(kw);
        // The typing tips list a matching group before search is pressed.
        awaitText(search, kw + " club 2");
        click(search.findViewById(R.id.btnSearch));
        Intent byKeyword = nextStarted(search);
        // The keyword is saved under the "searchhistory" key, the same store SearchRulesTest
        // checks.
        assertTrue(SearchHistory.getSearchHistory("searchhistory").contains(kw));
        Activity result = open(SearchResultActivity.class, byKeyword);
        click(rowOf(awaitText(result, kw + " club 1")).findViewById(R.id.btnAdd));
        // The join request runs in the background, so the test waits until the membership row for
        // club 1 exists.
        await(() -> store.table(StartEndpoints.MEMBERS).first(m -> m.getLongValue("uid") == uid && m.getLongValue("gid") == gids[1]) != null);

        click(result.findViewById(R.id.layGetMore));
        Activity more = openNext(result);
        // The "more" page lists the keyword's groups, found here by club 3.
        awaitText(more, kw + " club 3");

        // Back on the search screen, tapping the star's row starts a search by star.
        click(rowOf(awaitText(search, starName)));
        Intent byStar = nextStarted(search);
        // The search model sent with the intent carries the inserted star_id.
        assertEquals(star, ((SearchActionModel) byStar.getParcelableExtra("search_action_model")).starId);
        Activity starResult = open(SearchResultActivity.class, byStar);
        awaitText(starResult, kw + " club 0");
        awaitText(starResult, starName);

        // on air: the star page shows the live icon, which opens the live hall
        store.table(server.DiscoverEndpoints.LIVES).insert("rid", row("title", unique("On air"), "star_id", star, "alive", 1,
                "start_time", System.currentTimeMillis() / 1000 - 60));
        // A new result screen from the same intent fetches the star page again, now with the live
        // row.
        Activity onAir = open(SearchResultActivity.class, byStar);
        android.view.View live = onAir.findViewById(R.id.groupLiveStatus);
        await(() -> live.getVisibility() == android.view.View.VISIBLE);
        click(live);
        assertEquals(com.garvolio.oops.livehall.LiveActivity.class.getName(), nextStarted(onAir).getComponent().getClassName());
    }
}
