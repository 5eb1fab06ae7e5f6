/*
 * Wraps one shared MediaPlayer behind a singleton: init() hands any previous player off for
 * release, builds a new one with a partial wake lock and starts asynchronous preparation, after
 * which start(), pause() and seekTo() drive playback. The int state field is set to 0 by init, 1
 * once the source is set, 2 while preparing, 3 when prepared, 4 after start, 5 after pause, 6 on
 * completion and -1 by markError, and it gates seeks and pauses. MediaPlayer callbacks land on
 * this object and are forwarded to one PlayerListener as integer codes, while a Timer reports the
 * position every second during playback. Most player calls run under a private lock, and old
 * players are released through a Handler on a LooperThread's looper.
 */
package com.garvolio.infrastructure.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Surface;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.LooperThread;
import com.garvolio.infrastructure.util.StringUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {
    private Surface surface;
    private String dataSource;
    /**
     * Lazily created by getInstance(); being static, one wrapper is shared by every caller in the
     * process.
     */
    private static AudioPlayer instance;
    /**
     * 系统提供的控制当前视频的播放、暂停、停止、时间定位等操作的核心类
     */
    MediaPlayer player;
    // 接口；(UI)通过这个接口获取视频的播放状态
    PlayerListener listener = null;
    // 视频的播放状态，初始化为0.
    private int state = 0;
    //当前播放视频的总时间
    private int duration = 0;
    /**
     * 播放期间持有的WiFi锁
     */
    private WifiManager.WifiLock wifiLock = null;

    /**
     * Guards the player calls made in openAndPrepare, setSurface, setDataSource, start, pause,
     * isPlaying and seekTo.
     */
    private final Object lock = new Object();

    /**
     * Created by start() and torn down by cancelTimers(); start() cancels any earlier timer before
     * making a new one, so only one reports positions.
     */
    private Timer progressTimer = null;

    private TimerTask progressTask = null;

    /**
     * Position in ms set by setPendingSeek and applied by the next start() that is not resuming
     * from pause (state 5), then reset to 0.
     */
    private int pendingSeek;
    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }
    /**
     * 初始化播放器，并保存播放时传过来的视频地址String。
     * @param inSurface 显示画面的Surface
     * @param uri 视频地址
     */

    public final void init( final Surface inSurface, final String uri) {
        LogHub.disableTrees();
        // Kept in fields because openAndPrepare reads them after the old player has been handed to
        // release().
        this.surface = inSurface;
        this.dataSource = uri;
        // 释放多余的MediaPlayer
        release();
        LogHub.disableTrees();
        // 创建帮助类对象，控制视频的播放、暂停、停止、时间定位等操作
        MediaPlayer playerTmp = new MediaPlayer();
        // 如果锁屏了会自动停止播放视频，这个设置解决这个问题，使其不会停止
        playerTmp.setWakeMode(AppRuntime.getAppContext(), PowerManager.PARTIAL_WAKE_LOCK);
        // Assigned before openAndPrepare, which returns false while player is null.
        player = playerTmp;
        // The new player starts at state 0; openAndPrepare moves it to 1 and then 2.
        state = 0;
        openAndPrepare();
    }

    public final void setListener(PlayerListener listener){
        this.listener = listener;
    }
    /**
     * 设置数据源并异步准备播放
     */
    private boolean openAndPrepare() {
        try {
            synchronized (lock) {
                LogHub.disableTrees();
                if (player == null) {

                    return false;
                }
                // A blank source, or an IOException or NullPointerException from setDataSource,
                // stops preparation here with state left at 0.
                if (!setDataSource(dataSource)) {

                    return false;
                }

                // Reset so seekTo() refuses to seek until onPrepared stores the real duration.
                duration = 0;
                // setSurface skips a null surface, so init may be given null for audio-only
                // playback.
                setSurface(surface);
                player.setOnPreparedListener( this);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setOnBufferingUpdateListener(this);
                player.setOnInfoListener(this);
                player.setOnSeekCompleteListener(this);
                // Returns at once; the outcome arrives later through onPrepared or onError,
                // registered just above.
                player.prepareAsync();
                LogHub.disableTrees();
                state = 2;
                // 播放期间锁定wifi
                wifiLock = ((WifiManager) AppRuntime.getAppContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "TinyMediaPlayer");
                wifiLock.acquire();
                if(listener != null){
                    listener.onStateChanged(4096); // 准备中
                }
                LogHub.uprootAll();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Does nothing when the player or the surface is null, and prints rather than throws any error
     * from the player.
     */
    public final void setSurface(Surface surface) {
        try {
            synchronized (lock) {
                if (player != null && surface != null) {
                    player.setSurface(surface);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without touching state when the player is missing or the URI is blank; on
     * IOException or NullPointerException it sets state back to 0 and returns false.
     */
    private boolean setDataSource(String uriString) {
        synchronized (lock) {
            if (player == null || !StringUtils.isNotBlank(uriString))
                return false;
            try {
                player.setDataSource(uriString);
                state = 1;
            } catch (IOException e) {
                e.printStackTrace();
                state = 0;
                return false;
            } catch (NullPointerException e) {
                e.printStackTrace();
                state = 0;
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                state = 0;
            }
            return true;
        }
    }



    /**
     * 开始播放
     */
    public final void start() {
        LogHub.uprootAll();
        try {
            synchronized (lock) {
                if (player != null) {
                    // A pending seek is used only when not resuming from pause; this path starts
                    // playback and seeks but schedules no progress timer.
                    if (pendingSeek > 0 && state != 5) {
                        player.start();
                        // seekTo() refuses while duration is still 0, before onPrepared; the
                        // pending value is cleared either way.
                        seekTo(pendingSeek);
                        if (pendingSeek > 0)
                            pendingSeek = 0;
                    } else {
                        player.start();
                        // The earlier timer is stopped first so only one timer ever feeds
                        // onPositionChanged.
                        cancelTimers();
                        progressTimer = new Timer();
                        // Runs on the Timer's own background thread, so the listener receives
                        // onPositionChanged off the UI thread.
                        progressTask = new TimerTask() {
                            @Override
                            public final void run() {
                                try {
                                    LogHub.uprootAll();
                                    // Reports only while playing; a paused or released player
                                    // yields no callback for that tick.
                                    if (player != null && player.isPlaying() && listener != null) {
                                        listener.onPositionChanged(getCurrentPosition());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }

                            }
                        };
                        // First tick fires immediately, then every 1000 ms.
                        progressTimer.schedule(progressTask, 0L, 1000L);
                    }
                    // Set on both paths, which lets a following pause() act.
                    state = 4;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停播放
     */
    public final void pause() {
        LogHub.uprootAll();
        try {
            // The timer is stopped even when the state check below skips the pause.
            this.cancelTimers();
            synchronized (lock) {
                if (player != null) {
                    // Only a started player (state 4) is paused; in any other state this call
                    // changes nothing but the timer.
                    if (state == 4) {
                        player.pause();
                        state = 5;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    // 返回当前播放视频的时间位置
    public final int getCurrentPosition() {
        // Returns 0 unless the player reports that it is playing; any exception from the query
        // also gives 0.
        int i = 0;
        try {
            if (this.player.isPlaying())
                i = player.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }
    //返回当前视频的总时间
    public final int getDuration() {
        // 0 until onPrepared stores the length, and again after each openAndPrepare.
        return duration;
    }

    public final int getState() {
        return state;
    }

    public final boolean isPlaying() {
        boolean bool = false;
        try {
            synchronized (this.lock) {
                if (this.player != null)
                    bool = this.player.isPlaying();
                else
                    bool = false;
            }
        } catch (Exception e) {
            bool = false;
            return bool;
        }
        return bool;
    }

    public final void setPendingSeek(int pendingSeek) {
        this.pendingSeek = pendingSeek;
    }
    /**
     * 设置视频的时间位置
     * @param where 目标位置
     */
    public final boolean seekTo(int where) {
        // No seek is possible before onPrepared has set a duration; callers get false.
        if (duration == 0) {
            return false;
        }
        // Clamped into [0, duration]: with duration 60000, 75000 becomes 60000 and -5 becomes 0.
        if (where <= 0) {
            where = 0;
        }
        if (where >= duration) {
            where = duration;
        }
        synchronized (lock) {
            // Seeks are dropped while state is 0, 1, 2 or -1, yet the method still returns true.
            if (player != null && state != 2 && state != 0 && state != 1 && state != -1) {
                player.seekTo(where);
            }
        }
        return true;
    }

    //释放视频资源
    public final void release() {
        /*
         * 释放掉视频的各种资源
		 */
        try {
            // Position ticks stop before the player reference is handed off.
            this.cancelTimers();
            // The old player, possibly null, is queued to releaseHandler, which calls
            // MediaPlayer.release() on its looper; this method does not wait for that.
            releaseHandler.sendMessage(releaseHandler.obtainMessage(1, new ReleaseMessage(player, Integer.valueOf(state))));
            // Cleared so later calls here see no player and onPrepared ignores callbacks from the
            // old one.
            player = null;
            if (this.wifiLock != null) {
                this.wifiLock.release();
                this.wifiLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing when nothing is scheduled; purge removes cancelled tasks from the timer's queue
     * before the timer is dropped.
     */
    private void cancelTimers() {
        LogHub.uprootAll();
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * State -1 makes seekTo() skip seeking until init() sets state back to 0.
     */
    public final void markError() {
        this.state = -1;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogHub.disableTrees();
        // Callbacks from a player already replaced by init() are ignored, so a late prepare cannot
        // overwrite the current duration or state.
        if (mediaPlayer != player) {
            return;
        }
        // MediaPlayer.getDuration() is in ms and gives -1 when no duration is available.
        duration = mediaPlayer.getDuration();
        new StringBuilder("lll ------mMediaDuration---").append(duration);
        LogHub.disableTrees();
        state = 3;
        if(listener != null){
            listener.onStateChanged(8192); // 准备完成
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // 播放完成时回调的方法
        state = 6;
        if(listener != null){
            listener.onStateChanged(12288); // 播放完成
        }
        // The timer is stopped after notifying, so no position ticks follow completion.
        cancelTimers();
    }
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer){
        // Fired for every finished seek, including one issued by start() for a pending seek.
        if(listener != null)
        listener.onStateChanged(16384); // 定位完成
    }

    @Override
    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
        // 发生播放错误时回调的方法
        cancelTimers();
        if(listener != null)
        listener.onError(arg0, arg1, arg2);
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    /**
     * The buffered percentage is dropped; the listener only learns that buffering progressed.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        // 调用start()后视频缓冲时发生
        if(listener != null)
            listener.onBufferingUpdate();
    }

    @Override
    public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
        // false tells MediaPlayer the info event was not handled here.
        return false;
    }

    /**
     * Static, so it holds no reference to an AudioPlayer; it frees players handed over in messages
     * with what equal to 1.
     */
    private static final class ReleaseHandler extends Handler {

        public ReleaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            // Messages with another what or no payload are ignored, as is a null player from a
            // release() with nothing to free.
            if (message.what == 1 && message.obj != null) {
                ReleaseMessage releasemessage = (ReleaseMessage) message.obj;
                if (releasemessage.player != null) {
                    LogHub.disableTrees();
                    releasemessage.player.release();
                    LogHub.uprootAll();
                }
            }
        }
    }

    /**
     * Built when the class loads, on the looper of a LooperThread named "ProcessHandler"; releases
     * from every init() and release() call go through it.
     */
    private static ReleaseHandler releaseHandler = new ReleaseHandler((new LooperThread("ProcessHandler")).getLooper());

    /**
     * Carries the player to free and its state at hand-off; the handler reads only player.
     */
    private static final class ReleaseMessage {

        MediaPlayer player;
        Object state;
        public ReleaseMessage(MediaPlayer mediaplayer, Object obj) {
            player = mediaplayer;
            state = obj;
        }
    }

    /**
     * 播放状态的回调
     */
    public static interface PlayerListener {
        public void onError(MediaPlayer mp, int what, int extra);
        public void onBufferingUpdate();
        /**
         * Receives 4096 while preparing, 8192 when prepared, 12288 on completion and 16384 after a
         * seek, as sent by this class.
         */
        public void onStateChanged(int state);
        /**
         * Called about once a second from the Timer thread with the position in ms.
         */
        public void onPositionChanged(int position);
    }

}
