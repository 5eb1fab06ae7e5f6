/*
 * A background thread with its own Looper that hosts a DecodeHandler. CaptureHandler posts decode
 * work to it through getHandler, which blocks until run has created the handler.
 */
package com.garvolio.oops.barcode.decode;

import android.os.Handler;
import android.os.Looper;

import com.garvolio.oops.barcode.CaptureActivity;

import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {
    private final CountDownLatch handlerReady;
    private Handler handler;
    CaptureActivity activity;

    DecodeThread(CaptureActivity activity) {
        this.activity = activity;
        this.handlerReady = new CountDownLatch(1);
    }

    final Handler getHandler() {
        try {
            // If the wait is interrupted it ends early, and the field is returned as it stands,
            // possibly still null.
            this.handlerReady.await();
        } catch (InterruptedException e) {
        }

        return this.handler;
    }

    @Override
    public final void run() {
        Looper.prepare();
        this.handler = new DecodeHandler(this.activity);
        this.handlerReady.countDown();
        Looper.loop();
    }
}
