/*
 * Drives the poster channel end to end under Robolectric. The test seeds the test server with an
 * advert, two published posters by another user, a draft, and two posters of the signed-in user.
 * It then routes the channel link through a bare host activity and builds ExhibitPosterActivity
 * from the intent that the routing recorded. On the hot sub-tab it expects the advert row first,
 * then the published posters by view count, and a thumbnail tap must start the preview for that
 * poster. The outer pager is then switched to the user's own page, whose list must hold exactly
 * the user's two posters.
 */
package com.garvolio.oops.poster;

import static com.garvolio.oops.poster.PartKit.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.support.v4.view.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.alibaba.fastjson.*;
import com.garvolio.infrastructure.ui.base.*;
import com.garvolio.oops.R;
import com.garvolio.oops.link.*;
import com.garvolio.oops.poster.activity.*;
import com.garvolio.oops.poster.fragment.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import server.*;

/** The poster channel (oops://poster): the hot posters with the advert, and my posters. */
@RunWith(RobolectricTestRunner.class)
public class PosterChannelTest {
    /**
     * An empty BaseActivity that only gives LinkRouter a context to start from; the activity it
     * asks for is read back through its shadow rather than really launched.
     */
    public static class Host extends BaseActivity {
    }

    @Test
    public void hotListsShowPublishedPostersAndMyTabShowsMine() throws Exception {
        JSONObject me = PartKit.signIn("Maker");
        long gid = PartKit.groupOf(me, "Stars");
        JSONObject other = StartEndpoints.addUser(server(), "13300000001", "pw", "Other");
        JSONObject ad = new JSONObject(true);
        ad.put("title", "Make one");
        ad.put("link", "oops://poster=1");
        ad.put("img_url", server().fileUrl("ad.png"));
        server().store().setValue(PosterEndpoints.POSTER_AD, ad);
        // The view counts 900000 and 800000 fix the hot order as Top then Low; top is kept so its
        // url can be compared with what the preview receives.
        JSONObject top = PartKit.poster(other.getLongValue("uid"), "Top", 900000, gid);
        PartKit.poster(other.getLongValue("uid"), "Low", 800000, gid);
        PartKit.poster(other.getLongValue("uid"), null, 990000, 0); // a draft: not in the hot lists
        // Mine B, inserted after Mine A, is expected first in the user's list, as asserted at the
        // end.
        PartKit.poster(me.getLongValue("uid"), "Mine A", 1, 0);
        PartKit.poster(me.getLongValue("uid"), "Mine B", 2, 0);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Intent link = new Intent();
        link.setData(Uri.parse("oops://poster=1"));
        LinkRouter.getInstance().route(host, link);
        // getNextStartedActivity hands over and removes the intent the router started, so the
        // channel gets exactly the data and extras the link produced.
        ActivityController<ExhibitPosterActivity> c = Robolectric.buildActivity(ExhibitPosterActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        PartKit.page(c.get(), PopExhibitPosterFragment.class);
        // the "hot" sub-tab is the second one
        ((ViewPager) c.get().findViewById(R.id.view_pager_poster)).setCurrentItem(1, false);
        // Lets the sub-tab switch settle before the list inside the page is looked up.
        PartKit.idle(100);
        RecyclerView byViews = visibleHotList(c.get());
        // the advert, then the published posters by views (the draft is not among them)
        await(() -> byViews.getAdapter() != null && byViews.getAdapter().getItemCount() >= 5);
        // Row 0 is the advert, so row 1 is Top; its author text is the fixed prefix followed by
        // "author" and the other user's uid.
        assertEquals("作者:author" + other.getLongValue("uid"), ((TextView) PartKit.row(byViews, 1).findViewById(R.id.posterAuthor)).getText().toString());
        assertEquals("900000", ((TextView) PartKit.row(byViews, 1).findViewById(R.id.posterViewNum)).getText().toString());
        assertEquals("800000", ((TextView) PartKit.row(byViews, 2).findViewById(R.id.posterViewNum)).getText().toString());
        PartKit.click(PartKit.row(byViews, 1).findViewById(R.id.posterThumbnail));
        // This is the intent the thumbnail tap started, since the earlier one was already taken
        // off the queue.
        Intent preview = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(PreviewPosterActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(top.getString("url"), ((com.garvolio.oops.poster.model.PopularExhibitPoster) preview.getParcelableExtra("exhibit_poster")).url);

        ((ViewPager) c.get().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // This is the outer pager (viewPager), not the sub-tab pager (view_pager_poster); its page
        // 1 holds PosterFragment.
        View mine = PartKit.page(c.get(), PosterFragment.class);
        RecyclerView myList = (RecyclerView) mine.findViewById(R.id.posterList);
        // Exactly 2 rows: the other user's posters and the draft must not show up here.
        await(() -> myList.getAdapter() != null && myList.getAdapter().getItemCount() == 2);
        assertEquals("Mine B", ((TextView) PartKit.row(myList, 0).findViewById(R.id.posterTitle)).getText().toString());
        assertEquals("Mine A", ((TextView) PartKit.row(myList, 1).findViewById(R.id.posterTitle)).getText().toString());
        c.pause().stop().destroy();
        host.finish();
    }

    /** The list of the hot sub-tab on screen. */
    private static RecyclerView visibleHotList(ExhibitPosterActivity a) throws Exception {
        // The page is looked up again on each call, so it returns the list of the fragment
        // currently attached.
        return (RecyclerView) PartKit.page(a, PopExhibitPosterFragment.class).findViewById(R.id.viewContainer);
    }
}
