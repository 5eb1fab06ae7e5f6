/*
 * Plays one audio URI at a time through a single shared MediaPlayer and reports progress to a
 * RecorderCallback. play stops and resets the player, sets the source and listeners, then prepares
 * asynchronously; playback only starts in the prepared listener, so onStart arrives after play has
 * returned.
 */
package com.garvolio.oops.player.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.videolibrary.callback.RecorderCallback;

/**
 * 管理音频播放
 */
public final class MediaPlayerManager {
    /**
     * 单例
     */
    private static MediaPlayerManager instance = new MediaPlayerManager();

    private MediaPlayer mediaPlayer;
    private Uri currentUri;

    public MediaPlayerManager() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    public synchronized static MediaPlayerManager getInstance() {
        return instance;
    }

    /**
     * 播放音频
     */
    public final void play(Context context, Uri uri, final RecorderCallback callback) {
        try {
            stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, uri);
            currentUri = uri;
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onStop();
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    if (callback != null) {
                        callback.onStart();
                    }

                }
            });
            // Returning false makes MediaPlayer also call the completion listener, so a playback
            // error reports onRelease followed by onStop.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (callback != null) {
                        callback.onRelease();
                    }
                    return false;
                }
            });
            mediaPlayer.prepareAsync(); // prepare async to not block main thread
        } catch (Exception e) {
            LogHub.enableTrees();
            // A failure during setup reports the same onRelease then onStop pair as a playback
            // error.
            if (callback != null) {
                callback.onRelease();
                callback.onStop();
            }
        }
    }

    /**
     * Also run at the start of every play, so a new source replaces whatever was loaded or still
     * preparing.
     */
    public final void stop() {
        try {
            // A playing player is stopped, and the player is then reset so a pending prepare is
            // dropped. Exceptions from an illegal state are printed and not rethrown.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
