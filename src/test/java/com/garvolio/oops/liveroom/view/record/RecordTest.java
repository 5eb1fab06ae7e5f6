/*
 * Stores a small mp4 file and registers its URL with ShadowMediaPlayer. It then seeds two ended
 * lives with that record_url, one with a star and one without. Clicking the starless row must open
 * no RecordFragment. Clicking the other opens one, which plays once its texture surface is
 * available and pauses or resumes on img_play. A second client then enters the record's rid and
 * sends a heart, which must appear in the replay's RecordHeartView.
 */
package com.garvolio.oops.liveroom.view.record;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;
import android.view.View;

import com.garvolio.infrastructure.TestEnv;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.media.AudioPlayer;
import com.garvolio.oops.R;
import com.garvolio.oops.liveroom.client.InkeLiveClient;
import com.garvolio.oops.liveroom.view.RoomHeartView;

import com.garvolio.oops.discover.DiscoverKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.DiscoverEndpoints;
import server.StartEndpoints;

/** Replay of a record: it plays from its record_url, pauses on the play button, and shows the room's hearts. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest extends DiscoverKit {
    private final InkeLiveClient other = new InkeLiveClient();

    @After
    public void close() {
        other.release();
    }

    @Test
    public void aRecordReplaysWithTheRoomsHearts() throws Exception {
        signIn(unique("Rae"));
        JSONObject bo = StartEndpoints.addUser(server(), "134" + System.nanoTime() % 100000000L, "x", unique("Bo"));
        // Four bytes are enough because playback runs through ShadowMediaPlayer, which reads media
        // info rather than the file.
        server().store().putFile("records/r1.mp4", new byte[] {0, 0, 0, 24}, "video/mp4");
        String url = server().fileUrl("records/r1.mp4");
        // MediaInfo(20000, 0): a 20000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));
        long star = server().store().table(StartEndpoints.STARS).insert("star_id", row("name", unique("Deneb"))).getLongValue("star_id");
        String title = unique("Replay"), orphan = unique("Orphan replay");
        String rid = server().store().table(DiscoverEndpoints.LIVES).insert("rid", row("title", title, "star_id", star, "alive", 0, "record_url", url)).getString("rid");
        server().store().table(DiscoverEndpoints.LIVES).insert("rid", row("title", orphan, "alive", 0, "record_url", url));

        FragmentActivity hall = (FragmentActivity) openHall();
        // a record without its star opens nothing
        click(rowOf(awaitText(hall, orphan)));
        // Checked right after the click, so no replay may open for a record without its star.
        assertNull(fragment(hall, RecordFragment.class));
        idle(1600);
        click(rowOf(awaitText(hall, title)));
        RecordFragment replay = fragment(hall, RecordFragment.class);
        View page = replay.getView();
        TestEnv.layout(hall);

        // the host hands the video surface over; the record then plays
        TextureView texture = page.findViewById(R.id.surface_record);
        // Calling the listener directly is what makes the surface available here; the size passed
        // is 1080 by 1920.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        await(() -> AudioPlayer.getInstance().isPlaying());
        click(page.findViewById(R.id.img_play));
        // The pause takes effect at once, with no wait; the second click resumes.
        assertFalse(AudioPlayer.getInstance().isPlaying());
        click(page.findViewById(R.id.img_play));
        assertTrue(AudioPlayer.getInstance().isPlaying());

        // someone in the record's room sends a heart
        RoomHeartView hearts = page.findViewById(R.id.heart_view);
        // Any audience row for this rid shows the replay has joined the room before the other
        // client sends its heart.
        await(() -> server().store().table(DiscoverEndpoints.AUDIENCE).first(a -> rid.equals(a.getString("rid"))) != null);
        enterRoom(other, bo.getIntValue("uid"), rid, null);
        other.sendPraise("#00ff00");
        await(() -> hearts(hearts) > 0);
    }

}
