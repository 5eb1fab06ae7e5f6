/*
 * Audio players, with their callback types, state codes and a shared fade-in helper. volumeHandler
 * runs on its own looper thread. Posting message 1 with a player as obj waits half a second, then
 * either sets full volume for short tracks or raises the volume step by step while the player
 * stays active and not stopped. PlayerListener is one object that can take all MediaPlayer events
 * of a player. It forwards them to the callbacks set on it and hands over the AudioPlayer instead
 * of the MediaPlayer.
 */
package com.garvolio.infrastructure.voice;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.garvolio.infrastructure.runtime.event.LooperThread;
import com.facebook.common.logging.FLog;

/**
 * 音频播放器接口
 */
public interface AudioPlayer {


    /**
     * As an interface field it is implicitly static and final, so every implementation shares this
     * one handler and its thread.
     */
    public Handler volumeHandler = new Handler(new LooperThread("volumehander")
            .getLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    AudioPlayer player = (AudioPlayer) msg.obj;
                    if (player == null) {
                        break;
                    }
                    FLog.w("dmplayer", "decoder" + " setVolume handler>>");
                    // All sleeps here block the handler's thread, so other queued fade requests
                    // wait until this one finishes.
                    SystemClock.sleep(500);
                    float volume = 0;
                    // Tracks with a duration under 30000 skip the fade and go straight to full
                    // volume.
                    if (player.getDuration() < 30000) {
                        player.setVolume(1f, 1f);
                    } else {
                        // Steps of 0.04 every 100 ms reach full volume after about 25 steps,
                        // roughly 2.5 seconds. The loop stops early once the player is stopped or
                        // inactive, leaving the volume where it was.
                        while (player != null && volume < 1.0f && player.isActive() && !player.isStopped()) {
                            volume += 0.04f;
                            // Clamps the final step to exactly 1 if the running sum goes past it.
                            if (volume > 1) {
                                player.setVolume(1f, 1f);
                                break;
                            } else {
                                player.setVolume(volume, volume);
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                // An interrupt ends the fade early.
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    };

    void start();

    boolean isStopped();

    boolean isActive();

    interface OnPreparedListener {
        void onPrepared(AudioPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(AudioPlayer player);
    }

    interface ErrorCallback {
        boolean onError();
    }

    interface InfoCallback {
        boolean onInfo();
    }

    void prepare();

    void setDataSource(String filePath);

    void setStateCallback(OnPreparedListener callback);

    void setProgressCallback(OnCompletionListener callback);

    void setErrorCallback(ErrorCallback callback);

    void stop();

    void release();

    int getDuration();

    void setVolume(float leftVolume, float rightVolume);

    final class PlayState {
        public static final int IDLE = 1;
        public static final int PREPARED = 2;
        public static final int STARTED = 3;
        public static final int PAUSED = 4;
        public static final int STOPPED = 5;
        private static final int[] VALUES = {IDLE, PREPARED, STARTED, PAUSED, STOPPED};
    }

    /**
     * One instance can be registered as every listener of a MediaPlayer; each event is forwarded
     * only if its callback is set.
     */
    class PlayerListener implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
        private InfoCallback infoCallback;
        private OnPreparedListener preparedCallback;
        private OnCompletionListener completionCallback;
        private ErrorCallback errorCallback;
        private AudioPlayer player;

        public PlayerListener(AudioPlayer player) {
            this.player = player;
        }

        public final void setPreparedListener(OnPreparedListener callback) {
            preparedCallback = callback;
        }

        public final OnCompletionListener getCompletionCallback() {
            return completionCallback;
        }

        public final void setCompletionListener(OnCompletionListener callback) {
            completionCallback = callback;
        }

        public final void setErrorCallback(ErrorCallback callback) {
            errorCallback = callback;
        }

        public final ErrorCallback getErrorCallback() {
            return errorCallback;
        }

        /**
         * 信息回调
         */
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // With no info callback set, the event is reported as unhandled.
            return infoCallback != null ? infoCallback.onInfo() : false;
        }

        /**
         * 播放seek完成
         */
        @Override
        public void onSeekComplete(MediaPlayer mp) {

        }

        /**
         * 播放准备完毕
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (preparedCallback != null) {
                preparedCallback.onPrepared(player);
            }
        }

        /**
         * 播放完毕
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (completionCallback != null) {
                completionCallback.onCompletion(player);
            }
        }

        /**
         * 播放异常
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false, including when no callback is set, makes MediaPlayer go on to call
            // onCompletion.
            return errorCallback != null ? errorCallback.onError() : false;
        }
    }

}
