/*
 * Plays one video on this view's surface through a single MediaPlayer, tracking both the state the
 * player has reached (currentState) and the state the caller asked for (targetState). setVideoAt
 * stores the uri and start offset and opens a player that prepares asynchronously. When
 * preparation finishes, the prepared listener applies any pending seek and starts playback if
 * start() was called meanwhile. The surface callback attaches the display when the surface
 * appears, opening the video if no player exists, and frees the player when the surface goes away.
 * The player's listeners update the measured size, the controller and the PlayStateListener.
 */
package com.garvolio.oops.player.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController.MediaPlayerControl;

/**
 * Plays one video (a URL or file path) on a SurfaceView with a MediaPlayer. Its size follows the
 * FixedDimens it is given, scaled to the video's aspect (see VideoMeasurer). It drives a
 * PlayerController and reports playback to a PlayStateListener.
 *
 * <p>States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed.
 */
public class FansVideoView extends SurfaceView implements MediaPlayerControl {

    /**
     * isInPlaybackState, which gates the player calls below, treats only the prepared, playing,
     * paused and completed states as usable, and only while a player exists.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * The box the video is fitted into; scaleByWidth keeps the width and derives the height from
     * the video (scaleByHeight the other way round).
     */
    public static final class FixedDimens {
        public int width;
        public int height;
        /**
         * The constructor does not set either flag, so both start false until the caller sets one.
         */
        public boolean scaleByWidth;
        public boolean scaleByHeight;

        public FixedDimens(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Holds the last video size reported by the player; onMeasure derives the view size from it,
     * so every size change must be followed by requestLayout.
     */
    private final VideoMeasurer measurer = new VideoMeasurer();
    private FixedDimens fixedDimens;
    private Uri uri;
    private MediaPlayer mediaPlayer;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; openVideo attaches it if present,
     * otherwise surfaceCreated attaches it later.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * currentState is what the player has reached; targetState is what the caller asked for, so a
     * start() made while preparing is kept and carried out in onPrepared.
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * In milliseconds; 0 means no pending seek. onPrepared applies it, and seekTo sets it while
     * the player is not yet usable.
     */
    private int seekWhenPrepared;
    private int bufferPercentage;
    private PlayerController controller;
    private PlayStateListener playStateListener;
    private MediaPlayer.OnCompletionListener completionListener;

    public FansVideoView(Context context) {
        this(context, null);
    }

    public FansVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A player that was opened before the surface existed only needs the display attached
            // here.
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            } else {
                // After surfaceDestroyed released the player, the kept uri is reopened here; that
                // release reset targetState to idle, so the video prepares but waits for start().
                openVideo();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Dropping the holder first stops a later openVideo from attaching a dead surface.
            surfaceHolder = null;
            if (controller != null) {
                controller.hide();
            }
            releasePlayer();
        }
    };

    public void setMediaController(PlayerController controller) {
        // The old controller is hidden before it is replaced so it does not stay on screen
        // unbound.
        if (this.controller != null) {
            this.controller.hide();
        }
        this.controller = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            // Before preparation completes the controller is disabled; onPrepared enables it
            // later.
            controller.setEnabled(isInPlaybackState());
        }
    }

    public void setOnPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setFixedDimens(FixedDimens fixedDimens) {
        this.fixedDimens = fixedDimens;
        // onMeasure reads fixedDimens, so a new layout pass is needed for the change to show.
        requestLayout();
    }

    /** Plays path from its start (once start() is called). */
    public void setVideo(String path) {
        setVideoAt(path, 0);
    }

    /** Plays path from the given second (once start() is called). */
    public void setVideoAt(String path, int seconds) {
        uri = Uri.parse(path);
        // Seconds become milliseconds and negatives are clamped: 90 gives 90000, and -5 gives 0,
        // which means no seek.
        seekWhenPrepared = Math.max(seconds, 0) * 1000;
        // Replaces any current player; if the surface does not exist yet, the display is attached
        // in surfaceCreated.
        openVideo();
        requestLayout();
    }

    public int getCurrentVideoState() {
        return currentState;
    }

    /** The position in whole seconds, or -1 while nothing is playing. */
    public int getCurrentPositionInSeconds() {
        // Integer division truncates: 125400 ms gives 125.
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() / 1000 : -1;
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // False keeps targetState, so a start() made before setVideo still begins playback once
        // this new player is prepared.
        releasePlayer(false);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            // Reset for each new player so the old video's percentage is not reported.
            bufferPercentage = 0;
            mediaPlayer.setDataSource(getContext(), uri);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; the prepared or error listener follows. The state becomes preparing
            // only if no setup step threw.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (Exception ex) {
            // Any setup failure sets both states to error and goes through the same path as a
            // player error, hiding the controller and reporting idle.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Set first so that the seekTo and start calls below see a playback state and act on
            // the player instead of deferring.
            currentState = STATE_PREPARED;
            measurer.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            requestLayout();
            if (controller != null) {
                controller.setEnabled(true);
            }
            if (seekWhenPrepared != 0) {
                // Because the player is now usable, seekTo passes the offset on and clears the
                // pending value.
                seekTo(seekWhenPrepared);
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // The relayout is skipped when the reported size is the same as the one already
            // measured.
            if (!measurer.isVideoSize(width, height)) {
                measurer.setVideoSize(width, height);
                requestLayout();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The completed state still counts as a playback state, so start() stays allowed and
            // the controller is shown for a replay.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (controller != null) {
                controller.show();
            }
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Both states become error, so a later onPrepared does not auto-start and start() will
            // not reopen while this player exists.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (controller != null) {
                controller.hide();
            }
            if (playStateListener != null) {
                playStateListener.onPlayStateIdle();
            }
            // Returning true marks the error as handled; under MediaPlayer's contract this keeps
            // the completion listener from also being called.
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (playStateListener != null) {
                // Buffering stalls are reported as a pause; the end of buffering and the first
                // rendered frame are both reported as started.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    playStateListener.onPlaybackPaused();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                        || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    playStateListener.onPlaybackStarted();
                }
            }
            // False leaves the info unhandled, and nothing here depends on that.
            return false;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // The percentage of the content buffered so far, from 0 to 100.
            bufferPercentage = percent;
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed box takes priority and the parent's measure specs are ignored; without one the
        // measurer works from the specs.
        if (fixedDimens != null) {
            VideoMeasurer.Dimens dims = measurer.computeDimens(fixedDimens);
            setMeasuredDimension(dims.width, dims.height);
        } else {
            VideoMeasurer.Dimens dims = measurer.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(dims.width, dims.height);
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        // Outside a playback state, a player that is still preparing is left alone, because
        // targetState below makes onPrepared start it.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            if (playStateListener != null) {
                playStateListener.onPlaybackStarted();
            }
            if (controller != null) {
                controller.show();
                // onShowControls is reported only when there is a controller to show.
                if (playStateListener != null) {
                    playStateListener.onShowControls();
                }
            }
        } else if (uri != null && mediaPlayer == null) {
            // Covers a player released by surface loss or releasePlayer(): the kept uri is
            // reopened and plays once prepared.
            openVideo();
        }
        // Set in every branch, so a start() made before the player is ready is not lost.
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Only a running player is paused; targetState is still set so that a preparing player
        // does not start in onPrepared.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // -1 means the duration is unknown because no usable player exists.
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            // A seek the player has already taken clears the pending one; otherwise the value is
            // kept for onPrepared, overwriting any earlier one.
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // The last percentage reported while a player exists; 0 without one.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    /** Stops and frees the player; the view can play again after setVideo. */
    public void releasePlayer() {
        releasePlayer(true);
    }

    private void releasePlayer(boolean clearTarget) {
        // Without a player this does nothing and no idle event is reported.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            // openVideo passes false so that a start() requested before it survives the reopening.
            if (clearTarget) {
                targetState = STATE_IDLE;
            }
            if (playStateListener != null) {
                playStateListener.onPlayStateIdle();
            }
        }
    }

    /** Frees the player and forgets the video. */
    public void release() {
        releasePlayer(true);
        // Clearing the uri stops surfaceCreated and start() from reopening the video.
        uri = null;
    }
}
