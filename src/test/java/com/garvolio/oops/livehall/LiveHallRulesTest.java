/*
 * Seeds a star and a live with alive 1 whose start_time is 30 seconds ahead, then opens the hall.
 * The row must first show 预告 with its countdown visible. The test then moves start_time into the
 * past and advances the main looper 31 seconds. Finally it polls until the same row shows 直播.
 */
package com.garvolio.oops.livehall;

import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.R;

import com.garvolio.oops.discover.DiscoverKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.DiscoverEndpoints;
import server.StartEndpoints;

/** The hall's rule: a trailer counts down, and when it is due the hall reloads and shows it live. */
@RunWith(RobolectricTestRunner.class)
public class LiveHallRulesTest extends DiscoverKit {
    @Test
    public void aDueTrailerTurnsLive() throws Exception {
        TestEnv.start();
        long star = server().store().table(StartEndpoints.STARS).insert("star_id", row("name", unique("Rigel"))).getLongValue("star_id");
        String title = unique("Due soon");
        // start_time is in seconds (milliseconds / 1000), 30 seconds from now.
        com.alibaba.fastjson.JSONObject live = server().store().table(DiscoverEndpoints.LIVES).insert("rid", row("title", title,
                "star_id", star, "alive", 1, "start_time", System.currentTimeMillis() / 1000 + 30));
        Activity hall = openHall();
        TextView status = rowOf(awaitText(hall, title)).findViewById(R.id.status);
        assertEquals("预告", String.valueOf(status.getText()));
        assertEquals(View.VISIBLE, rowOf(awaitText(hall, title)).findViewById(R.id.countDownTime).getVisibility());
        // half a minute later (the hall's clock runs on the main looper's)
        live.put("start_time", System.currentTimeMillis() / 1000 - 1);
        // 31000 ms is one second past the 30-second countdown.
        idle(31000);
        com.garvolio.infrastructure.TestEnv.await(() -> {
            // Each poll lays out again and looks the title up afresh, because the reload may
            // rebind or replace the row.
            TestEnv.layout(hall);
            TextView t = text(hall.getWindow().getDecorView(), title);
            return t != null && "直播".equals(String.valueOf(((TextView) rowOf(t).findViewById(R.id.status)).getText()));
        });
    }
}
