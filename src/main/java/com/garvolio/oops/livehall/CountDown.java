/*
 * Runs a countdown toward a fixed end moment on a Handler, calling onTick with the remaining
 * milliseconds about once a second until the chosen clock passes that moment, then onFinish once.
 * start, cancel and handleMessage share the stopped flag and the pending message under the
 * object's lock, so a cancel from another thread also stops a message already waiting to run.
 */
package com.garvolio.oops.livehall;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时
 */
public abstract class CountDown {

    public CountDown(long millisInFuture, int clockType ){
        // An absolute moment on the clock picked by clockType, not a duration.
        this.millisInFuture = millisInFuture;
        this.countDownInterval = 1000;
        this.clockType = clockType;
    }
    //倒计时结束的时间点
    private final long millisInFuture;
    //倒计时周期
    private final long countDownInterval;
    //使用时间类型, 0 为系统时间, 其他为开机时间
    private int clockType = 1;
    //是否已停止
    private boolean stopped = false;

    /**
     * 同步取消
     */
    public synchronized final void cancel() {
        stopped = true;
        handler.removeMessages(0);

    }
    /**
     * 同步开始
     */
    public synchronized final CountDown start() {
        stopped = false;
        // An end moment of zero or below calls onFinish at once, with no tick.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            handler.sendMessage(handler.obtainMessage(0));
        }
        return this;
    }


    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so the object
     * must be created on a thread that has one; every callback runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {

            synchronized (CountDown.this) {
                if (stopped) {
                    return;
                }
                //两个时间获取方式
                final long millisLeft = clockType==0?millisInFuture - System.currentTimeMillis():millisInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                    removeMessages(0);
                } else {
                    onTick(millisLeft);

                    sendEmptyMessageDelayed(0, countDownInterval);
                }
            }
        }
    };
}
