/*
 * Seeds one star and four lives, then opens the hall and clicks each row. The lives are one on air
 * since 60 seconds ago, a trailer starting in an hour, an ended one with a record_url, and one on
 * air with no star_id. On air opens InkePlayerActivity with room_id and stream_addr. The live with
 * no star opens nothing, the trailer adds the star_dialog fragment, and the record opens a
 * RecordFragment carrying its record_url.
 */
package com.garvolio.oops.livehall;

import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.support.v4.app.FragmentActivity;

import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.liveroom.view.record.RecordFragment;

import com.garvolio.oops.discover.DiscoverKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.DiscoverEndpoints;
import server.StartEndpoints;

/** The live hall: lives on now open the room, trailers the star's dialog, records the replay. */
@RunWith(RobolectricTestRunner.class)
public class LiveHallTest extends DiscoverKit {
    @Test
    public void livesTrailersAndRecordsOpenTheirPages() throws Exception {
        TestEnv.start();
        long now = System.currentTimeMillis() / 1000;
        long star = server().store().table(StartEndpoints.STARS).insert("star_id", row("name", unique("Nova"), "hot", 5)).getLongValue("star_id");
        String on = unique("On air"), soon = unique("Soon"), past = unique("Past"), lone = unique("No star");
        long rid = server().store().table(DiscoverEndpoints.LIVES).insert("rid", row("title", on, "star_id", star, "alive", 1, "start_time", now - 60)).getLongValue("rid");
        server().store().table(DiscoverEndpoints.LIVES).insert("rid", row("title", soon, "star_id", star, "alive", 1, "start_time", now + 3600));
        server().store().table(DiscoverEndpoints.LIVES).insert("rid", row("title", past, "star_id", star, "alive", 0, "record_url", "http://127.0.0.1/r.mp4"));
        server().store().table(DiscoverEndpoints.LIVES).insert("rid", row("title", lone, "alive", 1, "start_time", now - 60));

        Activity hall = openHall();

        click(rowOf(awaitText(hall, on)));
        Intent room = nextStarted(hall);
        assertEquals("com.garvolio.oops.liveroom.view.InkePlayerActivity", room.getComponent().getClassName());
        assertEquals(String.valueOf(rid), room.getStringExtra("room_id"));
        // For example, stream_addr is the server base URL, then STREAM, then the rid.
        assertEquals(server().getBaseUrl() + DiscoverEndpoints.STREAM + rid, room.getStringExtra("stream_addr"));

        // a live without its star opens nothing
        click(rowOf(awaitText(hall, lone)));
        // Checked right after the click, so no activity may be started for a live without its
        // star.
        assertNull(shadowOf(hall).getNextStartedActivity());

        click(rowOf(awaitText(hall, soon)));
        // Advancing 100 ms lets the fragment transaction run before the lookup.
        idle(100);
        assertNotNull(hall.getFragmentManager().findFragmentByTag("star_dialog"));

        click(rowOf(awaitText(hall, past)));
        idle(100);
        RecordFragment replay = fragment((FragmentActivity) hall, RecordFragment.class);
        // The replay's stream_addr comes from the record's record_url.
        assertEquals("http://127.0.0.1/r.mp4", replay.delegate.getRequest().getExtras().getString("stream_addr"));
    }
}
