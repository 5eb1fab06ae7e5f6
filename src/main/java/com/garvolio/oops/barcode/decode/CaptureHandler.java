/*
 * Drives the scan loop on the thread that created this Handler. start launches DecodeThread and
 * begins the camera preview. It then asks CameraManager for a preview frame, aimed at the decode
 * thread's handler, and for an autofocus with this handler as target. Incoming message codes move
 * a small state machine between READY, DECODING and STOPPED: a result code hands the text to
 * CaptureActivity, a restart code asks for the next frame, and a failure code shows a toast and
 * asks again. stop halts the preview, drops pending messages and quits the decode looper.
 */
package com.garvolio.oops.barcode.decode;

import android.os.Handler;
import android.os.Message;

import com.garvolio.oops.barcode.CaptureActivity;
import com.garvolio.oops.barcode.camera.CameraManager;
import com.garvolio.oops.common.ToastBuilder;

public final class CaptureHandler extends Handler {
    DecodeThread   thread;
    /**
     * Holds one of the DecodeState values; restartDecode does nothing unless it is DECODING.
     */
    private int    state;
    CaptureActivity activity;

    public CaptureHandler(CaptureActivity activity) {
        this.thread = null;
        this.activity = null;

        this.activity = activity;
        this.thread = new DecodeThread(activity);
    }

    public final void start() {
        if (!this.thread.isAlive()) {
            this.thread.start();
        }
        // DECODING is set first so the restartDecode call below passes its guard and requests the
        // first frame.
        this.state = DecodeState.DECODING;

        CameraManager.getInstance().startPreview();
        restartDecode();
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Autofocus is re-requested only while READY, so the loop ends once stop sets
                // STOPPED.
                if (this.state == DecodeState.READY) {
                    CameraManager.getInstance().requestAutoFocus(this);
                    return;
                }
                break;
            case 2:
                this.state = DecodeState.READY;
                CameraManager.getInstance().requestPreviewFrame(this.thread.getHandler());
                return;
            case 3:
                // DECODING after a result means a later code 4 resumes scanning through
                // restartDecode.
                this.state = DecodeState.DECODING;
                this.activity.handleDecodeResult((String) msg.obj);
                return;
            case 4:
                this.restartDecode();
                return;
            case 7:
                ToastBuilder.with(this.activity).setText("扫描失败").show();
                this.state = DecodeState.READY;
                CameraManager.getInstance().requestPreviewFrame(this.thread.getHandler());
                return;
        }
    }

    public final void requestDecode(String desc) {
        if (!this.thread.isAlive()) {
            this.thread.start();
        }
        // Code 6 carries the description string to the decode thread; getHandler blocks until that
        // thread's handler exists.
        Message message = this.thread.getHandler().obtainMessage(6);
        message.obj = desc;
        message.sendToTarget();
    }

    public final void stop() {
        this.state = DecodeState.STOPPED;
        CameraManager.getInstance().stopPreview();
        // Only codes 0 to 3 are cleared here; with the state STOPPED, a later code 0 or 4 also
        // does nothing.
        this.removeMessages(3);
        this.removeMessages(2);
        this.removeMessages(1);
        this.removeMessages(0);
        // The decode thread's looper is quit so the thread ends.
        if (this.thread.isAlive()) {
            this.thread.getHandler().getLooper().quit();
        }
    }

    private void restartDecode() {
        if (this.state == DecodeState.DECODING) {
            this.state = DecodeState.READY;
            CameraManager.getInstance().requestPreviewFrame(this.thread.getHandler());
            CameraManager.getInstance().requestAutoFocus(this);
        }
    }

    private static final class DecodeState {
        public static final int READY = 1;
        public static final int DECODING = 2;
        public static final int STOPPED = 3;
        private static final int[] ALL_STATES = new int[]{READY, DECODING, STOPPED};
    }
}
