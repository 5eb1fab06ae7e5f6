/*
 * Compresses a short video on a background AsyncTask with JavaCV's FFmpeg grabber and recorder,
 * then uploads it in a chain: fetch an upload token, slice-upload the video through the WCS SDK,
 * then upload or pass through the cover image. compressVideo validates the path and hands off to
 * startCompressVideo, whose task shows a progress dialog, picks output size and bitrate, refuses
 * jobs whose estimated size exceeds 35, re-encodes frame by frame into an mp4 plus a PNG
 * thumbnail, and reports through CompressVideoCallback. uploadMicroVideoFile reports the outcome
 * through UploadMicroVideoCallback, and the static requestHandle lets cancleRequest abort the
 * token request. displayMicroVideoCover chooses local or network loading by the URL's form.
 */
package com.garvolio.oops.postandnews.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import com.wcs.android.sdk.upload.WcsUploader;
import com.wcs.android.sdk.listener.SliceUploadCallback;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.postandnews.pojo.WcsUploadFileToken;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;
import org.json.JSONObject;

/**
 * 用來壓縮微短視頻的工具類。
 */
public class MicroVideoUtil {

    /**
     * Checked by both printLog and printCompressVideoTaskLog; when true they call
     * LogHub.disableTrees().
     */
    private static boolean DEBUG_LOG = true;

    /**
     * Static and overwritten by each uploadMicroVideoFile call, so cancleRequest can reach only
     * the most recent token request.
     */
    private static RequestHandle requestHandle = null;

    /**
     * Result codes returned by doInBackground and matched in onPostExecute to pick the callback.
     */
    private static final int COMPRESS_VIDEO_TASK_SUCCEED = 0; // 视频压缩任务成功
    private static final int COMPRESS_VIDEO_TASK_FAILURE = 1; // 视频压缩任务失败
    private static final int COMPRESS_VIDEO_TASK_VIDEO_TOO_LARGE = 2; // 视频文件过大
    private static final int COMPRESS_VIDEO_TASK_CANCEL = 3; // 视频压缩任务取消

    // 使用 FFmpeg 时所采用的参数
    private static final String COMPRESS_VIDEO_EXTENSION = ".mp4";
    private static final String COMPRESS_VIDEO_THUMBNAIL_EXTENSION = ".png";
    private static final String COMPRESS_VIDEO_OUTPUT_FORMAT = "mp4";
    private static final String COMPRESS_VIDEO_SAVE_PATH = "/compress/";
    /**
     * Compared against the getVideoSize estimate in checkCompressCapability; bitrates there are in
     * Mbit/s, so the estimate is in the same megabyte unit.
     */
    private static final int COMPRESS_VIDEO_MAX_SIZE = 35; // 压缩后视频最大尺寸 (M)
    private static final int COMPRESS_VIDEO_WIDTH = 568; // 微短视频宽度
    private static final int COMPRESS_VIDEO_HEIGHT = 320; // 微短视频高度
    private static final int COMPRESS_VIDEO_WIDTH_HEIGHT = 480; // 微短视频宽度【宽高相同】
    private static final int COMPRESS_VIDEO_BIT_RATE = 730 * 1000; // 微短视频码率
    private static final int COMPRESS_AUDIO_CODEC = 86018;
    private static final int COMPRESS_VIDEO_CODEC = 13;
    private static final int COMPRESS_VIDEO_AUDIO_SAMPLE_RATE = 44100; // 采样率
    private static final int COMPRESS_VIDEO_VIDEO_FRAME_RATE = 30; // 视频帧率

    /**
     * 视频上传回调
     */
    public interface UploadMicroVideoCallback {
        /**
         * url is the "name" field from the WCS upload response; videoCoverUrl is either the "url"
         * returned by the image upload or the cover path passed in unchanged.
         */
        public void onSucceed(String url, String videoCoverUrl);

        /**
         * Takes no argument, so callers cannot tell which stage failed; the reason is only logged.
         */
        public void onFailure();
    }

    /**
     * 取消上传任务
     */
    public static void cancleRequest(Context context) {
        // Only the token GET is tracked in requestHandle; the slice upload is cancelled separately
        // below through the Context.
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
        WcsUploader.cancelUpload(context);
        printLog("取消上传任务");
    }

    /**
     * 上传微短视频文件
     *  @param videoFile:          微短视频文件
     * @param videoCoverFile:     微短视频文件封面
     * @param uploadMicroVideoCallback：回调
     */
    public static void uploadMicroVideoFile(final Context context,
                                            final File videoFile,
                                            File videoCoverFile,
                                            final UploadMicroVideoCallback uploadMicroVideoCallback) {
        // Rejected before any network call, so onFailure runs synchronously on the caller's
        // thread.
        if (videoFile == null || !videoFile.exists()) {
            printLog("Error: 视频文件不存在");
            if (uploadMicroVideoCallback != null) {
                uploadMicroVideoCallback.onFailure();
            }
            return;
        }

        // A null cover becomes "", which the empty check below turns into an early failure, so a
        // cover is required.
        String videoCoverUrl = videoCoverFile == null ? "" : videoCoverFile.getAbsolutePath();
        if (StringUtils.isEmpty(videoCoverUrl)) {
            printLog("Error: 视频封面不存在");
            if (uploadMicroVideoCallback != null) {
                uploadMicroVideoCallback.onFailure();
            }
            return;
        }
        // Decides which branch runs after the video upload succeeds: uploading the cover file, or
        // handing finalVideoCoverUrl straight to onSucceed.
        final boolean needUploadCover = !"http".startsWith(videoCoverUrl) && !"https".startsWith(videoCoverUrl);
        final String finalVideoCoverUrl = videoCoverUrl;

        // Every exit of this handler ends in exactly one callback: a token failure, protocol
        // failure, or bad token calls onFailure, otherwise the upload chain below takes over.
        JsonHttpHandler<WcsUploadFileToken> httpHandler = new JsonHttpHandler<WcsUploadFileToken>() {
            @Override
            public final void onOk(final WcsUploadFileToken wcsUploadFileToken) {
                // A null payload or an empty token string is treated like a failed request.
                if (wcsUploadFileToken == null || !StringUtils.isNotEmpty(wcsUploadFileToken.token)) {
                    printLog(String.format("Error: 获取的Token异常"));
                    if (uploadMicroVideoCallback != null) {
                        uploadMicroVideoCallback.onFailure();
                    }
                    return;
                }

                // 先上传视频
                printLog("Succeed: 获取的到正确的 Token，准备上传文件");
                // The video goes first; the cover step runs only inside the success callback, so a
                // cover is never uploaded for a video that failed.
                WcsUploader.sliceUpload(context, wcsUploadFileToken.token, videoFile, new SliceUploadCallback() {
                    @Override
                    public void onSliceUploadSucceed(JSONObject response) {
                        printLog(String.format("Succeed: 上传视频成功 : name: %s, 回调结果：%s", videoFile.getName(), response.toString()));
                        String url = null;
                        // The SDK response carries a nested JSON string under "response"; its
                        // "name" field becomes the video URL. An empty "response" leaves url null
                        // and falls into the failure branch.
                        String wcsResponse = response.optString("response");
                        if (StringUtils.isNotEmpty(wcsResponse)) {
                            com.alibaba.fastjson.JSONObject wcsRes = JSON.parseObject(wcsResponse);
                            url = wcsRes.getString("name");
                        }
                        if (!StringUtils.isNotEmpty(url)) {
                            printLog(String.format("Error: 上传视频失败 : 回调内容为 null"));
                            if (uploadMicroVideoCallback != null) {
                                uploadMicroVideoCallback.onFailure();
                            }
                            return;
                        }

                        // 再上传视频封面
                        if (needUploadCover) {
                            printLog(String.format("Succeed: 准备上传视频封面 : %s", videoCoverFile.getName()));
                            try {
                                final String finalUrl = url;
                                // uploadImage can throw FileNotFoundException for a missing cover
                                // file, handled in the catch below with onFailure.
                                SignedHttpClient.create().uploadImage(context, videoCoverFile, new
                                        AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                try {
                                                    // The body is decoded as UTF-8 and parsed with
                                                    // fastjson; a parse error is caught alongside the
                                                    // encoding error and reported as onFailure.
                                                    String response = new String(responseBody, "utf-8");
                                                    LogHub.disableTrees();
                                                    com.alibaba.fastjson.JSONObject jsonObject =
                                                            com.alibaba.fastjson.JSONObject.parseObject(response);
                                                    String videoCoverUrl = jsonObject.getString("url");
                                                    printLog(String.format("Succeed: 上传视频封面成功 : %s", videoCoverUrl));
                                                    if (uploadMicroVideoCallback != null) {
                                                        uploadMicroVideoCallback.onSucceed(finalUrl, videoCoverUrl);
                                                    }
                                                } catch (UnsupportedEncodingException | com.alibaba.fastjson.JSONException e) {
                                                    e.printStackTrace();
                                                    if (uploadMicroVideoCallback != null) {
                                                        uploadMicroVideoCallback.onFailure();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                                                  Throwable error) {
                                                printLog(String.format("Error: 上传视频封面失败 : statusCode: %d, 回调结果：%s",
                                                        statusCode, responseBody));
                                                if (uploadMicroVideoCallback != null) {
                                                    uploadMicroVideoCallback.onFailure();
                                                }
                                            }
                                        });
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                                printLog(String.format("Error: 上传视频封面失败 : 文件不存在"));
                                if (uploadMicroVideoCallback != null) {
                                    uploadMicroVideoCallback.onFailure();
                                }
                            }
                        } else {
                            // Here the cover path is reported as the cover URL without any upload.
                            printLog(String.format("Succeed: 视频封面为网络图，无需上传: %s ", finalVideoCoverUrl));
                            if (uploadMicroVideoCallback != null) {
                                uploadMicroVideoCallback.onSucceed(url, finalVideoCoverUrl);
                            }
                        }
                    }

                    @Override
                    public void onSliceUploadFailured(HashSet<String> failedSlices) {
                        // Any failed slice fails the whole upload; the set of failed slices is
                        // only logged.
                        printLog(String.format("Error: 上传失败 : name: %s, 回调结果：%s", videoFile.getName(), failedSlices
                                .toString()));
                        if (uploadMicroVideoCallback != null) {
                            uploadMicroVideoCallback.onFailure();
                        }
                    }
                });
            }

            @Override
            public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The base handler runs first so its own failure handling still happens before the
                // callback.
                super.onFailure(statusCode, headers, responseString, throwable);
                printLog(String.format("Error: 获取Token失败"));
                if (uploadMicroVideoCallback != null) {
                    uploadMicroVideoCallback.onFailure();
                }
            }

            @Override
            public final void onFailedByServerResponse(int errorCode, String errorMsg, WcsUploadFileToken
                    errorPayload) {
                // Server-side protocol errors are reported to the caller the same way as transport
                // failures.
                super.onFailedByServerResponse(errorCode, errorMsg, errorPayload);
                printLog(String.format("Error: 获取Token失败: 协议错误"));
                if (uploadMicroVideoCallback != null) {
                    uploadMicroVideoCallback.onFailure();
                }
            }
        };
        CommonParams apiParams = new CommonParams();
        // The token is requested with default CommonParams; the handle is kept so cancleRequest
        // can cancel it.
        requestHandle = SignedHttpClient.create().get("/api/fans/wcs/upload/token", apiParams, httpHandler);
    }

    /**
     * 压缩微短视频
     *  @param videoFilePath:              原始视频路径
     * @param compressVideoCallback： 压缩回调
     */
    public static void compressVideo(final Context context,
                                     String videoFilePath,
                                     final CompressVideoCallback compressVideoCallback) {
        // Validation failures report onFailure immediately without showing the progress dialog.
        if (StringUtils.isEmpty(videoFilePath)) {
            printCompressVideoTaskLog("Error: 需要压缩的视频文件路径为空");
            if (compressVideoCallback != null) {
                compressVideoCallback.onFailure();
            }
            return;
        }
        File videoFile = new File(videoFilePath);
        // Directories are rejected as well as missing paths.
        if (!videoFile.exists() || !videoFile.isFile()) {
            printCompressVideoTaskLog("Error: 需要压缩的视频文件不存在");
            if (compressVideoCallback != null) {
                compressVideoCallback.onFailure();
            }
            return;
        }

        startCompressVideo(context, videoFilePath, compressVideoCallback);
    }

    /**
     * 根据码率来评估压缩视频之后的文件大小
     */
    public static float getVideoSize(float compressBitRate, int audioBitRate, int lengthInTime) {
        // Estimated size = (video Mbit/s + audio kb/s / 1024) × seconds / 8. Example: 0.73 Mbit/s
        // video, 128 kb/s audio, 300 s gives (0.73 + 0.125) × 300 / 8 ≈ 32.1, which passes the 35
        // limit; 600 s gives about 64.1 and is refused.
        return ((compressBitRate + audioBitRate * 1.0f / 1024) * lengthInTime * 1.0f / 8);
    }

    /**
     * 启动 AsyncTask 压缩视频
     */
    private static void startCompressVideo(final Context context,
                                    final String videoPath,
                                    final CompressVideoCallback compressVideoCallback) {
        // Fields are shared across the task's threads: cancelCompress is set from the dialog on
        // the UI thread and polled by the frame loop; the output paths and videoDuration are set
        // in doInBackground and read in onPostExecute.
        AsyncTask<Void, Integer, Integer> asyncTask = new AsyncTask<Void, Integer, Integer>() {
            MaterialDialog materialDialog;
            boolean cancelCompress;
            String outputVideoFilePath;
            String videoThumbnailPath;
            long videoDuration;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                cancelCompress = false;
                // The dialog is indeterminate; cancelling it is the only way the user stops
                // compression.
                materialDialog = DialogBuilder.create(new MaterialDialog.Builder(context)
                        .title("正在处理视频")
                        .content(R.string.please_wait)

                        .progress(true, 0)
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The flag stops the frame loop at its next frame; cancel(true)
                                // also marks the task cancelled so AsyncTask skips onPostExecute.
                                cancelCompress = true;
                                cancel(true);
                                printCompressVideoTaskLog("压缩视频任务取消");
                            }
                        })).show();
            }

            private void dismissDialog() {
                if (materialDialog != null) {
                    materialDialog.dismiss();
                }
            }

            // Swallows the stop exception so cleanup paths can still return their result code.
            private void stopGrabber(FrameGrabber frameGrabber) {
                try {
                    frameGrabber.stop();
                } catch (FrameGrabber.Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                printCompressVideoTaskLog("压缩视频任务开始");
                // Compressed files live under oopsDir, which is why displayMicroVideoCover loads
                // paths with that prefix as local files.
                String outputDir = AppRuntime.getStoragePaths().oopsDir.concat(COMPRESS_VIDEO_SAVE_PATH);
                File output = new File(outputDir);
                if (!output.exists()) {
                    // mkdir creates only the last directory level.
                    output.mkdir();
                }
                // One timestamp names both the mp4 and its PNG thumbnail, so the two outputs pair
                // up by name.
                long time = System.currentTimeMillis();
                outputVideoFilePath = outputDir + time + COMPRESS_VIDEO_EXTENSION;
                videoThumbnailPath = outputDir + time + COMPRESS_VIDEO_THUMBNAIL_EXTENSION;

                File outputVideoFile = new File(outputVideoFilePath);
                // Clears a leftover file with the same timestamp name before the recorder writes
                // to it.
                if (outputVideoFile.exists()) {
                    outputVideoFile.delete();
                }

                // 解析视频
                FrameGrabber frameGrabber = new FFmpegFrameGrabber(videoPath);
                try {
                    // start() opens the source; a failure here or in any grabber call lands in the
                    // FrameGrabber.Exception handler below.
                    frameGrabber.start();

                    // 根据原始视频大小选择符合需求压制尺寸
                    int width = frameGrabber.getImageWidth();
                    int height = frameGrabber.getImageHeight();
                    int scaleWidth;
                    int scaleHeight;
                    // Square sources larger than 480 become 480x480. Other sources whose longer
                    // side exceeds 568 are fitted to 568x320, and anything smaller keeps its size,
                    // e.g. 400x400 or 320x240 stay unchanged.
                    if (width == height && width > COMPRESS_VIDEO_WIDTH_HEIGHT) { // 宽高相同且宽大于指定宽
                        scaleWidth = COMPRESS_VIDEO_WIDTH_HEIGHT;
                        scaleHeight = COMPRESS_VIDEO_WIDTH_HEIGHT;
                    } else if (Math.max(width, height) > COMPRESS_VIDEO_WIDTH) { // 宽或高超过 568
                        // Cross-multiplication compares aspect ratios without division. Example
                        // 1920x1080: 1920×320 = 614400 ≥ 1080×568 = 613440, so width 568 and
                        // height round(1080×568/1920) = round(319.5) = 320.
                        if (width * COMPRESS_VIDEO_HEIGHT >= height * COMPRESS_VIDEO_WIDTH) {
                            scaleWidth = COMPRESS_VIDEO_WIDTH;
                            scaleHeight = Math.round(height * (float) COMPRESS_VIDEO_WIDTH / width);
                        } else {
                            // This branch is reached when the source is relatively taller than
                            // 568x320. The width is then scaled to a height of 320, for
                            // example 360x640 gives 360*320/640 = 180.
                            scaleWidth = Math.round(width * (float) COMPRESS_VIDEO_HEIGHT / height);
                            scaleHeight = COMPRESS_VIDEO_HEIGHT;
                        }
                    } else {
                        // No upscaling: small sources are encoded at their own size.
                        scaleWidth = width;
                        scaleHeight = height;
                    }

                    // 根据原视频码率选择合适码率
                    int compressBitRate = frameGrabber.getVideoBitrate() > COMPRESS_VIDEO_BIT_RATE ?
                            COMPRESS_VIDEO_BIT_RATE : frameGrabber.getVideoBitrate();

                    // 预估视频压制后的大小，过大则取消压制
                    int audioBitRate = Math.round(frameGrabber.getAudioBitrate() / 1000); // kb/s
                    // getLengthInTime is in microseconds; integer division truncates, e.g.
                    // 95,600,000 gives 95 seconds.
                    int lengthInTime = Math.round(frameGrabber.getLengthInTime() / 1000000); // 秒
                    // Both bitrates are converted to Mbit/s for getVideoSize; only the compressed
                    // estimate decides, the original size is just logged.
                    if (!checkCompressCapability(frameGrabber.getVideoBitrate() * 1.0f / 1000000,
                            compressBitRate * 1.0f / 1000000,
                            audioBitRate,
                            lengthInTime)) {
                        printCompressVideoTaskLog("视频文件较大，无法压缩");
                        stopGrabber(frameGrabber);
                        // The grabber is stopped before returning, and no recorder or output file
                        // exists yet.
                        return COMPRESS_VIDEO_TASK_VIDEO_TOO_LARGE;
                    } else {
                        // Stored in milliseconds (microseconds / 1000) and later passed to
                        // onSucceed as the duration.
                        videoDuration = frameGrabber.getLengthInTime() / 1000;
                    }

                    // Recorder - 压制
                    FFmpegFrameRecorder frameRecorder = new FFmpegFrameRecorder(outputVideoFile,
                            scaleWidth,
                            scaleHeight,
                            frameGrabber.getAudioChannels());
                    // Audio channel count comes from the source, while sample rate and frame rate
                    // are fixed at 44100 and 30.
                    frameRecorder.setFormat(COMPRESS_VIDEO_OUTPUT_FORMAT);
                    frameRecorder.setSampleRate(COMPRESS_VIDEO_AUDIO_SAMPLE_RATE);
                    frameRecorder.setFrameRate(COMPRESS_VIDEO_VIDEO_FRAME_RATE);
                    frameRecorder.setVideoCodec(COMPRESS_VIDEO_CODEC);
                    frameRecorder.setAudioCodec(COMPRESS_AUDIO_CODEC);
                    frameRecorder.setVideoBitrate(compressBitRate);
                    frameRecorder.setAudioBitrate(frameGrabber.getAudioBitrate());
                    // Copies the source's rotate tag so portrait recordings keep their orientation
                    // after re-encoding.
                    frameRecorder.setVideoMetadata("rotate", frameGrabber.getVideoMetadata("rotate")); // 保留原视频旋转角度
                    // Must run after all settings above; the recorder uses them when it starts.
                    frameRecorder.start();
                    // Forced to at least 1 so the progress division below never divides by zero
                    // when the container reports no frame count.
                    int fileFrameNumber = frameGrabber.getFrameNumber();
                    if (fileFrameNumber <= 0) {
                        fileFrameNumber = 1;
                    }
                    int index = 0;
                    // grabFrame returns both video and audio frames and null at end of stream,
                    // which ends the loop.
                    while (true) {
                        Frame frame = frameGrabber.grabFrame();
                        if (frame == null) {
                            break;
                        }

                        // 是否已被取消
                        if (cancelCompress) {
                            // Cleanup on cancel: release the recorder, stop the grabber, and
                            // delete the partial mp4 so no half-written file remains.
                            printCompressVideoTaskLog("压缩视频任务已被取消");
                            frameRecorder.release();
                            stopGrabber(frameGrabber);
                            outputVideoFile.delete();
                            return COMPRESS_VIDEO_TASK_CANCEL;
                        }

                        // 更新当前进度
                        publishProgress(index / fileFrameNumber);
                        // index counts every grabbed frame, audio ones included.
                        index++;

                        // Frames are recorded as they come; scaling to the recorder's size happens
                        // inside the recorder.
                        frameRecorder.record(frame);
                    }

                    // 停止 recorder
                    frameRecorder.stop();
                    // The recorder was stopped just above, finishing the mp4 before ThumbnailUtils
                    // reads it back below.
                    frameGrabber.stop();
                    printCompressVideoTaskLog("压缩视频任务结束");

                    // 获取封面图
                    printCompressVideoTaskLog("开始获取视频缩略图");
                    FileOutputStream thumbnailStream = null;
                    try {
                        // The thumbnail is taken from the compressed output, not the source, so it
                        // matches what will be uploaded.
                        final Bitmap video = ThumbnailUtils.createVideoThumbnail(outputVideoFilePath, MediaStore
                                .Images
                                .Thumbnails.MINI_KIND);
                        // A null bitmap fails the whole task even though the mp4 was written.
                        if (video == null) {
                            printCompressVideoTaskLog("获取视频缩略图失败");
                            return COMPRESS_VIDEO_TASK_FAILURE;
                        }
                        // The PNG goes to the timestamp path prepared at the start, which
                        // onSucceed reports as thumbnailPath.
                        thumbnailStream = new FileOutputStream(videoThumbnailPath);
                        video.compress(Bitmap.CompressFormat.PNG, 100, thumbnailStream);
                        printCompressVideoTaskLog("获取视频缩略图结束");
                        // The finally block closes the stream on this return as well as on the
                        // failure returns.
                        return COMPRESS_VIDEO_TASK_SUCCEED;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        printCompressVideoTaskLog("获取视频缩略图失败： " + e);
                        return COMPRESS_VIDEO_TASK_FAILURE;
                    } finally {
                        if (thumbnailStream != null) {
                            try {
                                thumbnailStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (FrameGrabber.Exception e) {
                    // Grabber errors return FAILURE without a separate stop call.
                    e.printStackTrace();
                    printCompressVideoTaskLog("获取原视频缩信息失败 :" + e);
                    return COMPRESS_VIDEO_TASK_FAILURE;
                } catch (FrameRecorder.Exception e) {
                    // Recorder errors (start, record or stop) stop the grabber before reporting
                    // failure.
                    e.printStackTrace();
                    stopGrabber(frameGrabber);
                    printCompressVideoTaskLog("视频缩压缩过程出错: " + e);
                    return COMPRESS_VIDEO_TASK_FAILURE;
                }
            }

            /**
             * 判断是否可以压缩视频
             */
            private boolean checkCompressCapability(float oldBitRate,
                                                    float compressBitRate,
                                                    int audioBitRate,
                                                    int lengthInTime) {
                // Both estimates use the same audio bitrate and length, so they differ only by
                // video bitrate.
                float oldSize = getVideoSize(oldBitRate, audioBitRate, lengthInTime);
                float compressSize = getVideoSize(compressBitRate, audioBitRate, lengthInTime);
                printCompressVideoTaskLog("视频缩压缩预估: 原视频大小" + oldSize + " M 预计压缩后：" + compressSize + " M");
                // The limit is inclusive: an estimate of exactly 35 is still compressed.
                if (compressSize <= COMPRESS_VIDEO_MAX_SIZE) { // 压缩后的大小不超过上限
                    return true;
                } else {
                    printCompressVideoTaskLog("压缩后的大小超过预估大小，任务终止");
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                new StringBuilder("progress -- ").append(values[0].toString());
                LogHub.uprootAll();
            }

            // Runs on the UI thread after doInBackground unless the task was cancelled.
            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // The dialog is dismissed first for every result before any callback runs.
                dismissDialog();
                // CANCEL is not matched here, so a cancelled job calls neither callback method.
                if (result == COMPRESS_VIDEO_TASK_SUCCEED) {
                    printCompressVideoTaskLog("视频缩压缩任务完毕");
                    if (compressVideoCallback != null) {
                        compressVideoCallback.onSucceed(outputVideoFilePath, videoThumbnailPath, videoDuration);
                    }
                } else if (result == COMPRESS_VIDEO_TASK_FAILURE || result == COMPRESS_VIDEO_TASK_VIDEO_TOO_LARGE) {
                    if (compressVideoCallback != null) {
                        compressVideoCallback.onFailure();
                    }
                    // Too-large jobs report onFailure like other failures and also show a toast,
                    // since the callback carries no reason.
                    if (result == COMPRESS_VIDEO_TASK_VIDEO_TOO_LARGE) {
                        ToastBuilder.with(context).setText("视频文件过大，无法压缩").show();
                    }
                }
            }
        };
        // execute() runs the task on AsyncTask's default executor; compressVideo returns before
        // compression finishes.
        asyncTask.execute();
    }

    /**
     * When DEBUG_LOG is true this calls LogHub.disableTrees().
     */
    private static void printCompressVideoTaskLog(String message) {
        if (DEBUG_LOG) {
            LogHub.disableTrees();
        }
    }

    /**
     * Delivered on the UI thread from onPostExecute; duration is in milliseconds.
     */
    public interface CompressVideoCallback {
        public void onSucceed(String outputFilePath, String thumbnailPath, long duration);

        public void onFailure();
    }

    /**
     * Same behaviour as printCompressVideoTaskLog, used by the upload path.
     */
    private static void printLog(String message) {
        if (DEBUG_LOG) {
            LogHub.disableTrees();
        }
    }

    /**
     * 根据不同的URL去展示微短视频的封面
     */
    public static void displayMicroVideoCover(SimpleDraweeView imageView, String url) {
        // An empty URL leaves the view untouched.
        if (StringUtils.isEmpty(url)) {
            LogHub.disableTrees();
        } else if (url.startsWith(AppRuntime.getStoragePaths().oopsDir)) {
            // 本地图片
            ImageLoader.displayFile(imageView, url);
        } else if (URLUtil.isNetworkUrl(url)) {
            // Network URLs are those URLUtil.isNetworkUrl accepts (http or https); they use
            // displayFileAuto.
            ImageLoader.displayFileAuto(imageView, url);
        } else {
            // Any other form, such as a local path outside oopsDir, leaves the view untouched.
            LogHub.disableTrees();
        }
    }
}
