/*
 * Holds the state of one download: URL, destination path, byte counts, the current request handle
 * and a listener. It also gives callers entry points into DownloadPool. create registers a waiting
 * task, pause cancels the request and marks a running task paused, and resume puts a paused task
 * back to waiting and wakes the pool's monitor, which starts only waiting tasks. enqueue builds
 * one task per URL under a dated folder in the app's download directory and resumes each.
 */
package com.garvolio.infrastructure.download;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.DateUtils;
import com.loopj.android.http.RequestHandle;

import java.io.IOException;
import java.util.LinkedHashMap;

import junit.framework.Assert;

public final class DownloadTask {
    private final String filePath;
    private final String url;
    public int httpStatus = 0;
    private int retries;
    /**
     * downloaded and total are written by the pool's response handler, and a total of 0 means the
     * size is unknown. savedBytes records the offset already on disk when a request is restarted.
     */
    private long downloaded, total, savedBytes;
    private RequestHandle requestHandle;
    private DownloadListener listener;
    //0:完成 1:等待 2:下载中 3:暂停 4:出错
    private int state;
    /**
     * When this is true and the total is unknown, the pool starts the task with a HEAD request to
     * learn the size.
     */
    private boolean resumable = true;
    private Throwable error;

    protected DownloadTask(String url, String filePath) {
        this.filePath = filePath;
        this.url = url;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void resetRetries() {
        retries = 0;
    }

    public final void setProgress(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
    }

    public final void setTotal(long total) {
        this.total = total;
    }

    /**
     * Returns null when createTask could not create the destination file or its directories.
     */
    public static DownloadTask create(String url, String path) throws IOException {
        Assert.assertNotNull(DownloadPool.getInstance());
        return DownloadPool.getInstance().createTask(url, path);
    }

    /**
     * Only a downloading task becomes paused. A waiting task keeps state 1 and will still be
     * started by the monitor.
     */
    public final void pause() {
        DownloadPool.getInstance();
        DownloadPool.cancelRequest(this);
        if (state == 2) {
            state = 3;
        }
    }

    /**
     * Returns false only when the task is already downloading. Otherwise it clears any earlier
     * error and returns true, even if getInstance throws, because the exception is caught. A task
     * in state 4 keeps that state, so the monitor does not start it.
     */
    public final boolean resume() {
        try {
            if (state == 2) {
                LogHub.disableTrees();
                return false;
            }
            error = null;
            if (state == 3) {
                state = 1;
            }
            DownloadPool.getInstance();
            DownloadPool.kickMonitor();
        } catch (Exception e) {
            LogHub.enableTrees();
            return true;
        }
        return true;
    }


    public final int getState() {
        return state;
    }

    public final long getDownloaded() {
        return downloaded;
    }

    public final long getTotal() {
        return total;
    }

    public final String getPath() {
        return filePath;
    }

    public final String getUrl() {
        return url;
    }

    public final void setRequestHandle(RequestHandle requestHandle) {
        this.requestHandle = requestHandle;
    }

    public final RequestHandle getRequestHandle() {
        return requestHandle;
    }

    public final void setSavedBytes(long bytes) {
        savedBytes = bytes;
    }

    public final boolean isResumable() {
        return resumable;
    }

    public final void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public final DownloadListener getListener() {
        return listener;
    }

    public final Throwable getError() {
        return error;
    }

    public final void setError(Throwable error) {
        this.error = error;
    }

    /**
     * Multiplies before dividing so small fractions are not lost. Example: 512 of 2048 gives 25.
     * An unknown total gives 0.
     */
    public final int getPercent() {
        long total = this.total;
        long down = this.downloaded;
        return total > 0 && down >= 0 ? (int) (down * 100 / total) : 0;
    }

    /**
     * 下载入队列.
     */
    public static void enqueue(LinkedHashMap<String, Integer> urls, DownloadListener listener) {
        // Files are placed under download dir + "/" + today's date, so batches enqueued on
        // different days go to different folders.
        final String key_today_root = AppRuntime.getStoragePaths().downloadDir.concat("/").concat(DateUtils.formatNow("yyyy-MM-dd"));
        for (String str : urls.keySet()) {
            // URLs with no dot are skipped. The extension keeps the dot, e.g. "a/b.png" gives
            // ".png".
            if (str.lastIndexOf(".") >= 0) {
                final String entension = str.substring(str.lastIndexOf("."));
                try {
                    final DownloadTask task = DownloadTask.create(
                            ImageLoader.buildImageUri(str).toString(),AppRuntime.buildHashedPath(key_today_root, str, entension));
                    task.listener = listener;
                    task.resume();
                } catch (IOException | NullPointerException e) {
                    LogHub.enableTrees();
                }
            }
        }
    }

    public interface DownloadListener {
        void onProgress(long current, long total);

        void onFinish(DownloadTask task);
    }
}
