package com.garvolio.oops.player.playback;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.oops.FansMainActivity;
import com.garvolio.oops.R;

import com.garvolio.oops.discover.DiscoverKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.DiscoverEndpoints;

/**
 * A post's music track (as the post's play button asks it): played from the server's track info,
 * shown by the fans-group tab's music indicator, and cancelled from there.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackPlaybackTest extends DiscoverKit {
    private final List<Integer> actions = new CopyOnWriteArrayList<>();
    private final EventReceiver<Object> listener = (type, data) -> {
        actions.add(((PlaybackEvent) data).action);
        return 0;
    };

    @After
    public void close() {
        EventBus.getInstance().unregister(listener);
    }

    @Test
    public void aTrackPlaysAndIsCancelled() throws Exception {
        FansMainActivity main = openMain(0);
        EventBus.getInstance().register(51080, listener);
        server().store().putFile("tracks/song.mp3", new byte[] {1, 2, 3}, "audio/mpeg");
        String url = server().fileUrl("tracks/song.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        int track = (int) server().store().table(DiscoverEndpoints.TRACKS).insert(row("title", "Song", "media_url", url, "duration", 60)).getLongValue("id");

        // a track the server doesn't know fails, and nothing plays
        TrackRequestManager.getInstance().requestTrack(8, 999999);
        await(() -> actions.contains(3));
        View indicator = main.findViewById(R.id.musicPlayerIndicator);
        assertEquals(View.GONE, indicator.getVisibility());

        actions.clear();
        TrackRequestManager.getInstance().requestTrack(9, track);
        await(() -> actions.contains(0));
        assertEquals(7, (int) actions.get(0));
        assertTrue(TrackRequestManager.getInstance().isCurrent(9, track));
        await(() -> indicator.getVisibility() == View.VISIBLE);

        click(indicator);
        // the code gives the dialog's stop button a blank text (""), so the dialog shows no button to tap
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        await(() -> actions.contains(5));
        assertEquals(View.GONE, indicator.getVisibility());
        assertFalse(TrackRequestManager.getInstance().isCurrent(9, track));

        // a newer request replaces one still waiting for its answer, which then ends nothing
        actions.clear();
        TrackRequestManager.getInstance().requestTrack(8, 999999);
        TrackRequestManager.getInstance().requestTrack(9, track);
        await(() -> actions.contains(0));
        Thread.sleep(500);
        idle(100);
        assertFalse(actions.contains(3));
        assertTrue(TrackRequestManager.getInstance().isCurrent(9, track));
    }
}
