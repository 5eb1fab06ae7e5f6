/*
 * Wraps one android.hardware.Camera for the scanner as a process-wide instance created by init.
 * The expected order is openDriver, startPreview, then repeated requestPreviewFrame and
 * requestAutoFocus calls, and finally stopPreview or closeDriver. Each request is ignored unless
 * the camera is open and previewing, and the camera and previewing flag are shared state guarded
 * by this object's lock.
 */
package com.garvolio.oops.barcode.camera;

import android.app.Application;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码用的摄像头: 打开/关闭, 预览, 把一帧预览数据 (what 1, arg1 宽, arg2 高, obj 数据) 交给解码线程,
 * 自动对焦完成后稍后给扫码 Handler 发 what 0 以便再次对焦.
 */
public final class CameraManager {

    /** 预览帧消息 */
    public static final int MSG_PREVIEW_FRAME = 1;
    /** 对焦完成消息 */
    public static final int MSG_AUTO_FOCUS = 0;
    /**
     * Delay before the focus message goes out, so focusing repeats about every 1.5 seconds while
     * the handler keeps asking.
     */
    private static final long AUTO_FOCUS_INTERVAL = 1500L;

    private static CameraManager cameraManager;

    private final Application application;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    private CameraManager(Application application) {
        this.application = application;
    }

    /**
     * Only the first call creates the instance; get and getInstance return null until then.
     */
    public static void init(Application application) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(application);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            Camera opened = Camera.open();
            if (opened == null) {
                throw new IOException("no camera");
            }
            camera = opened;
            camera.setPreviewDisplay(holder);
            // Turns the on-screen preview to portrait; frame data stays in the sensor's
            // orientation, which DecodeHandler rotates.
            camera.setDisplayOrientation(90);
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Preview size as the camera reports it, width and height in sensor orientation; it
            // travels with every frame as arg1 and arg2.
            cameraResolution = new Point(size.width, size.height);
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Preview is stopped and the flag reset before release, so a reopened camera starts
            // out not previewing.
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears a pending one-shot request so no frame is delivered after preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void requestPreviewFrame(final Handler handler) {
        if (camera != null && previewing && handler != null) {
            // One-shot callback: at most one frame per call, so the decoder must ask again for
            // each further frame.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    Point resolution = cameraResolution;
                    if (data != null && resolution != null) {
                        handler.obtainMessage(MSG_PREVIEW_FRAME, resolution.x, resolution.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    public synchronized void requestAutoFocus(final Handler handler) {
        if (camera != null && previewing && handler != null) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        handler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, AUTO_FOCUS_INTERVAL);
                    }
                });
            } catch (RuntimeException e) {
                // If autoFocus throws, the retry message is still scheduled so the focus loop
                // keeps going.
                handler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, AUTO_FOCUS_INTERVAL);
            }
        }
    }
}
