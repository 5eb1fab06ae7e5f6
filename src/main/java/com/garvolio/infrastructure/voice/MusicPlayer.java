/*
 * Wraps one Android MediaPlayer as an AudioPlayer that can play a slice of a source. A path may
 * end with "?offset=N&endpos=M". prepare() strips that suffix into offsetRange before handing the
 * rest of the path to the engine. On the first start after preparation, start() seeks to the slice
 * start, and getDuration() reports the slice length rather than the full length. Callers are
 * expected to call setDataSource, then prepare, then start once the prepared callback has fired;
 * engineMutex is held around engine creation, preparation, slice seeking and teardown.
 */
package com.garvolio.infrastructure.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.garvolio.infrastructure.app.AppRuntime;

import java.io.IOException;
import java.util.Locale;

public final class MusicPlayer implements AudioPlayer {
    /**
     * 底层播放引擎
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * 播放引擎锁
     */
    private final Object engineMutex = new Object();

    /**
     * 播放文件(录音)
     */
    private String dataSource;

    /**
     * 是否活动
     */
    private boolean active = false;

    private PlayerListener listener;
    private int state = PlayState.IDLE;// 播放状态

    /**
     * Slice to play as {start, end}; an end of -1 means play to the end of the source. Start is
     * passed to seekTo, so both values are in milliseconds.
     */
    private int[] offsetRange = new int[]{0, -1}; // 录音偏移设置
    private long seekOffset;
    private int initialVolume = 100;
    private int maxVolume = 100;
    /**
     * Cached length, already reduced to the slice by getDuration.
     */
    private int duration = 0;
    /**
     * Forces getDuration to query the engine again after the source changes.
     */
    private boolean durationDirty;
    /**
     * Extra position added to the slice start on the first start after preparation; zeroed once it
     * has been used.
     */
    private int pendingSeek;

    public MusicPlayer() {
        synchronized (this.engineMutex) {
            this.duration = 0;
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setWakeMode(AppRuntime.getAppContext(), 1);
            // One listener object receives all four engine events; the overrides add behaviour
            // before or around the superclass handling.
            this.listener = new PlayerListener(this) {
                private long lastSeekTime;

                @Override
                public void onPrepared(MediaPlayer arg0) {
                    com.facebook.common.logging.FLog.w("musicplay", "call prepared >>>>");
                    // State is set before the superclass handler runs, so anything that handler
                    // triggers already sees PREPARED, which is what lets start() seek to the
                    // slice.
                    MusicPlayer.this.state = PlayState.PREPARED;
                    super.onPrepared(arg0);
                    // Restores full volume, undoing the zero volume that stop() sets.
                    MusicPlayer.this.setVolume(1, 1);
                    this.onInfo(arg0, 771, 0);
                }

                @Override
                public void onSeekComplete(MediaPlayer arg0) {
                    com.facebook.common.logging.FLog.w("musicplay", "call complete >>>>");
                    // Drops seek completions that arrive within 100 ms of the last forwarded one;
                    // for example, completions at t=1000 and t=1050 forward only the first.
                    if (Math.abs(System.currentTimeMillis() - this.lastSeekTime) >= 100) {
                        this.lastSeekTime = System.currentTimeMillis();
                        super.onSeekComplete(arg0);
                    }
                }

                @Override
                public boolean onError(MediaPlayer arg0, int what, int extra) {
                    boolean bHandled = super.onError(arg0, what, extra);
                    com.facebook.common.logging.FLog.w("onError", "onError........系统播放器处理返回：" + bHandled);
                    if (bHandled && MusicPlayer.this.listener != null && MusicPlayer.this.listener.getErrorCallback() != null) {
                        MusicPlayer.this.listener.getErrorCallback().onError();
                    }
                    // Returning true keeps the engine from also firing its completion callback for
                    // this error; the registered error callback runs only when the superclass
                    // reports that it handled the error.
                    return true;
                }
            };
            this.mediaPlayer.setOnPreparedListener(this.listener);
            this.mediaPlayer.setOnCompletionListener(this.listener);
            this.mediaPlayer.setOnErrorListener(this.listener);
            this.mediaPlayer.setOnSeekCompleteListener(this.listener);
        }
    }

    @Override
    public void setVolume(float left, float right) {

        com.facebook.common.logging.FLog.w("musicplay", "sys decoder setVolume>>" + left + " " + right);

        if (this.mediaPlayer != null) {
            this.mediaPlayer.setVolume(left, right);
        }

    }

    @Override
    public void setDataSource(String path) {
        // The new path is only stored here and reaches the engine in prepare(); the cached
        // duration is marked stale.
        this.durationDirty = true;

        // 更改资源之前首先停止
        if ((this.state == PlayState.STARTED)
                || (this.state == PlayState.PAUSED)) {
            this.stop();
        }
        this.state = PlayState.IDLE;

        if (this.mediaPlayer != null) {
            // After release the path is not stored, although the state still becomes IDLE.
            this.dataSource = path;
        }
    }

    @Override
    public int getDuration() {
        // 仅在设置dirty或duration无效（播放资源）的时候获取确保
        if ((this.mediaPlayer != null)
                && (this.durationDirty || (this.duration <= 0))) {
            // The engine is queried only while it is active and STARTED; otherwise the cached
            // value is reused and is still reshaped by the slice below.
            try {
                if ((this.mediaPlayer != null) && this.active
                        && (this.state == PlayState.STARTED)) {
                    this.duration = this.mediaPlayer.getDuration();
                    this.durationDirty = false;
                }
                // 检验
                if (this.duration < 0) {
                    this.duration = 0;
                }
                // Turns the length into the slice length. Example: {5000, 12000} gives 7000
                // whatever the engine reports; {5000, -1} with a length of 20000 gives 15000; {0,
                // 8000} gives 8000; {0, -1} keeps the engine length.
                int[] range = this.offsetRange;
                int adjdur = this.duration;
                if (range[0] > 0) {
                    if (range[1] > 0) {
                        adjdur = range[1] - range[0];
                    } else if (adjdur > 0) {
                        adjdur -= (range[0]);
                    }
                } else if (range[0] == 0) {
                    if (range[1] > 0) {
                        adjdur = range[1];
                    }
                }
                this.duration = adjdur;
            } catch (Throwable e) {
                // Any failure is printed, and the last cached duration is returned.
                e.printStackTrace();
            }

        }
        return this.duration;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public boolean isStopped() {
        return this.state == PlayState.STOPPED;
    }

    /**
     * Reads N and M from a suffix such as "?OFFSET=1500&endpos=9000", which gives {1500, 9000};
     * the markers match case-insensitively. Without "&endpos=", both defaults stay. If N parses
     * but M does not (for example, when more text follows M), start is kept and end stays -1.
     */
    private static int[] parseOffsetRange(String value) {
        int[] result = new int[]{0, -1};
        String strpos = "?offset=";
        String strend = "&endpos=";
        String lower = value.toLowerCase(Locale.US);
        int pos = lower.indexOf(strpos);
        if (pos >= 0) {
            pos += strpos.length();
            value = value.substring(pos);
            lower = value.toLowerCase(Locale.US);
            pos = lower.indexOf(strend);
            if (pos >= 0) {
                try {
                    result[0] = Integer.parseInt(value.substring(0, pos));
                    pos += strend.length();
                    result[1] = Integer.parseInt(value.substring(pos));
                } catch (Exception e) {
                    // keep the defaults
                }
            }
        }
        return result;
    }

    @Override
    public void prepare() {
        // Cleared first, so any failure below leaves the player inactive with no slice.
        this.active = false;
        this.offsetRange = new int[]{0, -1};
        if (this.mediaPlayer != null) {
            try {
                synchronized (this.engineMutex) {
                    if (this.mediaPlayer != null) {
                        // 是否有偏移的标识录音(偏移录音)
                        int offsetPos = this.dataSource.toLowerCase().indexOf(
                                "?offset=");
                        // A marker at index 0 is not treated as a slice. The suffix is cut from
                        // dataSource here, so a later prepare on the same stored path finds no
                        // marker. A null path throws on toLowerCase and is caught below.
                        if (offsetPos > 0) {
                            this.offsetRange = MusicPlayer
                                    .parseOffsetRange(this.dataSource
                                            .substring(offsetPos));
                            this.dataSource = this.dataSource.substring(0,
                                    offsetPos);
                        } else {
                            this.offsetRange = new int[]{0, -1};
                        }

                        // 设置播放的数据源,并且异步准备
                        if (this.dataSource != null && this.dataSource.startsWith("content") && AppRuntime.getAppContext() != null) {
                            Uri uri = Uri.parse(this.dataSource);
                            this.mediaPlayer.setDataSource(AppRuntime.getAppContext(), uri);
                        } else {
                            this.mediaPlayer.setDataSource(this.dataSource);
                        }
                        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // Preparation finishes asynchronously; the listener's onPrepared then
                        // moves the state to PREPARED.
                        this.mediaPlayer.prepareAsync();
                        this.active = true;
                    }
                }
            } catch (IllegalStateException e) {
                this.active = false;
            } catch (IOException e) {
                this.active = false;
            } catch (Throwable e) {
                this.active = false;
            }
        }
    }

    @Override
    public void stop() {
        this.active = false;
        if (this.mediaPlayer != null) {
            try {
                // 先将音量降为0
                this.setVolume(0, 0);
                this.mediaPlayer.stop();
                Thread.sleep(100);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            this.state = PlayState.STOPPED;
        }
        this.initialVolume = 100;
    }

    @Override
    public void start() {
        if (this.mediaPlayer != null) {
            try {
                // Because && binds before ||, any state other than PREPARED plays in place; a
                // PREPARED engine also plays in place when there is neither a pending seek nor a
                // slice start.
                if ((this.pendingSeek <= 0) && (this.offsetRange[0] <= 0)
                        || (this.state != PlayState.PREPARED)) {
                    this.mediaPlayer.start();
                } else {
                    com.facebook.common.logging.FLog.w("MUSICPLAY", "seek[0]=" + this.offsetRange[0] + " "
                            + this.offsetRange[1]);
                    int seek = this.pendingSeek;
                    int range = this.offsetRange[0];
                    // Target is the slice start plus the pending seek; for example, a slice start
                    // of 5000 with no pending seek seeks to 5000.
                    int pos = seek + range;
                    int dur = 0;
                    if (this.mediaPlayer != null) {
                        try {
                            if (this.active) {
                                dur = this.mediaPlayer.getDuration();
                            }
                        } catch (Throwable e) {
                            // 取不到时长则不移动
                        }
                        // 异步移动
                        synchronized (this.engineMutex) {
                            // When the length is unknown (the player is inactive, or the engine
                            // reports zero), the seek is skipped and playback starts from the
                            // beginning.
                            if (dur > 0) {
                                this.state = PlayState.STARTED;
                                this.mediaPlayer.seekTo(pos);
                                this.seekOffset = seek;
                            }
                        }
                    }
                    if (this.pendingSeek > 0) {
                        // 设置内部的pos
                        this.pendingSeek = 0;
                    }
                    this.mediaPlayer.start();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Set to STARTED even when starting threw.
            this.state = PlayState.STARTED;
        }
    }

    @Override
    public void release() {
        // After this the engine is null, so later play, prepare and volume calls do nothing; a new
        // MusicPlayer is needed to play again.
        this.active = false;
        if (this.mediaPlayer != null) {
            try {
                synchronized (this.engineMutex)
                // 防止同时销毁目标
                {
                    if (this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.stop();
                    }
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                    com.facebook.common.logging.FLog.w("musicplay", "local player is released!!");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        this.state = PlayState.IDLE;
    }

    @Override
    public void setStateCallback(OnPreparedListener callback) {
        // Callbacks are stored on the shared listener and are ignored once the engine has been
        // released.
        if (this.mediaPlayer != null && this.listener != null) {
            this.listener.setPreparedListener(callback);
        }
    }

    @Override
    public void setProgressCallback(OnCompletionListener callback) {
        if (this.mediaPlayer != null && this.listener != null) {
            this.listener.setCompletionListener(callback);
        }
    }

    @Override
    public void setErrorCallback(ErrorCallback callback) {
        if (this.mediaPlayer != null && this.listener != null) {
            this.listener.setErrorCallback(callback);
        }
    }
}
