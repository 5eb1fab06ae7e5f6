/*
 * Plays one audio source at a time through one MediaPlayer held by a process-wide instance. Each
 * play call stops and resets the player, recreates it if release dropped it, sets the new source
 * and listeners, and prepares it asynchronously. Playback starts in the prepared callback. The
 * caller's callback hears onStart when playback begins, onStop on completion and onRelease on
 * errors. resolveUrl turns a bare name into a full http URL for use as such a source.
 */
package com.garvolio.infrastructure.media.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.URLUtil;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.videolibrary.callback.RecorderCallback;

/**
 * 多媒体播放工具类
 */
public final class MediaPlayerManager {

    private static MediaPlayerManager mediaPlayerManager = new MediaPlayerManager();
    private Uri uri;
    private MediaPlayer mediaPlayer;

    public static synchronized MediaPlayerManager getInstance() {
        return mediaPlayerManager;
    }

    public MediaPlayerManager() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    /**
     * 音频资源路径转化为完整URL
     */
    public static String resolveUrl(String url) {
        // A value that is not an http or https URL is treated as a relative name and prefixed with
        // a fixed http base; network URLs pass through unchanged.
        if (!URLUtil.isNetworkUrl(url)) {
            AppRuntime.getDeviceUtils();
            url = "http://media.voicehost.example/dm/".concat(url);
        }
        return url;
    }

    public final void play(final Context context, Uri uri,
                           final RecorderCallback callback) {
        try {
            // Stopping first ends any earlier playback, so two sources never overlap on this
            // player.
            stop();
            // release sets the player to null, so a play after release builds a new one.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, uri);
            this.uri = uri;
            mediaPlayer
                    .setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public final void onBufferingUpdate(MediaPlayer mp, int percent) {

                        }
                    });
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public final void onCompletion(MediaPlayer mp) {
                            if (callback != null) {
                                callback.onStop();
                            }
                        }
                    });
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public final void onPrepared(MediaPlayer mp) {
                            // 播放
                            mp.start();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    });
            mediaPlayer
                    .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public final boolean onError(MediaPlayer mp, int what, int extra) {
                            if (callback != null) {
                                callback.onRelease();
                            }
                            // Returning false makes MediaPlayer also call the completion listener,
                            // so the callback gets onStop after onRelease.
                            return false;
                        }
                    });
            // Returns at once; playback begins only when onPrepared fires.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure anywhere in setup ends here; the callback is told as on a player error.
            LogHub.enableTrees();
            if (callback != null) {
                callback.onRelease();
                callback.onStop();
            }
        }
    }

    public final void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    /**
     * After this the player is null until the next play creates another; reset and stop do nothing
     * meanwhile.
     */
    public final synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public final void stop() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // The reset drops a prepare still pending, so it starts no playback later.
                mediaPlayer.reset();
            }
        } catch (Exception e) {
            // Errors from calling stop or reset in the wrong player state are logged and
            // swallowed, so play goes on to its own reset.
            e.printStackTrace();
        }
    }
}
