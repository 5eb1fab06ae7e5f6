/*
 * Drives the share button of the poster preview page end to end. It opens PreviewPosterActivity
 * through AppNavigator for a seeded poster, opens the ShareDialog fragment and taps the first
 * platform. It then expects a failure toast and a share count still at zero.
 */
package com.garvolio.oops.poster;

import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.poster.PartKit.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.support.v7.widget.*;
import android.view.*;
import com.alibaba.fastjson.*;
import com.garvolio.oops.R;
import com.garvolio.oops.common.*;
import com.garvolio.oops.poster.activity.*;
import com.garvolio.oops.poster.model.*;
import com.garvolio.oops.share.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;

/** Sharing a hot poster from its preview: the share stand-in reaches no platform, so nothing is counted. */
@RunWith(RobolectricTestRunner.class)
public class PosterShareTest {

    @Test
    public void shareFromThePreviewFailsAndCountsNoShare() throws Exception {
        JSONObject me = PartKit.signIn("Maker");
        JSONObject row = PartKit.poster(me.getLongValue("uid"), "Shared", 4, 0);
        PopularExhibitPoster poster = new PopularExhibitPoster();
        poster.id = row.getIntValue("id");
        poster.title = row.getString("title");
        poster.url = row.getString("url");

        // A bare Activity serves only as the starting context; the Intent AppNavigator starts is
        // taken from its shadow to build the real page.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openPosterPreview(from, "exhibit_poster_list", poster);
        ActivityController<PreviewPosterActivity> c = Robolectric.buildActivity(PreviewPosterActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        PreviewPosterActivity page = c.get();
        // The preview's WebView must have loaded the poster's url.
        assertEquals(poster.url, shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        View share = page.findViewById(R.id.share);
        assertEquals(View.VISIBLE, share.getVisibility());
        PartKit.click(share);
        // The dialog is added asynchronously, so the test waits for its tag before casting.
        await(() -> page.getFragmentManager().findFragmentByTag("ShareDialog") != null);
        ShareDialog dialog = (ShareDialog) page.getFragmentManager().findFragmentByTag("ShareDialog");
        await(dialog::isAdded);
        RecyclerView platforms = (RecyclerView) dialog.getView().findViewById(R.id.recShare);
        // Waits until the platform list has more than one row, so clicking row 0 hits a loaded
        // platform entry.
        await(() -> platforms.getAdapter() != null && platforms.getAdapter().getItemCount() > 1);
        PartKit.click(PartKit.row(platforms, 0));
        String toast = PartKit.awaitToast("失败");
        assertTrue(toast, toast.contains("失败"));
        // Gives any late share-count request a second to land before the count is read.
        PartKit.idle(1000);
        assertEquals(0, row.getIntValue("shares"));
        // Tears the page down and finishes the starting activity, so no activity outlives the
        // test.
        c.pause().stop().destroy();
        from.finish();
    }
}
