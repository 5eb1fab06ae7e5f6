/*
 * Records one square video clip of 2 to 60 seconds from the camera preview that
 * CameraPreviewActivity delivers. Each preview frame is rotated upright, cropped to the top square
 * through a JPEG round trip and drawn onto the MediaRecorder input surface. Frames are accepted
 * only after the recorder has started, which the recording flag and recorderSurface enforce. Only
 * one clip exists at a time: while videoFile is non-null no new take starts until the rollback
 * button, pressed twice, deletes the clip. Finishing pulls a cover frame on a background thread,
 * falling back to the first drawn frame, writes it as a .jpg next to the video and returns the
 * paths and the duration.
 */
package com.garvolio.videolibrary.mediarecorder.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.videolibrary.R;
import com.garvolio.videolibrary.mediarecorder.util.DebugLog;
import com.garvolio.videolibrary.mediarecorder.util.RecordConfig;
import com.garvolio.videolibrary.mediarecorder.util.YuvRotator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * 小视频录制界面。
 * 启动时传入 savedPath（保存目录），点录制键开始/停止，录一段 2~60 秒的视频；回删键点两次删掉这段；
 * 完成键截取封面（与视频同名的 .jpg，放在视频旁边）后以 RESULT_OK 返回
 * videoPath、videoCoverPath、duration（毫秒）。
 * 预览帧由 CameraPreviewActivity 交来，转成竖向、取上方可见的正方形，画进 MediaRecorder 的输入 Surface。
 */
public class RecorderActivity extends CameraPreviewActivity {
    private static final String TAG = "RecorderActivity";

    /*最长录制时间，即 ProgressView 的满宽*/
    private static final int MAX_DURATION = 60000;

    /*最短录制时间，即 ProgressView 上的标记*/
    private static final int MIN_DURATION = 2000;

    /*相应的控件*/
    private View backView;
    private View flashView;
    private View switchView;
    private RelativeLayout previewContainer;
    private View bottomView;
    private ProgressView progressView;
    private TextView totalTimeView;
    private View rollbackView;
    private View recordView;
    private View finishView;

    /*保存目录*/
    private String savedPath;

    /*录制*/
    private MediaRecorder mediaRecorder;
    private RandomAccessFile videoOutput;
    private Surface recorderSurface;
    /**
     * Side of the square video in pixels; set to previewHeight when recording starts and used as
     * the draw target for every frame.
     */
    private int videoSize;
    private boolean recording = false;
    /**
     * elapsedRealtime at start, used for both the live timer and the final duration, so changes to
     * the wall clock do not affect either.
     */
    private long recordStartTime;

    /*已录好的视频及其时长（毫秒）*/
    private File videoFile;
    /**
     * Measured on the elapsedRealtime clock from start to stop rather than read from the file;
     * reset to zero after a delete or a failed stop.
     */
    private long duration;

    /*录到的第一帧，取不到封面时用它*/
    private Bitmap firstFrame;

    /*相机是否可用*/
    private boolean cameraReady = false;

    /*回删键已点过一次，再点即删除*/
    private boolean rollbackPending = false;

    private Handler handler = new Handler();

    /*录制中每 100ms 刷新时长，到最长时间时停止*/
    private final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            // Example: a start at 10000 ms and a current time of 70000 ms give 60000, which
            // reaches MAX_DURATION and stops the recording.
            long elapsed = SystemClock.elapsedRealtime() - recordStartTime;
            if (elapsed >= MAX_DURATION) {
                stopRecording();
                return;
            }
            totalTimeView.setText(formatTime(elapsed));
            // The ticker reposts itself only while it is below the limit; stopRecording also
            // removes it.
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);

        // Directory for the video; startRecording creates it if it is missing.
        savedPath = getIntent().getStringExtra("savedPath");

        backView = findViewById(R.id.btn_recorder_back);
        flashView = findViewById(R.id.btn_recorder_flash);
        switchView = findViewById(R.id.btn_recorder_switch_camera);
        previewContainer = (RelativeLayout) findViewById(R.id.layout_recorder_surface);
        bottomView = findViewById(R.id.bottom_recorder);
        progressView = (ProgressView) findViewById(R.id.progress_recorder);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        rollbackView = findViewById(R.id.btn_recorder_rollback);
        recordView = findViewById(R.id.btn_recorder_record);
        finishView = findViewById(R.id.btn_recorder_finish);

        // 闪光灯和切换摄像头的点击由 CameraPreviewActivity 设置
        backView.setOnClickListener(this);
        rollbackView.setOnClickListener(this);
        recordView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        totalTimeView.setText(formatTime(0));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_recorder_back) {
            back();
        } else if (id == R.id.btn_recorder_record) {
            if (recording) {
                stopRecording();
            } else if (cameraReady && videoFile == null) {
                startRecording();
            }
        } else if (id == R.id.btn_recorder_rollback) {
            rollback();
        } else if (id == R.id.btn_recorder_finish) {
            // Finishing mid-recording first closes the clip, so its duration and file are final
            // before the length check.
            if (recording) {
                stopRecording();
            }
            saveAndReturn();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 开始录制，视频写到 savedPath 下
     */
    private void startRecording() {
        File dir = new File(savedPath);
        // If the directory cannot be created, opening the file below fails with an IOException and
        // the catch undoes the setup.
        dir.mkdirs();
        // The millisecond timestamp in the name keeps successive takes apart.
        videoFile = new File(dir, "VID_" + System.currentTimeMillis() + "." + RecordConfig.fileExtension);

        // 旋转后的帧宽为 previewHeight，视频取上方 previewHeight 见方的部分
        videoSize = previewHeight;

        mediaRecorder = new MediaRecorder();
        try {
            videoOutput = new RandomAccessFile(videoFile, "rw");
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // With the SURFACE source, frames come only from drawing on getSurface(), which
            // onPreviewData does.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // Writes through the descriptor of videoOutput, which must stay open until the
            // recorder is released.
            mediaRecorder.setOutputFile(videoOutput.getFD());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Square output: with a 1280x720 preview, videoSize is 720 and the video is 720x720.
            mediaRecorder.setVideoSize(videoSize, videoSize);
            mediaRecorder.setVideoFrameRate(30);
            // 1024 * 1024 = 1048576 bits per second.
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            mediaRecorder.setAudioSamplingRate(RecordConfig.sampleRate);
            mediaRecorder.prepare();
        } catch (IOException e) {
            // On failure the recorder and the file are undone, and videoFile is left null so the
            // record button can try again.
            DebugLog.log(TAG, "prepare failed: " + e.getMessage());
            releaseRecorder();
            videoFile.delete();
            videoFile = null;
            Toast.makeText(this, "无法录制视频", Toast.LENGTH_SHORT).show();
            return;
        }
        // getSurface is valid only after prepare, and it is taken before start so that
        // onPreviewData can draw as soon as recording is set.
        recorderSurface = mediaRecorder.getSurface();
        mediaRecorder.start();

        // recording becomes true only after start, so onPreviewData never draws to a recorder that
        // is not running.
        recording = true;
        recordStartTime = SystemClock.elapsedRealtime();
        recordView.setSelected(true);
        progressView.setCurrentState(ProgressView.RecordState.START);
        handler.post(timeTicker);
        DebugLog.log(TAG, "start recording " + videoFile);
    }

    /**
     * 停止录制，录好的一段记入进度条
     */
    private void stopRecording() {
        handler.removeCallbacks(timeTicker);
        recording = false;
        // The duration is computed before stop, so the time the recorder takes to stop is not
        // counted.
        duration = SystemClock.elapsedRealtime() - recordStartTime;
        recordView.setSelected(false);

        boolean valid = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 没有收到有效数据（如录得太短）时 stop 抛出异常，文件不可用
            valid = false;
        }
        // The recorder is released in both outcomes; this also closes the file descriptor it wrote
        // through.
        releaseRecorder();

        progressView.setCurrentState(ProgressView.RecordState.PAUSE);
        if (valid) {
            progressView.addSegment((int) duration);
            totalTimeView.setText(formatTime(duration));
        } else {
            // A failed stop discards the take completely, as rollback would, so the user can
            // record again.
            videoFile.delete();
            videoFile = null;
            duration = 0;
            firstFrame = null;
            totalTimeView.setText(formatTime(0));
            Toast.makeText(this, "录制失败，请重新录制", Toast.LENGTH_SHORT).show();
        }
        DebugLog.log(TAG, "stop recording " + duration + "ms, valid " + valid);
    }

    private void releaseRecorder() {
        mediaRecorder.release();
        mediaRecorder = null;
        recorderSurface = null;
        if (videoOutput != null) {
            try {
                videoOutput.close();
            } catch (IOException e) {
            }
            videoOutput = null;
        }
    }

    /**
     * 回删：第一次点高亮已录的一段，第二次点删除
     */
    private void rollback() {
        // There is nothing to roll back while recording or when no clip is kept.
        if (recording || videoFile == null) {
            return;
        }
        if (!rollbackPending) {
            rollbackPending = true;
            rollbackView.setSelected(true);
            progressView.setCurrentState(ProgressView.RecordState.ROLLBACK);
        } else {
            deleteRecording();
        }
    }

    private void deleteRecording() {
        // Clearing the pending flag means the next rollback press starts again with the highlight
        // step.
        rollbackPending = false;
        rollbackView.setSelected(false);
        progressView.setCurrentState(ProgressView.RecordState.DELETE);
        videoFile.delete();
        videoFile = null;
        duration = 0;
        firstFrame = null;
        totalTimeView.setText(formatTime(0));
    }

    /**
     * 返回：有已录的视频时询问是否保存
     */
    private void back() {
        // Stopping first makes sure a clip in progress is kept and offered for saving.
        if (recording) {
            stopRecording();
        }
        if (videoFile == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Cancelling the dialog by tapping outside it leaves the screen open with the clip kept.
        new AlertDialog.Builder(this, R.style.SaveRecorderDialogTheme)
                .setMessage("是否保存已录制的视频？")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAndReturn();
                    }
                })
                .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecording();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }

    /**
     * 截取封面并返回结果
     */
    private void saveAndReturn() {
        // Guards both the finish button and the dialog's save button.
        if (videoFile == null) {
            Toast.makeText(this, "请先录制视频", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: a 1500 ms clip is refused with a message that the video cannot be shorter than
        // 2 seconds (2000 / 1000).
        if (duration < MIN_DURATION) {
            Toast.makeText(this, "视频不能短于" + MIN_DURATION / 1000 + "秒", Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog progressDialog = new Dialog(this, R.style.Dialog_loading);
        progressDialog.setContentView(R.layout.activity_recorder_progress);
        // Not cancelable, so the user cannot leave while the cover is being written.
        progressDialog.setCancelable(false);
        ((TextView) progressDialog.findViewById(R.id.recorder_progress_tips)).setText("正在保存视频...");
        final ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.recorder_progress_bar);
        final TextView percentView = (TextView) progressDialog.findViewById(R.id.recorder_progress_percent);
        progressDialog.show();

        // Captured as finals so the background task does not read fields that the UI thread could
        // change.
        final String videoPath = videoFile.getAbsolutePath();
        final Bitmap fallbackCover = firstFrame;

        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                publishProgress(0);

                Bitmap cover = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    // Without a time argument, the retriever picks a representative frame of its
                    // own choice.
                    cover = retriever.getFrameAtTime();
                } catch (RuntimeException e) {
                    DebugLog.log(TAG, "no frame from " + videoPath + ": " + e.getMessage());
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                }
                if (cover == null) {
                    // If the file yields no frame, the first frame drawn during recording is used
                    // instead.
                    cover = fallbackCover;
                }
                publishProgress(50);

                // With no cover at all, null is returned and the result carries a null cover path.
                if (cover == null) {
                    return null;
                }
                // 封面与视频同名，扩展名为 .jpg
                String coverPath = videoPath.substring(0, videoPath.lastIndexOf('.')) + ".jpg";
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(coverPath);
                    cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    // A write failure returns no cover path instead of the name of a half-written
                    // file.
                    coverPath = null;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
                publishProgress(100);
                return coverPath;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Receives 0, then 50 after frame extraction, then 100 after the cover is written.
                progressBar.setProgress(values[0]);
                percentView.setText(values[0] + "%");
            }

            @Override
            protected void onPostExecute(String coverPath) {
                progressDialog.dismiss();
                Intent data = new Intent();
                data.putExtra("videoPath", videoPath);
                data.putExtra("videoCoverPath", coverPath);
                // duration is a long, so readers must fetch it with getLongExtra.
                data.putExtra("duration", duration);
                setResult(RESULT_OK, data);
                finish();
            }
        }.execute();
    }

    private static String formatTime(long millis) {
        // Example: 12345 ms gives 12.3秒 with one decimal; the decimal separator follows the
        // default locale.
        return String.format(Locale.getDefault(), "%.1f秒", millis / 1000f);
    }

    @Override
    public View getBottomView() {
        return bottomView;
    }

    @Override
    public RelativeLayout getPreviewContainer() {
        return previewContainer;
    }

    @Override
    public View getSwitchView() {
        return switchView;
    }

    @Override
    public View getFlashView() {
        return flashView;
    }

    @Override
    public void onPreviewData(byte[] data) {
        // Frames that arrive before start or after stop are dropped.
        if (!recording || recorderSurface == null) {
            return;
        }
        // 预览帧是横向的，转成竖向；前置摄像头方向相反
        byte[] frame = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? YuvRotator.rotateNv21CounterClockwise(data, previewWidth, previewHeight)
                : YuvRotator.rotateNv21Clockwise(data, previewWidth, previewHeight);

        // 旋转后宽 previewHeight、高 previewWidth，只取上方可见的正方形
        YuvImage image = new YuvImage(frame, ImageFormat.NV21, previewHeight, previewWidth, null);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Only rows 0 to previewHeight are encoded: for a 1280x720 preview the upright frame is
        // 720x1280, and the top 720x720 is kept.
        image.compressToJpeg(new Rect(0, 0, previewHeight, previewHeight), 90, jpeg);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        if (bitmap == null) {
            return;
        }

        Canvas canvas = recorderSurface.lockCanvas(null);
        // Scales the decoded square to fill the whole videoSize square of the recorder surface.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, videoSize, videoSize), null);
        recorderSurface.unlockCanvasAndPost(canvas);

        // The first drawn frame is kept as the cover fallback; it is cleared on delete or on a
        // failed stop.
        if (firstFrame == null) {
            firstFrame = bitmap;
        }
    }

    @Override
    public void onCameraReady() {
        // Enables the camera check in onClick that a new recording needs.
        cameraReady = true;
    }

    @Override
    public void onCameraReleased() {
        cameraReady = false;
        // 离开界面时相机被释放，正在录的一段就此结束
        if (recording) {
            stopRecording();
        }
    }
}
