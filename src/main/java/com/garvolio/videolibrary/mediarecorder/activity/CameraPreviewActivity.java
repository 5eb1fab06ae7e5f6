/*
 * Runs a camera preview screen; subclasses supply its views and receive its raw preview frames.
 * onResume collects the subclass views and opens the camera on a background task. Back on the UI
 * thread, that task builds a PreviewSurface, sets the preview size and orientation, lays the
 * preview out as a screen-wide square and calls onCameraReady. The surface callbacks then start
 * the preview and pass each frame, through one reused buffer, to onPreviewData. Taps on the square
 * set focus and metering areas, the switch button reopens the camera with the other facing, and
 * onPause stops and releases everything before onCameraReleased.
 */
package com.garvolio.videolibrary.mediarecorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garvolio.videolibrary.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

/**
 * Subclasses must return non-null views from getFlashView, getSwitchView and getPreviewContainer
 * by onResume, and a bottom view whose layout params are RelativeLayout.LayoutParams.
 */
public abstract class CameraPreviewActivity extends Activity implements View.OnClickListener {
    /*屏幕常亮*/
    private PowerManager.WakeLock wakeLock;

    /*相应的控件*/
    private RelativeLayout previewContainer;
    /**
     * Rebuilt after each successful open; its holder callbacks start and stop the preview.
     */
    private PreviewSurface previewSurface;
    private View flashView;
    private View switchView;

    /*相机*/
    private Camera camera;
    /**
     * Fetched in configureCamera and reused by flash toggling and touch focus, so those rely on
     * configureCamera having run.
     */
    private Camera.Parameters cameraParameters;

    /*闪光灯开关*/
    private boolean flashOn;

    /*预览数据缓存*/
    private byte[] previewBuffer;

    /**
     * Requested preview size; configureCamera overwrites both fields with the size actually
     * chosen, and the layout height and frame buffer are derived from them.
     */
    public int previewWidth = 640;
    public int previewHeight = 480;

    /*宽度默认为480*/
    private int screenWidth = 480;

    /*预览帧率*/
    private int previewFps = 30;

    /*0~Camera.getNumberOfCameras()-1*/
    private int cameraId = -1;

    /*为 -1 时自动选择分辨率*/
    private int preferredSizeIndex = -1;

    /*用于标记前后摄像头 CameraInfo.CAMERA_FACING_FRONT前置为1*/
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /*是否已经开启预览*/
    private boolean previewStarted = false;

    /*是否正在切换摄像头*/
    private boolean switching = false;

    /*界面是否已暂停*/
    private boolean paused = false;

    /*预览显示旋转角度及是否镜像*/
    private int displayOrientation;
    /**
     * Set in configureCamera from the camera's facing and used with displayOrientation to map taps
     * back to camera coordinates.
     */
    private boolean mirrored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CameraPreviewActivity");
        // Held until onPause releases it; onResume creates a new one after that.
        wakeLock.acquire();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen width is also the side of the square preview area and the bound for focus
        // taps.
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        // The lock is null only after onPause, so the first resume does not take a second lock on
        // top of the one from onCreate.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CameraPreviewActivity");
            wakeLock.acquire();
        }

        flashView = getFlashView();
        // The assertions fail fast if a subclass returns null for a required view.
        Assert.assertNotNull(flashView);

        switchView = getSwitchView();
        Assert.assertNotNull(switchView);

        previewContainer = getPreviewContainer();
        Assert.assertNotNull(previewContainer);

        // The switch button is only ever made visible here; without a front camera it keeps
        // whatever visibility the layout gives it.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            switchView.setVisibility(View.VISIBLE);
        }

        openCameraAsync(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        // Drops the preview surface, the black cover and any focus box; the next successful open
        // rebuilds them.
        previewContainer.removeAllViews();

        if (previewSurface != null) {

            previewSurface.stopPreview();
        }

        if (camera != null) {
            // The frame callback is cleared before release so no further frames reach
            // onPreviewData.
            camera.setPreviewCallback(null);
            camera.release();
        }

        camera = null;

        // Subclasses are notified only after camera has been set to null.
        onCameraReleased();
    }

    /**
     * Opens the camera off the UI thread and finishes setup on it; the context is used only for
     * the failure toast. The switch button also calls this, and relies on the success path to
     * clear switching.
     */
    private void openCameraAsync(Context context) {
        new AsyncTask() {
            protected final Object doInBackground(Object[] params) {
                return openCamera();
            }

            protected final void onPostExecute(Object result) {
                // The activity may have paused while the open was running; in that case the new
                // camera is released instead of shown.
                if (paused) {
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                    return;
                }
                if (((Boolean) result).booleanValue() && camera != null) {

                    if (previewContainer.getChildCount() > 0) {
                        previewContainer.removeAllViews();
                    }

                    // This must follow a successful open, because the constructor registers the
                    // frame callback on camera.
                    previewSurface = new PreviewSurface(CameraPreviewActivity.this);

                    // Runs before the layout params are built, so previewWidth and previewHeight
                    // already hold the chosen size.
                    configureCamera();

                    RelativeLayout.LayoutParams layoutParams;

                    // The preview is shown turned to portrait, so its height is the screen width
                    // times width over height: a 1080 px screen and 640x480 give a 1080 x 1440
                    // view aligned to the top.
                    layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * (previewWidth / (previewHeight * 1.0f))));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

                    // A black view starting at screenWidth covers everything below the top square,
                    // so only a square of the preview shows.
                    RelativeLayout.LayoutParams layoutParamsBlack = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParamsBlack.topMargin = screenWidth;

                    View view = new View(CameraPreviewActivity.this);

                    view.setFocusable(false);
                    view.setBackgroundColor(Color.BLACK);
                    view.setFocusableInTouchMode(false);

                    previewContainer.addView(previewSurface, layoutParams);
                    previewContainer.addView(view, layoutParamsBlack);

                    // The bottom view is pushed below the square; its params are cast, so it must
                    // sit in a RelativeLayout.
                    View bottomView = getBottomView();

                    ((RelativeLayout.LayoutParams) bottomView.getLayoutParams()).topMargin = screenWidth;
                    bottomView.setVisibility(View.VISIBLE);

                    switchView.setOnClickListener(CameraPreviewActivity.this);
                    flashView.setOnClickListener(CameraPreviewActivity.this);

                    // Front cameras get no flash button; for a back camera, a torch that was on
                    // before a switch is turned back on.
                    if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        flashView.setVisibility(View.GONE);
                    } else {
                        flashView.setVisibility(View.VISIBLE);
                        if (flashOn) {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(cameraParameters);
                        }
                    }

                    // Re-enables the switch button now that the new camera is showing.
                    switching = false;

                    onCameraReady();

                } else {
                    // A false result from openCamera, or a null camera, ends the activity with a
                    // toast.
                    Log.i("CameraPreviewActivity", "无法连接到相机!");
                    Toast.makeText(context, "无法连接到相机,请检查是否有此权限", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }.execute(new String[]{"start"});
    }

    /**
     * 打开相机，在非ui线程调用
     */
    private boolean openCamera() {
        try {

            // The last camera whose facing matches cameraFacing wins; if none matches, cameraId
            // keeps its previous value, and -1 means the default camera is opened.
            if (8 < Build.VERSION.SDK_INT) {
                int numberOfCameras = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == cameraFacing) {
                        cameraId = i;
                    }
                }

            }

            // The old camera is stopped and released before the new one opens, which is how a
            // switch swaps devices.
            if (previewStarted && camera != null) {
                previewStarted = false;
                camera.stopPreview();
            }

            if (camera != null) {
                camera.release();
            }

            if (cameraId >= 0) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }

            return true;
        } catch (Exception e) {
        }

        // Reached only when something in the try threw; every exception is swallowed and reported
        // as false.
        return false;
    }

    /**
     * 配置照相机，并设置预览方向
     */
    private void configureCamera() {
        // Called from onPostExecute and again on each surfaceChanged; a null camera ends the
        // activity.
        if (camera == null) {
            Log.i("CameraPreviewActivity", "无法连接到相机!");
            finish();
            return;
        }
        cameraParameters = camera.getParameters();

        List<Camera.Size> cameraSizes = cameraParameters.getSupportedPreviewSizes();

        if (cameraSizes != null && cameraSizes.size() > 0) {
            // After sorting by height, then width, an exact match for the requested size wins;
            // otherwise the middle entry is used, for example index 3 of 7 sizes.
            Collections.sort(cameraSizes, new SizeComparator());

            Camera.Size size = null;

            if (preferredSizeIndex == -1) {
                boolean flag = false;

                int i = 0;
                while (i < cameraSizes.size()) {
                    Camera.Size cS = cameraSizes.get(i);
                    if (cS != null && cS.width == previewWidth && cS.height == previewHeight) {
                        flag = true;
                        size = cS;
                        break;
                    }
                    i++;
                }

                if (!flag) {
                    int index = cameraSizes.size() / 2;
                    size = cameraSizes.get(index >= cameraSizes.size() ? cameraSizes.size() - 1 : index);
                }

            } else {

                // A preferred index past the end is clamped to the largest size and stored back.
                if (preferredSizeIndex >= cameraSizes.size()) {
                    preferredSizeIndex = cameraSizes.size() - 1;
                }

                size = cameraSizes.get(preferredSizeIndex);
            }

            if (size != null) {
                previewWidth = size.width;
                previewHeight = size.height;
                cameraParameters.setPreviewSize(previewWidth, previewHeight);
            }
        }

        // An NV21 frame takes 12 bits per pixel, so 640x480 needs 460800 bytes; only this one
        // buffer is queued, and onPreviewFrame hands it back after each frame.
        previewBuffer = new byte[previewWidth * previewHeight * 3 / 2];
        camera.addCallbackBuffer(previewBuffer);
        cameraParameters.setPreviewFrameRate(previewFps);

        if (Build.VERSION.SDK_INT > 8) {
            int rotation = 0;
            int cameraId = this.cameraId;

            if (cameraId < 0) {
                // Camera.open() opened the first back-facing camera.
                Camera.CameraInfo backInfo = new Camera.CameraInfo();
                // Walking down from the last index leaves cameraId at the lowest back-facing
                // index.
                for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
                    Camera.getCameraInfo(i, backInfo);
                    if (backInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraId = i;
                    }
                }
            }

            if (android.os.Build.VERSION.SDK_INT > 8) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                mirrored = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
                // Converts the display's rotation constant into degrees.
                switch (displayRotation) {
                    case Surface.ROTATION_0:
                        displayRotation = 0;
                        break;
                    case Surface.ROTATION_90:
                        displayRotation = 90;
                        break;
                    case Surface.ROTATION_180:
                        displayRotation = 180;
                        break;
                    case Surface.ROTATION_270:
                        displayRotation = 270;
                        break;
                }
                // Front cameras compensate for mirroring: orientation 270 with display 0 gives
                // (360 - 270) % 360 = 90. Back cameras subtract instead: orientation 90 with
                // display 0 gives 90.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    rotation = (360 - (info.orientation + displayRotation) % 360) % 360;
                } else {
                    rotation = (info.orientation - displayRotation + 360) % 360;
                }
            }

            camera.setDisplayOrientation(rotation);
            // Kept for mapping touch points back into camera coordinates.
            displayOrientation = rotation;

            // Auto focus is chosen only when focus areas are supported, which the touch handler
            // also needs.
            if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT && cameraParameters.getMaxNumFocusAreas() > 0) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

        } else {
            // On API 8 and below the rotation is a fixed 90 degrees, and mirrored keeps its
            // earlier value.
            camera.setDisplayOrientation(90);
            displayOrientation = 90;
        }

        // None of the parameter changes above reach the camera until this call.
        camera.setParameters(cameraParameters);
    }

    /**
     * 计算触摸对焦区域
     *
     * @param x      触摸点x坐标
     * @param y      触摸点y坐标
     * @param width  屏幕宽度
     * @param height 屏幕高度
     */
    public static Rect calculateFocusArea(int x, int y, int width, int height) {
        // Maps a point in a width x height box onto the camera's -1000..1000 area space and builds
        // a 300-wide square around it. Right and bottom are taken from the clamped left and top,
        // so at the low edge the box stays 300 wide (x 0 gives -1000..-700) but at the high edge
        // it shrinks (x equal to width gives 850..1000); the centre gives -150..150.
        final int r = 150;

        final int centerX = (int) (((float) x / width) * (2 * 1000) - 1000);
        final int centerY = (int) (((float) y / height) * (2 * 1000) - 1000);

        final int left = clamp(centerX - r, -1000, 1000);
        final int right = clamp(left + 2 * r, -1000, 1000);
        final int top = clamp(centerY - r, -1000, 1000);
        final int bottom = clamp(top + 2 * r, -1000, 1000);

        return new Rect(left, top, right, bottom);
    }

    /**
     * 合理范围
     */
    public static int clamp(int x, int min, int max) {
        // For example, clamp(1150, -1000, 1000) gives 1000 and clamp(-1150, -1000, 1000) gives
        // -1000.
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    @Override
    public void onClick(View v) {
        // Flash toggling keeps flashOn in step with the button's selected state, so a later reopen
        // of the back camera can restore the torch.
        final int id = v.getId();
        if (id == flashView.getId()) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                if (flashOn) {
                    flashOn = false;
                    flashView.setSelected(false);
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    flashOn = true;
                    flashView.setSelected(true);
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }

                camera.setParameters(cameraParameters);

            } else {
                Log.i("CameraPreviewActivity", "不能开启闪光灯");
            }
        } else if (id == switchView.getId()) {
            // The switching flag ignores repeat taps until onPostExecute has shown the new camera.
            if (!switching) {
                switching = true;
                cameraFacing = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
                openCameraAsync(this);
            }
        }
    }

    /**
     * 比较器，按分辨率的由小排到大
     */
    public static final class SizeComparator implements Comparator<Object> {
        /**
         * Orders sizes by height, then width, ascending: 640x480 comes before 720x480, which comes
         * before 1280x720. Both arguments must be Camera.Size.
         */
        public final int compare(Object obj1, Object obj2) {
            Camera.Size s1 = (Camera.Size) obj1;
            Camera.Size s2 = (Camera.Size) obj2;

            return s1.height != s2.height ? s1.height - s2.height : s1.width - s2.width;
        }
    }

    /**
     * 相机预览的界面
     */
    final class PreviewSurface extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

        private SurfaceHolder holder;
        private FocusIndicator focusIndicator;
        private Bitmap bitmap;

        public PreviewSurface(Context context) {
            super(context);

            holder = getHolder();
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Frames arrive only while a buffer is queued; configureCamera queues previewBuffer.
            camera.setPreviewCallbackWithBuffer(this);

            // The focus box bitmap sets the size of the tap indicator and how far taps are kept
            // from the square's edges.
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.focus_box);
        }

        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            // Any running preview is stopped before the display is bound. On IOException the
            // camera is released, and the following surfaceChanged ends the activity through
            // configureCamera's null check.
            try {
                stopPreview();
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                camera.release();
                camera = null;
            }
        }

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The preview is stopped before reconfiguring because its size can only change while
            // stopped; it is then started once and an auto focus runs with no callback.
            stopPreview();
            configureCamera();
            if (!previewStarted && camera != null) {
                previewStarted = true;
                camera.startPreview();
            }
            if (camera != null) {
                camera.autoFocus(null);
            }
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            // A RuntimeException, which the camera throws once it has been released, is ignored.
            try {
                this.holder.addCallback((SurfaceHolder.Callback) null);
                camera.setPreviewCallback(null);
            } catch (RuntimeException e) {

            }
        }

        public final void stopPreview() {
            // previewStarted is shared with openCamera and surfaceChanged, so the camera's
            // stopPreview is only called on a running preview.
            if (previewStarted && camera != null) {
                previewStarted = false;
                camera.stopPreview();
            }
        }

        @Override
        public final void onPreviewFrame(byte[] data, Camera camera) {
            // data is the filled callback buffer; onPreviewData must copy anything it keeps, because
            // the buffer is handed back for the next frame right after.
            CameraPreviewActivity.this.onPreviewData(data);
            camera.addCallbackBuffer(data);
        }

        @Override
        public final boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Only taps inside the top square, where the preview is visible, set focus.
                    if (y <= screenWidth) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        // The centre is clamped so the whole box stays inside the square: a 100 px
                        // box on a 1080 px screen keeps x within 50..1030.
                        x = clamp(x, width / 2, screenWidth - width / 2);
                        y = clamp(y, height / 2, screenWidth - height / 2);

                        // Removes any earlier indicator so only one shows.
                        for (int i = 0; i < previewContainer.getChildCount(); i++) {
                            View view = previewContainer.getChildAt(i);
                            View childView = focusIndicator;
                            if (childView == view) {
                                previewContainer.removeViewAt(i);
                                break;
                            }
                        }

                        focusIndicator = new FocusIndicator(CameraPreviewActivity.this, x - width / 2, y - height / 2, bitmap);
                        previewContainer.addView(focusIndicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                        // The touch point is mapped back through the mirroring and display rotation
                        // of the whole view into camera area coordinates.
                        Matrix matrix = new Matrix();
                        matrix.setScale(mirrored ? -1 : 1, 1);
                        matrix.postRotate(displayOrientation);
                        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
                        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
                        Matrix inverse = new Matrix();
                        // The inverse takes the view centre to (0, 0). Adding 1000 and passing
                        // 2000 as the size makes calculateFocusArea recompute that same point, so
                        // a tap at the centre yields -150..150.
                        matrix.invert(inverse);
                        float[] point = new float[]{x, y};
                        inverse.mapPoints(point);
                        Rect focusArea = calculateFocusArea((int) point[0] + 1000, (int) point[1] + 1000, 2000, 2000);

                        List<Camera.Area> areas = new ArrayList<Camera.Area>();
                        // 1000 is the largest weight the camera accepts for an area.
                        areas.add(new Camera.Area(focusArea, 1000));

                        // Each kind of area is set only when the camera reports support for it.
                        if (cameraParameters.getMaxNumFocusAreas() > 0) {
                            cameraParameters.setFocusAreas(areas);
                        }
                        if (cameraParameters.getMaxNumMeteringAreas() > 0) {
                            cameraParameters.setMeteringAreas(areas);
                        }

                        // Any running focus is cancelled before the new areas are applied, and
                        // then focus restarts.
                        camera.cancelAutoFocus();
                        camera.setParameters(cameraParameters);
                        camera.autoFocus(null);
                    }
                    break;
                // On release the indicator is taken down after an 800 ms pause.
                case MotionEvent.ACTION_UP:
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < previewContainer.getChildCount(); i++) {
                        View view = previewContainer.getChildAt(i);
                        View childView = focusIndicator;
                        if (childView == view) {
                            previewContainer.removeViewAt(i);
                            break;
                        }
                    }
                    break;
            }
            // Returning true for every event keeps the gesture's later events, including
            // ACTION_UP, coming to this view.
            return true;
        }

        /**
         * 对焦框
         */
        final class FocusIndicator extends View {

            /**
             * Offset of the bitmap's top-left corner inside the container.
             */
            int left;
            int top;
            Bitmap bitmap;

            public FocusIndicator(Context context, int left, int top, Bitmap bitmap) {
                super(context);
                this.left = left;
                this.top = top;
                this.bitmap = bitmap;
            }

            protected final void onDraw(Canvas canvas) {
                canvas.drawBitmap(bitmap, left, top, null);
                super.onDraw(canvas);
            }
        }
    }

    /**
     * 底部界面
     */
    public abstract View getBottomView();

    /**
     * 预览的容器
     */
    public abstract RelativeLayout getPreviewContainer();

    /**
     * 切换摄像头
     */
    public abstract View getSwitchView();

    /**
     * 闪光灯
     */
    public abstract View getFlashView();

    /**
     * 预览帧回调，实现这个方法可以获取数据
     *
     * @param data 数据
     */
    public abstract void onPreviewData(byte[] data);

    /**
     * 相机准备完毕
     */
    public abstract void onCameraReady();

    /**
     * 相机释放后回调
     */
    public abstract void onCameraReleased();
}
