/*
 * Uploads a list of image files through SignedHttpClient and reports per-file status, overall
 * progress and a final result to a Callback. start() issues one request per path. With a size
 * config, each image is decoded down-sampled, rotated by its EXIF tag and re-encoded as JPEG on a
 * two-thread pool, and those bytes are uploaded. Without one, the file is uploaded as it is, along
 * with its measured dimensions. Each request gets an UploadHandler holding its index: it writes
 * the returned URL into that slot of urls and, in onFinish, advances the shared finished counter.
 * When the counter reaches total, the pool is shut down and onComplete receives the failure count
 * and the URL list.
 */
package com.garvolio.infrastructure.errors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.image.IntTriple;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PictureUploader {
    /**
     * A fixed pool of two threads, so at most two images are compressed at once. start() replaces
     * it if an earlier run shut it down.
     */
    private ExecutorService executor;
    private Context context;
    private ArrayList<String> paths;
    /**
     * Pre-filled with one "" per path so urls.set(index) works in any completion order. Failed
     * uploads keep "".
     */
    private ArrayList<String> urls;
    private int total;
    private int successCount;
    private int finished;
    /**
     * Overall percentage, built up by updateProgress across all files.
     */
    private float progress = 0f;
    private Callback callback;

    private PictureUploader(Context context, List<String> path, Callback cb) {
        this.context = context;
        // A copy, so later changes to the caller's list do not shift the indexes the handlers use.
        paths = new ArrayList<>(path);//包装成新的ArrayList用作回调处理参照
        this.callback = cb;
        this.total = path.size();//总数
        this.urls = new ArrayList<>(total);
        for (int x = 0; x < total; x++) {
            urls.add("");
        }
        // Starts at 1 because onFinish compares before it increments. With total 3, the three
        // finishes see 1, 2 and 3, and the third one triggers completion.
        this.finished = 1;
        handler = new MainHandler(context.getMainLooper());
        executor = Executors.newFixedThreadPool(2);
    }

    public static PictureUploader create(Context context, List<String> path, Callback cb) {
        if (path == null) {
            // A null list throws IllegalAccessError. An empty list gives total 0: start issues
            // nothing, so onComplete is never called.
            throw new IllegalAccessError("picture path can not be null!");
        }
        return new PictureUploader(context, path, cb);
    }

    /**
     * first and second are the target width and height for sampling, and third is the JPEG
     * quality.
     */
    IntTriple sizeConfig;//需要重置图片大小
     /**
      * When non-null, each compression job posts an empty message to the main-looper handler.
      */
     Hook hook;//钩子

    /**
     * 设置配置信息
     */
    public final PictureUploader setConfig(IntTriple config) {
        this.sizeConfig = config;
        return this;
    }

    Handler handler;

    /**
     * 开始上传
     */
    public final PictureUploader start() {
        // The last onFinish shuts the pool down, so running start again needs a new one.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(2);
        }
        int size = paths.size();
        for (int i = 0; i < size; i++) {
            try {
                // The index ties this request's response to its slot in urls.
                final UploadHandler uploadHandler = new UploadHandler(i);
                //get file
                final File file = new File(paths.get(i));
                // Compression runs on the pool. The other branch runs on the calling thread,
                // including its bounds decode.
                if (sizeConfig != null) {
                    //图片的压缩工作
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {

                            if (hook != null) {
                                Message message = handler.obtainMessage();
                                message.sendToTarget();
                            }
                            String oldPath = file.getAbsolutePath();
                            int width=sizeConfig.first;
                            int height=sizeConfig.second;
                            int quality=sizeConfig.third;
                            BitmapFactory.Options newOpts = new BitmapFactory.Options();

//开始读入图片，此时把options.inJustDecodeBounds 设回true了
                            newOpts.inJustDecodeBounds = true;
                            byte[] bytes = new byte[1024];

                            // With inJustDecodeBounds set, only outWidth and outHeight are filled
                            // in and no pixels are allocated.
                            BitmapFactory.decodeFile(oldPath, newOpts);//此时返回bm为空

                            newOpts.inSampleSize = BitmapUtils.calculateInSampleSize(newOpts, width, height);
                            //decode一下
                            newOpts.inJustDecodeBounds = false;
                            //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了

                            Bitmap bitmap = BitmapFactory.decodeFile(oldPath, newOpts);
                            if (bitmap != null) {
                                // Applying the EXIF rotation through a matrix makes the uploaded
                                // JPEG upright, since the re-encoded bytes carry no orientation
                                // tag.
                                int rotate = BitmapUtils.readExifRotation(oldPath);
                                if (rotate != 0) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(rotate);
                                    bytes = BitmapUtils.compressToJpeg(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), quality);
                                } else {
                                    bytes = BitmapUtils.compressToJpeg(bitmap, quality);
                                }
                                bitmap.recycle();
                            } else {
                                // When decoding fails, the request is reported as failed and
                                // nothing is uploaded.
                                uploadHandler.sendFailureMessage(0, null, null, new IOException("cannot decode " + oldPath));
                                uploadHandler.sendFinishMessage();
                                return;
                            }

                            // Counts images that were re-encoded successfully.
                            compressedCount++;
                            //得到流，此时获取size
                            BitmapFactory.Options newOption = new BitmapFactory.Options();
                            newOption.inJustDecodeBounds = true;
                            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                            Rect outPadding = new Rect();
                            // A bounds-only decode of the JPEG bytes gives the dimensions actually
                            // uploaded. Example: 4000x3000 with inSampleSize 4 becomes 1000x750,
                            // and a 90-degree rotation makes it 750x1000.
                            BitmapFactory.decodeStream(byteArrayInputStream, outPadding, newOption);
                            try {
                                byteArrayInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            int newW = newOption.outWidth;
                            int newH = newOption.outHeight;
                            //重新建一个流

                            try {
                                // A new stream is needed because the first one was read to the end
                                // by the bounds decode and then closed.
                                ByteArrayInputStream byteArrayInputStream1 = new ByteArrayInputStream(bytes);
                                SignedHttpClient.create().
                                        uploadImageStreamResized(byteArrayInputStream1, bytes.length, uploadHandler, newW, newH);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                    });

                } else {
                    LogHub.disableTrees();
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
//开始读入图片，此时把options.inJustDecodeBounds 设回true了
                    newOpts.inJustDecodeBounds = true;


                    // Only measures the image. If it cannot be decoded, BitmapFactory sets
                    // outWidth and outHeight to -1, and those values are sent with the upload.
                    BitmapFactory.decodeFile(paths.get(i), newOpts);
                    int newW = newOpts.outWidth;
                    int newH = newOpts.outHeight;
                    //图片不做压缩，直接上传文件。
                    SignedHttpClient.create().uploadImageResized(context, file, uploadHandler, newW, newH);
                }

            } catch (Exception e) {
                // A failure while preparing a request reports the current counts and then counts
                // the request as finished.
                if (callback != null) {
                    callback.onStatus(successCount, finished);
                }
                // Calls onFinish directly on this thread, so the item still counts toward finished
                // and the completion check.
                new UploadHandler(i).onFinish();
            }
        }
        return this;
    }

    int compressedCount;

    /**
     * Bound to the main looper. handleMessage only delegates to the base class, so messages posted
     * for the hook cause no other action here.
     */
    final class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    public interface Callback {

        /**
         * Updates current status
         *
         * @param success number of files uploaded successfully
         * @param current running count of handled uploads
         */
        void onStatus(int success, int current);

        /**
         * Updates current progress
         *
         * @param percent progress
         */
        void onProgress(int percent);

        /**
         * Update callback when task finished
         *
         * @param code  code, success=0, failed=number of failure file
         * @param paths urls of the uploaded files, empty for failed ones
         */
        void onComplete(int code, ArrayList<String> paths);

    }

    public interface Hook {
    }

    final public class UploadHandler extends AsyncHttpResponseHandler {
        public int index;

        public UploadHandler(int index) {
            this.index = index;
        }

        /**
         * 更新后台传输时的进度,
         *
         * @param bytesWritten,totalsize
         */
        public final void updateProgress(long bytesWritten, long totalsize) {
            // Each file carries 1/total of the 100 percent, and each call adds its byte fraction
            // of that share. Example: with 2 files, a call with 500 of 1000 adds 0.5 * 0.5 * 100 =
            // 25. Without sizes, it reports 0.
            if (totalsize > 0 && total > 0) {
                float weight = 1 / (float) total;
                progress += bytesWritten * 1.0f / totalsize * weight * 100.0f;
                if (callback != null) {
                    callback.onProgress((int) progress);
                }
            } else {
                if (callback != null) {
                    callback.onProgress(0);
                }
            }
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // A non-blank "url" in the UTF-8 JSON body counts as a success and is stored at
                // this handler's index. Any exception, such as a null body or bad JSON, counts as
                // no success. The status uses finished + 1 because onFinish increments finished
                // only after this method.
                String res = new String(response, "utf-8");
                JSONObject json = JSONObject.parseObject(res);
                String url = json.getString("url");
                LogHub.uprootAll();
                if (StringUtils.isNotBlank(url)) {
                    successCount++;
                    if (callback != null) {
                        callback.onStatus(successCount, finished + 1);
                    }
                    urls.set(index, url);
                } else {
                    if (callback != null) {
                        callback.onStatus(successCount, finished + 1);
                    }
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onStatus(successCount, finished + 1);
                }
            }
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            if (callback != null) {
                // Reports the current counts; the failure is counted when onFinish increments
                // finished.
                callback.onStatus(successCount, finished);
            }
        }

        @Override
        public final void onFinish() {
            super.onFinish();
            // The failure count passed is total - successCount; with 3 files and 2 successes it is
            // 1. finished is reset to 0 only when a callback is set, and the increment below then
            // brings it back to 1, ready for another run.
            if (finished == total) {
                executor.shutdown();
                if (callback != null) {
                    callback.onProgress(100);
                    callback.onComplete(total - successCount, urls);
                    finished = 0;
                }
            }
            finished++;
        }
    }

}
