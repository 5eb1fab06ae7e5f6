/*
 * Runs an Android camera preview and a live push session on top of it. startPreview opens the
 * camera for the chosen facing, picks a preview size and a color format that both the camera and
 * the H.264 encoder accept, and attaches one reused frame callback. startSend creates the audio
 * and video senders; frames reach the video sender only once the state is Sending. A state machine
 * (None, Running, Preparing, Sending) enforces the call order startPreview, startSend, stopSend,
 * stopPreview, and sender events move Preparing to Sending or force a reconnect. Touch input turns
 * pinches into camera zoom steps and taps into focus areas, while the music and voice calls are
 * forwarded to the audio sender.
 */
package com.quavatro.meelivevideo;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.media.MediaCodecInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnTouchListener;

import com.quavatro.meelivevideo.utilitys.FastServerSelector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

/**
 * 视频管理模块，负责相机预览、音视频推流及背景音乐控制
 */
public class VideoManager extends BroadcastReceiver implements VideoEvent.EventListener {
    /**
     * Used to register and unregister this receiver for connectivity broadcasts and to query the
     * network class.
     */
    private Context mContext;
    private static final String TAG = "VideoManager";

    /**
     * Output frame size given to the video sender. initCamera compares a preview size's height
     * against VIDEO_WIDTH and its width against VIDEO_HEIGHT, because camera sizes are landscape
     * while this output is portrait.
     */
    public static final int VIDEO_WIDTH = 368;
    public static final int VIDEO_HEIGHT = 640;

    /**
     * Span of the camera focus coordinate system, which runs from -1000 to 1000 on each axis, so a
     * view coordinate maps to span * x / viewSize - 1000.
     */
    private static final int CAMERA_WIDTH = 2000;
    private static final int CAMERA_HEIGHT = 2000;
    // 使用MediaCodec编码所需的最低系统版本（Android 4.1）
    private static final int MEDIA_ENCODER_MIN_VER = 16;
    /**
     * Static, so the color format probe in initCamera runs only on the first camera open in the
     * process, for all instances; initFormat clears it.
     */
    private static boolean mInitFormat = true;
    // 编码所用的图像格式
    private static int mColorFormat;
    /**
     * The format read back from the camera after setParameters, which can differ from
     * mColorFormat; frame conversion and the sender both use this value.
     */
    private int mPreviewFormat;// 相机预览时获取的图像格式

    /**
     * Chosen preview size in sensor orientation, with width the larger side for the sizes
     * initCamera accepts.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * Remembered mirror choice; it is only applied to the sender while the front camera is in use.
     */
    private boolean mFlip; // 水平镜像
    // 默认使用后置摄像头
    private int mCameraFacing = 0;

    /**
     * Last network class pushed to the sender; 0 means none yet, and stopSendInner resets it so a
     * new sender always receives the class.
     */
    private int mCurNetworkClass = 0;

    /*
     * 预览与推流的状态
     */
    enum State {
        /**
         * None means no camera; Running means preview only; Preparing means senders exist and are
         * waiting for event 2; Sending means frames and audio are flowing.
         */
        StateNone,
        StateRunning,
        StatePreparing,
        StateSending
    }

    private State mCurrentState = State.StateNone;
    private VideoSender mVideoSender;
    private String mServerUrl;
    private AudioSender mAudioSender;
    /**
     * Song requested through playMusic before the Sending state; event 2 starts it from position
     * 0.
     */
    private String mPendingMusic;
    /**
     * Song path and position saved by stopSendInner so the next event 2 can resume the same song
     * after a reconnect.
     */
    private String mMusicPath;
    private long mMusicPos;
    /**
     * Play time accumulated before the current sender started; getMusicTime adds the current
     * sender's time to it.
     */
    private int mLastMusicTime;

    /**
     * 构造一个视频管理器
     * @param context 数据信息需要的上下文
     */
    public VideoManager(Context context) {
        mContext = context;
        // Created once and reused on every camera open, including the reopen done by
        // switchCameraFacing.
        mPreviewCallback = new PreviewCallback();
    }

    /**
     * 设置镜头朝向
     * @param cameraFacing
     */
    public void setCameraFacing(int cameraFacing) {
        // Only CameraInfo back (0) or front (1) is accepted, and the same value is later passed to
        // Camera.open as the camera id.
        Assert.assertTrue("invalid facing",
                cameraFacing == CameraInfo.CAMERA_FACING_BACK
                        || cameraFacing == CameraInfo.CAMERA_FACING_FRONT);
        if (mCameraFacing != cameraFacing) {
            mCameraFacing = cameraFacing;
            // Only the fields change here; the camera itself is reopened by switchCameraFacing or
            // on the next startPreview.
            mScale = 1.0f;
            if (null != mVideoSender) {
                // The back camera is always sent unmirrored, and the front camera receives the
                // stored mFlip.
                if (CameraInfo.CAMERA_FACING_BACK == mCameraFacing) {
                    mVideoSender.setFlip(false);
                } else {
                    mVideoSender.setFlip(mFlip);
                }
            }
        }
    }

    public int getCameraFacing() {
        return mCameraFacing;
    }

    private Camera mCamera;

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * 设置是否开启镜像
     * @param flip 是否开启摄像头的镜像功能
     */
    public void setFlip(boolean flip) {
        if (mFlip != flip) {
            mFlip = flip;
            // 后置不存在镜像的问题，可以不设
            if (CameraInfo.CAMERA_FACING_BACK != mCameraFacing) {
                if (null != mVideoSender) {
                    mVideoSender.setFlip(flip);
                }
            }
        }
    }

    /**
     * 获取当前是否开启镜像功能
     * @return 获取是否开启镜像功能
     */
    public boolean getFlip() {
        return mFlip;
    }

    /**
     * 网络状态变化时更新网络类型
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Connectivity broadcasts are ignored while no sender exists, because startSendInner
        // queries the class itself when it creates one.
        if (null != mVideoSender) {
            updateNetworkClass();
        }
    }

    private void updateNetworkClass() {
        Assert.assertTrue("mVideoSender is null", null != mVideoSender);
        int networkClass = NetworkUtil.getNetworkClass(mContext);
        Log.i(TAG, "network class: " + networkClass);
        // The sender is told only when the class differs from the last value sent to it.
        if (mCurNetworkClass != networkClass) {
            mVideoSender.setNetworkClass(networkClass);
            mCurNetworkClass = networkClass;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Linear membership test over the camera's supported preview formats.
     */
    private static boolean supportColorFormat(List<Integer> formats,
                                              int colorFormat) {
        for (Integer format : formats) {
            if (format.intValue() == colorFormat) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    private static void initFormat(List<Integer> formats) {
        // MediaCodec color formats are only configured on API 16 or later; below that only the
        // camera format is chosen.
        boolean versionOk = (MEDIA_ENCODER_MIN_VER <= Build.VERSION.SDK_INT);
        // 检查设备支持的格式，首选NV21,次之YV12

        if (supportColorFormat(formats, ImageFormat.NV21)) {
            // Cases: camera NV21 and encoder semi-planar gives NV21 with semi-planar; camera NV21
            // and YV12 without encoder semi-planar gives YV12 with planar; camera NV21 only,
            // without semi-planar, gives NV21 with planar.
            mColorFormat = ImageFormat.NV21;
            // NV21时检查编码器的支持，优先使用SemiPlanar，否则使用Planar
            int encodeFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            if (versionOk) {
                if (H264Encoder
                        .supportColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
                    encodeFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                } else if (supportColorFormat(formats, ImageFormat.YV12)) {
                    // 编码器不支持SemiPlanar时，若相机支持YV12则改用YV12
                    mColorFormat = ImageFormat.YV12;
                }
            }
            if (versionOk) {
                H264Encoder.setColorFormat(encodeFormat);
            }
        } else {
            // Without NV21 the camera is set to YV12, and the encoder uses planar unless it lacks
            // planar support, in which case it uses semi-planar.
            mColorFormat = ImageFormat.YV12;// 不支持NV21时默认使用YV12
            if (versionOk) {
                int encodeFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                if (!H264Encoder
                        .supportColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)) {
                    // yuv420 planar is not supported,
                    // fall back to yuv420 semi-planar format
                    encodeFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                }
                H264Encoder.setColorFormat(encodeFormat);
            }
        }

        mInitFormat = false;
    }

    /**
     * Orders sizes by width ascending and ignores height; Collections.sort is stable, so sizes of
     * equal width keep the camera's order.
     */
    private class SizeWidthComparator implements Comparator<Size> {
        public int compare(Size lhs, Size rhs) {
            return lhs.width > rhs.width ? 1 : lhs.width == rhs.width ? 0 : -1;
        }
    }

    private void initCamera() {
        // mCameraFacing is passed directly as the camera id, so on devices where ids differ from
        // the facing constants the wrong camera can open.
        mCamera = Camera.open(mCameraFacing);
        Camera.Parameters parameters = mCamera.getParameters();

        // 获取所有支持的预览尺寸的大小值
        List<Size> sizes = parameters.getSupportedPreviewSizes();

        // 进行从小到大排序
        Collections.sort(sizes, new SizeWidthComparator());

        // 根据我们的期望值，获取当前最接近的尺寸
        int standardSizePos = -1;
        // Picks the narrowest size that covers the portrait output. For example, with 320x240,
        // 640x480 and 1280x720, 640x480 wins because 480 >= 368 and 640 >= 640. If no size
        // qualifies, the widest one is used.
        for (int i = 0; i < sizes.size(); i++) {
            Size s = sizes.get(i);
            if (s.height >= VIDEO_WIDTH && s.width >= VIDEO_HEIGHT) {
                standardSizePos = i;
                break;
            }
        }

        Log.i(TAG, "standardSizePos: " + standardSizePos);

        // 如果有符合的分辨率，则直接给值，否则取最大值
        Size chosenSize;
        if (-1 != standardSizePos) {
            chosenSize = sizes.get(standardSizePos);
        } else {
            chosenSize = sizes.get(sizes.size() - 1);
        }
        // This check only gates the log line; the code below uses chosenSize unconditionally.
        if (null != chosenSize) {
            Log.i(TAG, "chosenSize.width: " + chosenSize.width + " chosenSize.height: " + chosenSize.height);
        }

        parameters.setPreviewSize(chosenSize.width, chosenSize.height);
        mPreviewWidth = chosenSize.width;
        mPreviewHeight = chosenSize.height;

        // Formats are probed only on the first open; later opens reuse the static mColorFormat
        // even after switching to the other camera.
        if (mInitFormat) {// 这里需要动态检查
            List<Integer> formatList = parameters.getSupportedPreviewFormats();
            Log.i(TAG, "supported preview format:");
            for (Integer i : formatList) {
                traceImageFormat(i.intValue());
            }
            initFormat(formatList);
        }
        parameters.setPreviewFormat(mColorFormat);// 设为编码器兼容的颜色格式

        mCamera.setParameters(parameters);// 此函数不一定有效
        // Rotates only the on-screen preview; the byte arrays delivered to the frame callback stay
        // in sensor orientation.
        mCamera.setDisplayOrientation(90);
        // 开始获取预览的图像大小，主要在回调时来使用
        parameters = mCamera.getParameters();
        // The format is read back because setParameters may not apply it; the assertion that
        // follows guarantees YV12 or NV21, which the capture conversion and the sender depend on.
        mPreviewFormat = parameters.getPreviewFormat();
        Log.i(TAG, "current preview format:");
        traceImageFormat(mPreviewFormat);

        Assert.assertTrue("invalid preview format", ImageFormat.YV12 == mPreviewFormat
                || ImageFormat.NV21 == mPreviewFormat);
    }

    /**
     * Shared by startPreview and switchCameraFacing; while sending, the existing sender is told
     * the new size, format and facing.
     */
    private void startPreview_i() {
        initCamera();
        if (null != mVideoSender) {
            mVideoSender.setPreviewParams(mPreviewWidth, mPreviewHeight,
                    VIDEO_WIDTH, VIDEO_HEIGHT, mPreviewFormat, mCameraFacing);
        }
        try {
            // An IOException is only printed, and the preview is still started.
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The callback is attached before startPreview so no early frames are missed.
        mCamera.setPreviewCallback(mPreviewCallback);
        mCamera.startPreview();
    }

    private SurfaceHolder mSurfaceHolder;

    /**
     * 开始本机预览
     * @param surfaceHolder 需要显示本机视频的预览窗口
     */
    public void startPreview(SurfaceHolder surfaceHolder) {
        Assert.assertTrue("invalid state", State.StateNone == mCurrentState);

        mSurfaceHolder = surfaceHolder;
        startPreview_i();
        // The connectivity receiver lives as long as the preview, so every startPreview must be
        // paired with stopPreview, which unregisters it.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this, filter);
        mCurrentState = State.StateRunning;
    }

    /**
     * 推送视频流到流媒体服务器，需要在startPreview启动本机预览之后调用
     * @param url 推送视频流到指定的服务器URL
     */
    public void startSend(String url) {
        // Runs the static quality and server hooks, then records the URL, then starts the senders;
        // the reconnect path calls only startSendInner and so skips these hooks.
        VideoSender.beginQualityAssurance();
        FastServerSelector.findServer(url, true);
        FastServerSelector.lastStreamURL = url;
        startSendInner(url);
    }

    private void startSendInner(String url) {
        Assert.assertTrue("invalid state", State.StateRunning == mCurrentState);
        if (mServerUrl != url) {
            mServerUrl = url;
        }
        // Each call builds a fresh sender pair; the previous pair was released by stopSendInner.
        mAudioSender = new AudioSender(VideoEngine.getInst());
        mVideoSender = new VideoSender();
        // mCurNetworkClass is 0 here, so any nonzero class is pushed to the new sender
        // immediately.
        updateNetworkClass();
        mVideoSender.setPreviewParams(mPreviewWidth, mPreviewHeight,
                VIDEO_WIDTH, VIDEO_HEIGHT, mPreviewFormat, mCameraFacing);

        // For the back camera setFlip is not called on the new sender at all.
        if (CameraInfo.CAMERA_FACING_FRONT == mCameraFacing) {
            mVideoSender.setFlip(mFlip);
        }
        mVideoSender.setEventListener(this);
        mVideoSender.setServerUrl(url);// 会启动连接网络的过程，本机的预览不用等异步执行的结果
        // The state is set before startSend, so the event handler sees Preparing when the ready
        // event comes.
        mCurrentState = State.StatePreparing;
        mVideoSender.startSend();
    }

    /**
     * 停止视频流的推送
     */
    public void stopSend() {
        stopSendInner();
        VideoSender.submitQualityInfo();
    }

    private void stopSendInner() {
        Assert.assertTrue("invalid state", State.StatePreparing == mCurrentState
                || State.StateSending == mCurrentState);
        // Audio is only started on reaching Sending, so only then is the music state saved and
        // audio sending stopped.
        if (State.StateSending == mCurrentState) {
            mMusicPath = mAudioSender.getMusicPath();
            mMusicPos = mAudioSender.getMusicPos();
            // getMusicTime already includes the earlier mLastMusicTime, so elapsed time keeps
            // adding up across several reconnects.
            mLastMusicTime = getMusicTime();
            stopMusic();
            mAudioSender.stopSend();
        }

        mVideoSender.stopSend();
        mAudioSender.release();
        mAudioSender = null;

        mVideoSender.release();
        mVideoSender = null;
        // Reset so the next sender is always told the current class.
        mCurNetworkClass = 0;

        // Back to Running: the camera preview and the connectivity receiver both stay active.
        mCurrentState = State.StateRunning;
    }

    private void stopPreview_i() {
        // The callback is detached before stopping, so no frame arrives for a camera that is about
        // to be released.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        releaseCamera();
    }

    /**
     * 停止本机预览
     */
    public void stopPreview() {
        // Sending must be stopped first, because this asserts the Running state.
        Assert.assertTrue("invalid state", State.StateRunning == mCurrentState);
        stopPreview_i();
        mContext.unregisterReceiver(this);
        mCurrentState = State.StateNone;
    }

    private void releaseCamera() {
        mCamera.release();
        mCamera = null;
    }

    // 是否已开始推流
    public boolean isSending() {
        // True from Preparing onward, not only once frames are actually being sent.
        return null != mVideoSender;
    }

    class PreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames that arrive during Preparing are dropped.
            if (State.StateSending == mCurrentState) {
                mVideoSender.previewFrame(data);
            }
            // One-shot capture requested by captureImage; the flag is cleared after a single
            // frame.
            if (mCaptureOneImage) {
                byte[] cameraData = data;
                // YV12 stores the Y plane, then a V plane of size/4, then a U plane; NV21 stores Y
                // followed by interleaved V and U. For 640x480, size is 307200, V starts at
                // 307200, U starts at 384000, and each loop step writes one V byte and then one U
                // byte.
                if (mPreviewFormat == ImageFormat.YV12) {
                    // 相机的YV12转NV21
                    cameraData = new byte[data.length];
                    int size = mPreviewWidth * mPreviewHeight;
                    int offset = size + size / 4;
                    System.arraycopy(data, 0, cameraData, 0, size);
                    int c = size / 4;
                    for (int i = 0, size_i = size, offset_i = offset; i < c; i++) {
                        cameraData[size_i++] = data[size + i];
                        cameraData[size_i++] = data[offset_i + i];
                    }
                }
                YuvImage yuvImage = null;
                ByteArrayOutputStream outstr = null;
                Rect rect = null;
                if (mFullImage) {
                    rect = new Rect(0, 0, mPreviewWidth, mPreviewHeight);
                } else {
                    // A non-full capture is a strip half the preview height wide and full height:
                    // for 640x480 that is 240 wide, x 0 to 240 for the back camera and x 400 to
                    // 640 for the front.
                    int nEqualW = mPreviewHeight / 2;
                    if (mCameraFacing == CameraInfo.CAMERA_FACING_BACK) {
                        rect = new Rect(0, 0, nEqualW, mPreviewHeight);
                    } else {
                        rect = new Rect(mPreviewWidth - nEqualW, 0, mPreviewWidth, mPreviewHeight);
                    }
                }
                yuvImage = new YuvImage(cameraData, ImageFormat.NV21, mPreviewWidth,
                        mPreviewHeight, null);
                outstr = new ByteArrayOutputStream();
                // Compresses only the rectangle, at JPEG quality 90.
                yuvImage.compressToJpeg(rect, 90, outstr);
                // The listener is called on the thread that delivers preview frames, before the
                // flag is cleared.
                mImageListener.onImageDone(outstr.toByteArray());
                mCaptureOneImage = false;
            }
        }
    }

    public interface CaptureImageDoneListener {
        public void onImageDone(byte[] buffer);
    }

    private CaptureImageDoneListener mImageListener = null;
    private boolean mCaptureOneImage = false;
    private PreviewCallback mPreviewCallback;
    private boolean mFullImage = false;

    /**
     * 切换前后摄像头
     */
    public void switchCameraFacing() {
        if (mCameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
            setCameraFacing(CameraInfo.CAMERA_FACING_BACK);
        } else {
            setCameraFacing(CameraInfo.CAMERA_FACING_FRONT);
        }
        // Reopens only when a camera is open; otherwise the new facing takes effect on the next
        // startPreview.
        if (null != mCamera) {
            stopPreview_i();
            startPreview_i();
        }
    }

    /**
     * The image is taken from the next preview frame; a second call made before that replaces the
     * listener and the crop mode.
     */
    public void captureImage(CaptureImageDoneListener listener, boolean fullImage) {
        mImageListener = listener;
        mCaptureOneImage = true;
        mFullImage = fullImage;
    }

    public static void traceImageFormat(int format) {
        String strFormat;
        switch (format) {
            case ImageFormat.NV16:
                strFormat = "YCbCr_422_SP, NV16";
                break;
            case ImageFormat.NV21:
                strFormat = "YCbCr_420_SP, NV21";
                break;
            case ImageFormat.YUY2:
                strFormat = "YCbCr_422_I, YUY2";
                break;
            case ImageFormat.YV12:
                strFormat = "YCbCr_420_P, YV12";
                break;
            default:
                strFormat = "unknown image format " + format;
                break;
        }
        Log.i(TAG, strFormat);
    }

    private VideoEvent.EventListener mEventListener;

    /**
     * Event 2 ends Preparing; events 3 and 104 restart both senders; all other events go to the
     * outer listener.
     */
    @Override
    public void onVideoEvent(int event) {
        Log.i(TAG, "[VideoSender] event code:" + event);
        switch (event) {
            // Audio starts with parameters 16, 2 and 44100. A pending song wins and plays from 0,
            // discarding any saved resume point; otherwise the song saved by stopSendInner resumes
            // at its saved position.
            case 2: {
                // 推流就绪后开始发送音频
                if (mCurrentState == State.StatePreparing) {
                    mAudioSender.setAudioParams(16, 2, 44100);
                    mAudioSender.startSend(2);
                    if (null != mPendingMusic) {
                        mLastMusicTime = 0;
                        mAudioSender.playMusic(mPendingMusic, 0);
                        mPendingMusic = null;
                        mMusicPath = null;
                        mMusicPos = 0;
                    } else if (null != mMusicPath && 0 <= mMusicPos) {
                        mAudioSender.playMusic(mMusicPath, mMusicPos);
                        mMusicPath = null;
                        mMusicPos = 0;
                    }
                    mCurrentState = State.StateSending;
                }
                break;
            }

            // Restarts through the inner methods only, so quality reporting and server selection
            // are not repeated; the saved music resumes on the next event 2.
            case 3:
            case 104: {
                // 若在Preparing或Sending状态，则执行重新连接
                if (mCurrentState == State.StatePreparing || mCurrentState == State.StateSending) {
                    stopSendInner();
                    startSendInner(mServerUrl);
                }
                break;
            }

            default:
                if (null != mEventListener) {
                    mEventListener.onVideoEvent(event);
                }
                break;
        }
    }

    /**
     * 当前事件监听器
     * @param listener 需要侦听事件的对象
     */
    public void setEventListener(VideoEvent.EventListener listener) {
        mEventListener = listener;
    }

    private boolean supportZoom() {
        Camera.Parameters param = mCamera != null ? mCamera.getParameters() : null;
        if (param != null && param.isZoomSupported()) {
            return true;
        }
        return false;
    }

    /**
     * Returns 1 when there is no camera or reading the parameters throws.
     */
    private int getMaxZoom() {
        int ret = 1;
        if (null != mCamera) {
            Camera.Parameters param = null;
            try {
                param = mCamera.getParameters();
                ret = param.getMaxZoom();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private int getCurZoom() {
        int ret = 1;
        if (null != mCamera) {
            Camera.Parameters param;
            try {
                param = mCamera.getParameters();
                ret = param.getZoom();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private void setCurZoom(int zoom) {
        if (null != mCamera) {
            Camera.Parameters param;
            try {
                param = mCamera.getParameters();
                param.setZoom(zoom);
                mCamera.setParameters(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int mViewWidth;
    private int mViewHeight;
    /**
     * The pinch scale stays within [mMinScale, mMaxScale] and becomes a zoom index via (mScale -
     * mMinScale) * mZoomRatio, clamped to [mMinZoom, mMaxZoom].
     */
    private float mScale = 1.0f;
    private float mMaxScale = 1.0f;
    private float mMinScale = 1.0f;
    private int mMaxZoom = 1;
    private int mMinZoom = 1;
    private float mZoomRatio = 1.0f;
    private OnTouchListener mTouchListener = new OnTouchListener() {
        private float baseValue;
        private float baseScale;
        private boolean zooming;

        @Override
        public boolean onTouch(View receiver, MotionEvent ev) {
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            Log.i(TAG, "onTouch, action: " + action);
            // A new gesture starts from the current scale; baseValue 0 means the starting pinch
            // distance has not yet been captured.
            if (action == MotionEvent.ACTION_DOWN) {
                baseValue = 0f;
                baseScale = mScale;
                zooming = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (ev.getPointerCount() == 2) {
                    zooming = true;
                    // Euclidean distance between the first two pointers.
                    float value = (float) Math.sqrt((ev.getX(0) - ev.getX(1)) * (ev.getX(0) - ev.getX(1))
                            + (ev.getY(0) - ev.getY(1))
                            * (ev.getY(0) - ev.getY(1)));
                    if (baseValue == 0) {
                        baseValue = value;
                    } else {
                        // A 10-pixel dead band keeps small finger jitter from changing the zoom.
                        if (value - baseValue >= 10 || value - baseValue <= -10) {
                            float scale = value / baseValue;// 当前两点间的距离除以起始时两点间的距离就是需要缩放的比例。
                            Log.i(TAG, "scale: " + scale);
                            float newScale = baseScale * scale;
                            newScale = newScale > mMaxScale ? mMaxScale : (newScale < mMinScale ? mMinScale : newScale);
                            Log.i(TAG, "newScale: " + newScale);

                            if (mScale != newScale) {
                                mScale = newScale;
                                // Example with maxZoom 30: base distance 200 and now 300 give
                                // scale 1.5, and (1.5 - 1) * 29/7 is about 2.07, so zoom becomes
                                // 2; any result of 0 is clamped up to mMinZoom 1.
                                int newZoom = (int) ((mScale - mMinScale) * mZoomRatio);
                                newZoom = newZoom < mMinZoom ? mMinZoom : (mMaxZoom < newZoom ? mMaxZoom : newZoom);

                                Log.i(TAG, "cur zoom: " + newZoom);
                                if (getCurZoom() != newZoom) {
                                    setCurZoom(newZoom);
                                }
                            }
                        }
                    }
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // Focus areas need API 14.
                if (14 <= android.os.Build.VERSION.SDK_INT) {
                    // 对焦,　未缩放时放开表示手动对焦
                    if (!zooming) {
                        float x = ev.getX(0);
                        float y = ev.getY(0);
                        int cameraX = viewXToCameraX(x, mViewWidth);
                        int cameraY = viewYToCameraY(y, mViewHeight);
                        focusByCameraPoint(cameraX, cameraY);
                    }
                }
            }
            return true;
        }
    };

    // 用户手指点击位置的对焦半径
    private static final int FOCUS_RADIUS = 100;

    /**
     * Clamps the focus rectangle to the camera's -1000 to 1000 bounds, so near an edge it shrinks:
     * a tap at x 950 gives right 1050, clamped to 1000.
     */
    void limitRect(Rect rect) {
        if (rect.left < -1000) {
            rect.left = -1000;
        }
        if (rect.top < -1000) {
            rect.top = -1000;
        }
        if (rect.right > 1000) {
            rect.right = 1000;
        }
        if (rect.bottom > 1000) {
            rect.bottom = 1000;
        }
    }

    void dumpRect(Rect rect) {
        Log.i(TAG, "rect left: " + rect.left);
        Log.i(TAG, "rect top: " + rect.top);
        Log.i(TAG, "rect right: " + rect.right);
        Log.i(TAG, "rect bottom: " + rect.bottom);
    }

    /**
     * view坐标系的x转换为camera坐标系
     *
     * @param x         view坐标系x
     * @param viewWidth view宽度
     * @return camera坐标系x -1000 ~ 1000
     */
    public int viewXToCameraX(float x, int viewWidth) {
        // Example: viewWidth 1080 and x 540 give 2000 * 540 / 1080 - 1000 = 0, the center.
        return ((int) (CAMERA_WIDTH * x / viewWidth)) - 1000;
    }

    /**
     * view坐标系y转换为camera坐标系
     *
     * @param y          view坐标系y
     * @param viewHeight view高度
     * @return camera坐标系y -1000 ~ 1000
     */
    public int viewYToCameraY(float y, int viewHeight) {
        return ((int) (CAMERA_HEIGHT * y / viewHeight)) - 1000;
    }

    /**
     * 单击对焦事件回调对象
     */
    android.hardware.Camera.AutoFocusCallback mFocusCB = new android.hardware.Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };

    /**
     * 初始化视频的变焦功能
     * @param view        监听用户变焦的区域
     * @param viewWidth   监听区域的宽度
     * @param viewHeight  监听区域的高度
     */
    public void initZoom(View view, int viewWidth, int viewHeight) {
        // The touch listener is installed only when zoom is supported, so tap-to-focus also
        // depends on zoom support.
        if (supportZoom()) {
            view.setOnTouchListener(mTouchListener);
            Log.i(TAG, "view width: " + viewWidth);
            Log.i(TAG, "view height: " + viewHeight);
            mViewWidth = viewWidth;
            mViewHeight = viewHeight;

            int maxZoom = getMaxZoom();
            Log.i(TAG, "max zoom: " + maxZoom);

            // With maxZoom at most 1 the scale range stays at 1 and pinching does nothing. With
            // maxZoom 5, mMaxScale becomes 5.5 at ratio 1. With maxZoom 30, mMaxScale is capped at
            // 8 and the ratio is 29/7, before the 0.5 is added.
            if (1 < maxZoom) {
                mMaxZoom = maxZoom;
                if (8 < maxZoom) {
                    mMaxScale = 8.0f;
                    mZoomRatio = (maxZoom - 1) / (mMaxScale - 1);
                } else {
                    mMaxScale = maxZoom;
                    mZoomRatio = 1.0f;
                }
                mMaxScale += 0.5f;
            }

            Log.i(TAG, "mZoomRatio: " + mZoomRatio);
            Log.i(TAG, "init zoom: " + getCurZoom());
        }
    }

    /**
     * 对焦
     *
     * @param x camera坐标系x
     * @param y camera坐标系y
     */
    @SuppressLint("NewApi")
    public void focusByCameraPoint(int x, int y) {
        if (null == mCamera) {
            return;
        }
        Camera.Parameters param = mCamera.getParameters();
        // Needs at least one supported focus area; otherwise the tap is ignored.
        if (param.getMaxNumFocusAreas() > 0) {
            // Any running focus is cancelled before the new area is applied.
            mCamera.cancelAutoFocus();
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            Rect rect = new Rect(x - FOCUS_RADIUS, y - FOCUS_RADIUS, x + FOCUS_RADIUS, y + FOCUS_RADIUS);
            limitRect(rect);
            // A single area with weight 1000, centered on the tap point with FOCUS_RADIUS on each
            // side.
            Area area = new Area(rect, 1000);
            areas.add(area);
            param.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
            param.setFocusAreas(areas);
            try {
                mCamera.setParameters(param);
                mCamera.autoFocus(mFocusCB);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dumpRect(rect);
        }
    }

    /**
     * 播放歌曲
     * @param path 歌曲的存储路径
     */
    public void playMusic(String path) {
        // Requires startSend to have run; before Sending the path is only queued for event 2.
        Assert.assertTrue("invalid state", null != mAudioSender);
        mPendingMusic = null;
        if (State.StateSending == mCurrentState) {
            mLastMusicTime = 0;
            mAudioSender.playMusic(path, 0);
        } else {
            mPendingMusic = path;
        }
    }

    /**
     * 获取当前歌曲的路径
     * @return 当前歌曲路径
     */
    public String getCurrentMusic() {
        return (null != mAudioSender) ? mAudioSender.getMusicPath() : null;
    }

    /**
     * 停止歌曲
     */
    public void stopMusic() {
        if (null != mAudioSender) {
            mAudioSender.stopMusic();
        }
    }

    /**
     * 获取当前歌曲进度
     * @return 当前歌曲进度时刻
     */
    public int getMusicTime() {
        // Time of the current sender plus the time carried over from earlier sessions; 0 when no
        // sender exists.
        return (null == mAudioSender) ? 0 : mLastMusicTime + mAudioSender.getMusicTime();
    }

    /**
     * 设置是否打开耳机
     * @param headphone 是否打开耳机
     */
    public void setHeadphone(boolean headphone) {
        Assert.assertTrue("invalid state", null != mAudioSender);
        if (null != mAudioSender) {
            mAudioSender.setHeadphone(headphone);
        }
    }

    /**
     * Environment values passed unchanged to the audio sender's setEnvironment.
     */
    public static final int EnvNone = 0;
    public static final int EnvLow = 5;
    public static final int EnvRound = 6;
    public static final int EnvHigh = 7;
    public static final int EnvPop = 8;
    public static final int EnvRap = 9;
    public static final int EnvVacant = 10;

    /**
     * 设置当前的环境
     * @param env 需要设置的环境值
     */
    public void setVoiceEnvironment(int env) {
        Assert.assertTrue("invalid state", null != mAudioSender);
        if (null != mAudioSender) {
            mAudioSender.setEnvironment(env);
        }
    }

    /**
     * 设置人声增益
     *
     * @param gain 人声增益
     */
    public void setVoiceGain(int gain) {
        Assert.assertTrue("invalid state", null != mAudioSender);
        if (null != mAudioSender) {
            mAudioSender.setVoiceGain(gain);
        }
    }

    /**
     * Tone steps from 0 to 8, where 4 means no pitch shift.
     */
    public static final int ToneLower4 = 0;
    public static final int ToneLower3 = 1;
    public static final int ToneLower2 = 2;
    public static final int ToneLower1 = 3;
    public static final int ToneNone = 4;
    public static final int ToneHigher1 = 5;
    public static final int ToneHigher2 = 6;
    public static final int ToneHigher3 = 7;
    public static final int ToneHigher4 = 8;

    public void setMusicTone(int tone) {
        Assert.assertTrue("invalid state", null != mAudioSender);
        if (null != mAudioSender) {
            mAudioSender.setMusicTone(tone);
        }
    }

    public void setMusicGain(int gain) {
        Assert.assertTrue("invalid state", null != mAudioSender);
        if (null != mAudioSender) {
            mAudioSender.setMusicGain(gain);
        }
    }
}
