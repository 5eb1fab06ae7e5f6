/*
 * Finishes the given activity 300 seconds after the last restart. Construction starts the
 * countdown. restartTimer cancels the pending task and schedules a new ActivityFinisher. stop
 * cancels the task and shuts down the single scheduler thread.
 */
package com.garvolio.oops.barcode.decode;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class ScanTimer {
    /**
     * The factory makes daemon threads, so a pending timeout does not keep the JVM alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    private ScheduledFuture<?> timeoutTask;
    private final Activity activity;

    public ScanTimer(Activity activity) {
        super();
        this.timeoutTask = null;
        this.activity = activity;
        this.restartTimer();
    }

    public final void restartTimer() {
        this.cancelTimer();
        this.timeoutTask = executor
                .schedule(new ActivityFinisher(this.activity), 300L, TimeUnit.SECONDS);
    }

    private void cancelTimer() {
        if (this.timeoutTask != null) {
            // Passing true interrupts the task if it is already running.
            this.timeoutTask.cancel(true);
            this.timeoutTask = null;
        }
    }

    public final void stop() {
        this.cancelTimer();
        // After shutdown, the schedule call in restartTimer is rejected, so the timer cannot be
        // reused.
        this.executor.shutdown();
    }

    private static final class DaemonThreadFactory implements ThreadFactory {
        @Override
        public final Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    }
}
