package com.garvolio.oops.welfare;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.alibaba.fastjson.*;
import com.garvolio.infrastructure.*;
import com.garvolio.infrastructure.ui.base.*;
import com.garvolio.oops.R;
import com.garvolio.oops.common.*;
import com.garvolio.oops.link.*;
import com.garvolio.oops.poster.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import server.*;

/** The welfare hub (oops://actindex): its lists from the server and where their rows lead. */
@RunWith(RobolectricTestRunner.class)
public class WelfareHubTest {
    public static class Host extends BaseActivity {
    }

    private static void node(String type, String name, int sort, String... titles) {
        JSONObject n = new JSONObject(true);
        n.put("node_type", type);
        n.put("node_name", name);
        n.put("sort", sort);
        server().store().table(PosterFundEndpoints.WELFARE_NODES).insert(n);
        for (String t : titles) {
            JSONObject i = new JSONObject(true);
            i.put("node_type", type);
            i.put("title", t);
            i.put("label", "label " + t);
            i.put("status", "1");
            i.put("gold", 30);
            i.put("dmlink", "oops://poster=1");
            server().store().table(PosterFundEndpoints.WELFARE_ITEMS).insert(i);
        }
    }

    @Test
    public void hubListsEachNodeAndItsRowsOpenTheirPages() throws Exception {
        TestEnv.start();
        // Five active items, more than the hub shows, which adds a "more" row.
        node("active_rank", "活动榜", 1, "Act A", "Act B", "Act C", "Act D", "Act E");
        node("gift_rank", "礼物商店", 2, "Gift A", "Gift B", "Gift C");
        node("banner_list", "推荐", 3, "Banner A");
        // A node with an empty name and an unknown type, which the hub leaves out.
        node("unknown_kind", "", 4, "Nameless");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Intent link = new Intent();
        link.setData(Uri.parse("oops://actindex=1"));
        // LinkRouter turns the link into a started activity on the host.
        LinkRouter.getInstance().route(host, link);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<CommonSwipeActivity> c = Robolectric.buildActivity(CommonSwipeActivity.class, started).setup();
        CommonSwipeActivity page = c.get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.viewContainer);
        // The lists load from the server, so the test waits for the first rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        // active: title + 4 rows + more; gift: title + 2 pairs; banner: title + 1; the nameless node is left out
        assertEquals(1 + 4 + 1 + 1 + 2 + 1 + 1, list.getAdapter().getItemCount());
        // Positions: 0 active title, 1 to 4 Act A to Act D, 5 more, 6 gift title, 7 and 8 gift
        // pairs, 9 banner title, 10 Banner A.
        assertEquals("Act A", ((TextView) PartKit.row(list, 1).findViewById(R.id.txtTitle)).getText().toString());

        PartKit.click(PartKit.row(list, 1));
        // An activity row opens a web page for that activity's details.
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("url").contains("act-actdetails?aid="));
        PartKit.click(PartKit.row(list, 5));
        // The "more" row opens the web list for the active type.
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("url").contains("act-actlist?type=1"));
        PartKit.click(PartKit.row(list, 10));
        // Row 10, the only banner item, opens ExhibitPosterActivity.
        assertEquals("com.garvolio.oops.poster.activity.ExhibitPosterActivity",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Runs the hub through the rest of its lifecycle before the host finishes.
        c.pause().stop().destroy();
        host.finish();
    }
}
