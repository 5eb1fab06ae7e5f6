/*
 * Activity that scans with the live camera, or decodes a picture picked from the album, and hands
 * the decoded text back to its caller as the "result" extra. onResume either opens the camera at
 * once or waits for surfaceCreated. initCamera then opens the CameraManager driver, maps the
 * on-screen crop frame into camera-resolution pixels and starts a CaptureHandler. onPause stops
 * and drops the handler and closes the driver. handleDecodeResult beeps, vibrates, sets the result
 * and finishes. The surfaceReady flag is the shared state that decides when initCamera runs.
 */
package com.garvolio.oops.barcode;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.barcode.camera.CameraManager;
import com.garvolio.oops.barcode.decode.CaptureHandler;
import com.garvolio.oops.barcode.decode.ScanTimer;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;

import java.io.IOException;

/**
 * This activity opens the camera and scans for barcodes; a picture picked from
 * the album can be decoded as well.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Decoding driver. It is created lazily in initCamera or onActivityResult and set back to null
     * in onPause, so each resume builds a new one.
     */
    private CaptureHandler handler;
    /**
     * True while the preview surface exists. onResume uses it to choose between opening the camera
     * now and waiting for surfaceCreated.
     */
    private boolean surfaceReady;
    /**
     * Restarted on every decode result and stopped in onDestroy.
     */
    private ScanTimer scanTimer;
    /*
     * 声音部分
     */
    private MediaPlayer beepPlayer;
    /**
     * Recomputed on each resume. It is false unless the ringer is in normal mode.
     */
    private boolean playBeep;
    /**
     * Set on every resume; handleDecodeResult vibrates only while it is true.
     */
    private boolean vibrate;

    /** 用户引导文本 */
    private TextView indicatorText;

    /** 裁剪矩形范围 */
    private int cropLeft = 0;
    /**
     * All four crop values are in camera-resolution pixels with width and height swapped.
     * initCamera sets them, and they stay 0 until the camera has opened once.
     */
    private int cropTop = 0;

    private int cropWidth = 0;
    private int cropHeight = 0;

    /**
     * The full preview container and the visible crop frame inside it. Their view sizes are the
     * reference used to scale the frame to camera pixels.
     */
    private RelativeLayout containerLayout = null;
    private RelativeLayout cropLayout = null;

    /**
     * Exposed through isCropDirty. initCamera clears it after it recomputes the crop rectangle.
     */
    private boolean cropDirty = false;
    boolean decodeEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_qr_scan);
        // Initialises the shared CameraManager with the application context before onResume,
        // onPause and initCamera use CameraManager.get().
        CameraManager.init(getApplication());
        surfaceReady = false;

        scanTimer = new ScanTimer(this);

        containerLayout = (RelativeLayout)findViewById(R.id.capture_containter);
        cropLayout = (RelativeLayout)findViewById(R.id.capture_crop_layout);
        indicatorText = (TextView)findViewById(R.id.indicatorText);

        // 添加动画
        ImageView scanLine = (ImageView)findViewById(R.id.capture_scan_line);
        // The scan line moves from the top of its parent to 90% of the parent's height in 1.5 s.
        // It then plays backwards, repeating forever (repeat count -1) at constant speed.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        mAnimation.setDuration(1500);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        scanLine.setAnimation(mAnimation);

        // Closing with the back control sets no result, so the caller receives RESULT_CANCELED.
        findViewById(R.id.back).setOnClickListener(
                new DelegatingClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }));

        // Opens the album picker. onActivityResult handles the picked image only when it comes
        // back with request code 101 and RESULT_OK.
        findViewById(R.id.photoAlbum).setOnClickListener(
                new DelegatingClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppNavigator.openChoosePhotoWithCrop(CaptureActivity.this);
                    }
                }));

    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView)findViewById(R.id.capture_preview))
                .getHolder();
        // If the surface survived the pause, the camera opens now. Otherwise the activity
        // registers for surfaceCreated, which calls initCamera once the surface exists.
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Older Android versions need the push-buffer type for camera preview surfaces; newer
            // versions ignore this setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        playBeep = true;
        AudioManager audioService = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off for this resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }

        {
            // The player is built once and kept across resumes, and it is released only in
            // onDestroy. The volume keys are routed to the music stream, the same stream the beep
            // plays on.
            if (playBeep && beepPlayer == null) {
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                beepPlayer = new MediaPlayer();
                beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                beepPlayer.setOnCompletionListener(beepCompletionListener);

                AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
                try {
                    beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                            file.getLength());
                    file.close();
                    // Plays at half volume on both channels.
                    beepPlayer.setVolume(0.50f, 0.50f);
                    beepPlayer.prepare();
                } catch (IOException e) {
                    // If loading fails, the player is released and set to null, so
                    // handleDecodeResult skips the beep.
                    beepPlayer.release();
                    beepPlayer = null;
                }
            }
            vibrate = true;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped and discarded before the camera driver closes. initCamera or
        // onActivityResult creates a new one later.
        if (handler != null) {
            handler.stop();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        scanTimer.stop();
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the scan result
     * 
     * @param obj decoded text
     */
    public final void handleDecodeResult(String obj) {
        // The scan timer restarts before the beep and vibration feedback.
        scanTimer.restartTimer();
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
        // An empty string means decoding failed: a toast is shown and no result is set, so the
        // caller sees RESULT_CANCELED. A null obj takes the else branch and is returned as a null
        // "result" extra.
        if (obj != null && obj.equals("")) {
            Toast.makeText(CaptureActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", obj);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        // The activity finishes in both branches, so one decode result always ends the scan.
        CaptureActivity.this.finish();

    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Any exception from opening or measuring the camera goes to the dialog in the catch
            // below.
            CameraManager.get().openDriver(surfaceHolder);

            Point point = CameraManager.get().getCameraResolution();
            // On a 1920x1080 resolution, the swap gives width 1080 and height 1920.
            int width = point.y;// 宽高对调
            int height = point.x;

            // 计算实际界面裁剪后的矩形（较为复杂）
            int x = cropLayout.getLeft() * width / containerLayout.getWidth();
            // Each edge is scaled by camera size over container size. For example, a frame left of
            // 100 in a 720-wide container gives 100*1080/720 = 150. Multiplying before dividing
            // keeps integer division from cutting the ratio to 0. A container of zero width or
            // height throws ArithmeticException, which ends in the permission dialog below.
            int y = cropLayout.getTop() * height / containerLayout.getHeight();

            // These locals shadow the fields of the same name; the setters below copy them into
            // the fields.
            int cropWidth = cropLayout.getWidth() * width / containerLayout.getWidth();
            int cropHeight = cropLayout.getHeight() * height / containerLayout.getHeight();

            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
            setCropLeft(x);
            setCropTop(y);
            // Marks the crop rectangle as matching the current camera.
            cropDirty = false;

        } catch (Exception ioe) {

            // The dialog cannot be cancelled, and its only button closes the activity. The return
            // skips starting the handler.
            DialogBuilder.create(
                    new MaterialDialog.Builder(this).cancelable(false).title("提示").content("无法获取摄像头权限," + "请检查是否已经打开摄像头权限")
                            .positiveText("确定").callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            dialog.dismiss();
                            CaptureActivity.this.finish();
                        }
                    })).show();
            return;
        }
        // Reuses a handler already created by onActivityResult if there is one.
        if (handler == null) {
            handler = new CaptureHandler(this);
        }
        // 开始解码
        handler.start();
    }

    /**
     * Size changes are ignored; the crop is computed only when the camera opens.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag stops a repeated callback from initialising the camera a second time while the
        // surface is ready.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface instead of using this
        // one.
        surfaceReady = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CaptureActivity.this.finish();
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public final void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Returns null while paused, or before initCamera or a picked image has created the handler.
     */
    public final Handler getHandler() {
        return handler;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked path comes from the pick_single_image extra, and a blank path is ignored.
        if (requestCode == 101
                && resultCode == RESULT_OK
                && data != null) {
            // The handler is usually null here, because onPause cleared it when the picker opened
            // and onActivityResult runs before onResume.
            if (handler == null) {
                handler = new CaptureHandler(this);
            }
            String path = data.getStringExtra("pick_single_image");

            if (StringUtils.isNotBlank(path)) {
                handler.requestDecode(path);
            }

        }
    }

    public final boolean isCropDirty() {
        return cropDirty;
    }

    /**
     * 获取裁剪矩形左边坐标
     */
    public final int getCropLeft() {
        return cropLeft;
    }

    /**
     * 获取裁剪矩形上边坐标
     */
    public final int getCropTop() {
        return cropTop;
    }

    /**
     * 获取裁剪矩形宽度
     */
    public final int getCropWidth() {
        return cropWidth;
    }

    /**
     * 获取裁剪矩形高度
     */
    public final int getCropHeight() {
        return cropHeight;
    }

    /**
     * 设置裁剪矩形左边坐标
     */
    private void setCropLeft(int left) {
        cropLeft = left;
    }

    /**
     * 设置裁剪矩形上边坐标
     */
    private void setCropTop(int top) {
        cropTop = top;

    }

    /**
     * 设置裁剪矩形宽度
     */
    private void setCropWidth(int width) {
        cropWidth = width;

    }

    /**
     * 设置裁剪矩形高度
     */
    private void setCropHeight(int height) {
        cropHeight = height;
    }
}
