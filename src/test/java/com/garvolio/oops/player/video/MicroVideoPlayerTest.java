/*
 * Opens the micro-video player with an intent built by AppNavigator and checks the playback states
 * that taps drive. Robolectric's media player is given the clip's address and a 15-second
 * duration. The fake surface callbacks are fired by hand because no real surface gets created. A
 * second player opened with an empty video must finish at once.
 */
package com.garvolio.oops.player.video;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.pojo.MicroVideo;

import com.garvolio.oops.discover.DiscoverKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The micro-video player: plays the post's video, pauses and resumes on a tap, goes full screen. */
@RunWith(RobolectricTestRunner.class)
public class MicroVideoPlayerTest extends DiscoverKit {
    /**
     * Builds the intent the app would start for `video`: a throwaway activity calls the navigator,
     * and nextStarted returns the intent it launched.
     */
    private static Intent intentFor(MicroVideo video) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openMicroVideoPlayer(from, video);
        return nextStarted(from);
    }

    @Test
    public void playsPausesAndTurns() throws Exception {
        TestEnv.start();
        server().store().putFile("videos/clip.mp4", new byte[] {0, 0, 0, 24}, "video/mp4");
        MicroVideo video = new MicroVideo();
        video.videoPathUrl = server().fileUrl("videos/clip.mp4");
        // ShadowMediaPlayer plays only data sources it has media info for, so the exact URL is
        // registered, with 15000 ms as its duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.videoPathUrl), new ShadowMediaPlayer.MediaInfo(15000, 0));
        MicroVideoPlayerActivity player = open(MicroVideoPlayerActivity.class, intentFor(video));
        FansVideoView view = (FansVideoView) player.findViewById(R.id.videoView);
        SurfaceHolder holder = view.getHolder();
        // Calling surfaceCreated on every registered callback is what lets playback begin, which
        // the await then observes.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        await(() -> view.getCurrentVideoState() == FansVideoView.STATE_PLAYING);

        // Each tap on the video switches between paused and playing, and pausing also shows the
        // pause overlay.
        click(view);
        assertEquals(FansVideoView.STATE_PAUSED, view.getCurrentVideoState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.microPauseView).getVisibility());
        click(view);
        assertEquals(FansVideoView.STATE_PLAYING, view.getCurrentVideoState());

        ImageView screenMode = (ImageView) player.findViewById(R.id.screenModel);
        click(screenMode);
        // The screen-mode icon's drawable level tracks the mode: 1 after the first tap, 0 again
        // after the second.
        assertEquals(1, screenMode.getDrawable().getLevel());
        click(screenMode);
        assertEquals(0, screenMode.getDrawable().getLevel());

        // a video without its address is refused and the screen closes
        MicroVideoPlayerActivity empty = open(MicroVideoPlayerActivity.class, intentFor(new MicroVideo()));
        assertTrue(empty.isFinishing());
    }
}
