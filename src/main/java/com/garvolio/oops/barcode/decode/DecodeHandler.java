/*
 * Runs ZXing decoding for the scanner on the decode thread. A preview frame is rotated to
 * portrait, cropped to the activity's scan rectangle and decoded from its luminance; an image file
 * is downsampled and decoded from its RGB pixels. Both paths go through decode, which resets the
 * shared reader after every attempt, and reply, which posts the text or the matching failure code
 * to the activity's handler.
 */
package com.garvolio.oops.barcode.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.garvolio.oops.barcode.CaptureActivity;
import com.garvolio.oops.barcode.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 解码线程上的 Handler: 解一帧预览 (CameraManager 发来的 what 1) 或一张图片 (what 6, obj 为路径),
 * 结果发给扫码 Handler: 3 带文本, 预览帧没解出时 2 (再取一帧), 图片没解出时 7.
 */
final class DecodeHandler extends Handler {

    private static final int MSG_DECODE_FILE = 6;
    private static final int MSG_RESULT = 3;
    private static final int MSG_FRAME_FAILED = 2;
    private static final int MSG_FILE_FAILED = 7;
    /** 相册图片解码时的最大边长 */
    private static final int MAX_IMAGE_SIDE = 1024;

    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case CameraManager.MSG_PREVIEW_FRAME:
                decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
                break;
            case MSG_DECODE_FILE:
                decodeFile((String) msg.obj);
                break;
        }
    }

    private void decodeFrame(byte[] data, int width, int height) {
        // 预览帧是横向的, 转成竖向, 与 CaptureActivity 的裁剪矩形一致
        byte[] rotated = new byte[data.length];
        // Rotates the luminance plane 90 degrees clockwise: pixel (x, y) lands at column
        // height-1-y, row x of a height-wide image. With width 4 and height 2, pixel (1, 0) goes
        // to index 1*2+2-0-1 = 3. Only the first width*height bytes are read.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int rotatedWidth = height;
        int rotatedHeight = width;
        int left = activity.getCropLeft();
        int top = activity.getCropTop();
        int cropWidth = activity.getCropWidth();
        int cropHeight = activity.getCropHeight();
        // An empty crop, or one reaching past the rotated frame, falls back to the whole frame;
        // for a 1280x720 preview the rotated frame is 720 wide, so left 100 with width 700 is
        // rejected.
        if (cropWidth <= 0 || cropHeight <= 0 || left + cropWidth > rotatedWidth || top + cropHeight > rotatedHeight) {
            left = 0;
            top = 0;
            cropWidth = rotatedWidth;
            cropHeight = rotatedHeight;
        }
        Result result = decode(new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                left, top, cropWidth, cropHeight, false));
        reply(result, MSG_FRAME_FAILED);
    }

    private void decodeFile(String path) {
        Result result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size until both sides fit in MAX_IMAGE_SIDE: a 3000x2000 image gives
        // sample 4 and decodes at about 750x500.
        while (options.outWidth / sample > MAX_IMAGE_SIDE || options.outHeight / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable file leaves result null and gets failure code 7.
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // The pixels are already copied out, so the bitmap is freed before the slower decode.
            bitmap.recycle();
            result = decode(new RGBLuminanceSource(width, height, pixels));
        }
        reply(result, MSG_FILE_FAILED);
    }

    private Result decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Resetting after every attempt, successful or not, keeps one image's state out of the
            // next.
            reader.reset();
        }
    }

    private void reply(Result result, int failedWhat) {
        Handler target = activity.getHandler();
        if (target == null) {
            // With no activity handler the result is dropped.
            return;
        }
        if (result != null) {
            Message.obtain(target, MSG_RESULT, result.getText()).sendToTarget();
        } else {
            Message.obtain(target, failedWhat).sendToTarget();
        }
    }
}
