/*
 * Starts a named maximum-priority thread running an Android Looper and blocks the constructor
 * until that thread has published its Looper, so getLooper returns it right after construction.
 */
package com.garvolio.infrastructure.runtime.event;

import android.os.Looper;

public final class LooperThread implements Runnable {
    private final Object lock = new Object();
    private Looper looper;

    public final Looper getLooper() {
        return looper;
    }

    public LooperThread(String name) {
        Thread thread = new Thread(null, this, name);
        thread.setPriority(10);
        thread.start();
        synchronized (lock) {
            // Interrupts are ignored and waiting resumes until the looper is set.
            while (looper == null)
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            return;
        }
    }

    @Override
    public final void run() {
        synchronized (lock) {
            Looper.prepare();
            looper = Looper.myLooper();
            lock.notifyAll();
        }
        Looper.loop();
    }
}
