/*
 * Keeps one process-wide pool of file downloads, keyed by destination path, and runs at most three
 * of them at a time with resumable HTTP range requests. createTask registers a task in the waiting
 * state. kickMonitor wakes a handler on its own looper thread; that handler counts waiting and
 * downloading tasks, starts enough waiting ones to bring the running count up to three, and then
 * reschedules itself. startTask sends a request whose Range header begins at the file's current
 * length, so only bytes past those already on disk are asked for. When the request succeeds, the
 * task either restarts from that offset (while its known total is not reached) or is removed from
 * the pool and reported to its listener. The tasks map is shared by caller threads, the monitor
 * thread and the HTTP callbacks, so any iteration over it holds the map's lock.
 */
package com.garvolio.infrastructure.download;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.FileHelper;
import com.garvolio.infrastructure.errors.NetworkUtil;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.task.TaskExecutors;
import com.garvolio.infrastructure.runtime.event.LooperThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class DownloadPool {
    /**
     * Acts only on message 1. Each pass takes a snapshot of the map under its lock and then starts
     * tasks outside the lock. Example: with one task downloading and four waiting, 3 - 1 = 2, so
     * the first two waiting tasks in insertion order are started.
     */
    private static Handler monitor = new Handler(new LooperThread("downpool monitor").getLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int downloading = 0;
                final ArrayList<DownloadTask> wait_tasks = new ArrayList<DownloadTask>();
                // Iterating a Collections.synchronizedMap view needs the map's own lock; without
                // it, a concurrent put or remove could throw ConcurrentModificationException.
                synchronized (instance.tasks) {
                    Iterator<Map.Entry<String, DownloadTask>> iterator = instance.tasks.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, DownloadTask> next = iterator.next();
                        if (next.getValue().getState() == 1) {//等待
                            wait_tasks.add(next.getValue());
                        } else if (next.getValue().getState() == 2) {//下载中
                            downloading++;
                        }
                    }
                }
                final int wait_taks_size = wait_tasks.size();
                if (downloading < 3 && wait_taks_size > 0) {
                    Log.i("downpool", "download task start count:" + (3 - downloading));
                    // The loop runs 3 - downloading times, but the i < size check caps it at the
                    // number waiting. For example, with 0 downloading and 1 waiting, only one task
                    // starts.
                    for (int i = 0; i < 3 - downloading; i++) {
                        if (i < wait_taks_size) {
                            startTask(instance, wait_tasks.get(i));
                        }
                    }
                }
                // Polling never stops on its own. It repeats every 5 seconds while nothing waits
                // and every 500 ms while tasks wait for a free slot. Only removeTask emptying the
                // map cancels it, and kickMonitor starts it again.
                if (wait_taks_size <= 0) {
                    sendEmptyMessageDelayed(1, 1000 * 5);
                } else {
                    sendEmptyMessageDelayed(1, 500);
                }
            }
        }
    };
    private static boolean initialized = false;
    private static DownloadPool instance;
    /**
     * Handed to the AsyncHttpClient as its thread pool in startTask, so the HTTP callbacks run on
     * these threads.
     */
    final ExecutorService executor = TaskExecutors.newCachedThreadPool();
    private final ExecutorService workers = TaskExecutors.newThreadPool();
    /**
     * Keyed by destination path, so there is one task per file. LinkedHashMap keeps insertion
     * order, which the monitor uses as start order.
     */
    private final Map<String, DownloadTask> tasks = Collections.synchronizedMap(new LinkedHashMap<String, DownloadTask>());
    final Context appContext;
    /**
     * Read in updateRequestHeaders: when it is true and the device is on Wi-Fi, each request's
     * Range is capped to a 2 MiB window.
     */
    boolean paused = false;
    AsyncHttpClient client = null;

    private DownloadPool(Context context) {
        // Storing the application context keeps this static singleton from holding on to a
        // shorter-lived context such as an activity.
        if (context instanceof Application) {
            appContext = context;
        } else {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Builds the singleton lazily from AppRuntime's app context. If that context is null,
     * initialized stays false so a later call can retry, and this call throws IllegalAccessError.
     */
    public static DownloadPool getInstance() {
        synchronized (DownloadPool.class) {
            if (!initialized) {
                final Context context = AppRuntime.getAppContext();
                synchronized (DownloadPool.class) {
                    if (!initialized && context != null) {
                        initialized = true;
                        instance = new DownloadPool(context);
                    }
                }
            }
            if (instance == null) {
                throw new IllegalAccessError("could not invoke DownloadPool instance without call init!");
            }
            return instance;
        }
    }

    /**
     * If the file already exists, its length becomes the saved offset, so the download resumes
     * from there. Otherwise the parent directories and an empty file are created. Returns null
     * when mkdirs or createNewFile returns false. The task is only queued in the waiting state;
     * nothing starts until a monitor pass. Example: an existing 300-byte file gives progress 300
     * of 0 and saved bytes 300.
     */
    public final DownloadTask createTask(String url, String path) throws IOException {
        long saved = 0;

        boolean normal = true;
        File file = new File(path);
        if (file.exists()) {
            saved = file.length();
            normal = true;
        } else {
            if (!file.getParentFile().exists()) {
                normal = file.getParentFile().mkdirs();
            }
            if (normal) {
                normal = file.createNewFile();
            }
        }
        DownloadTask task = null;
        if (normal) {
            task = new DownloadTask(url, path);
            task.setProgress(saved, 0);
            task.setSavedBytes(saved);
            task.resetRetries();
            task.setState(1);//等待
            // A new task for the same path replaces the old one in the map. The old task's
            // in-flight request is cancelled so two requests do not write the same file.
            final DownloadTask previous = tasks.put(path, task);
            if (previous != null && previous != task) {
                cancelRequest(previous);
            }
        }
        return task;
    }

    /**
     * Drops any pending delayed pass and queues an immediate one. A new waiting task is then
     * picked up at once instead of after 5 s or 500 ms, and only one pass stays queued.
     */
    public static void kickMonitor() {
        if (monitor.hasMessages(1)) {
            monitor.removeMessages(1);
        }
        monitor.sendEmptyMessage(1);
    }

    /**
     * Does nothing for a task that was never started, since it has no handle. The task's state is
     * left unchanged here.
     */
    public static void cancelRequest(final DownloadTask task) {
        final RequestHandle requestHandle = task.getRequestHandle();
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    /**
     * Removes the entry only while the map still points the path at this exact task, so a stale
     * task whose path was reused by createTask cannot remove its replacement; in that case it
     * returns null. Once the map is empty, pending monitor passes are cancelled.
     */
    public final DownloadTask removeTask(DownloadTask task) {
        cancelRequest(task);
        DownloadTask remove = null;
        synchronized (tasks) {
            if (tasks.get(task.getPath()) == task) {
                remove = tasks.remove(task.getPath());
            }
        }
        if (tasks.size() <= 0) {
            monitor.removeMessages(1);
        }
        return remove;
    }

    private static void startTask(final DownloadPool pool, final DownloadTask task) {
        // The task is marked downloading before the request exists, so the next monitor pass
        // already counts it against the limit of three.
        task.setState(2);//下载中
        File file = new File(task.getPath());
        RangeFileAsyncHttpResponseHandler responseHandler = new RangeFileAsyncHttpResponseHandler(file) {

            @Override
            public final void onStart() {
                super.onStart();
                if (task.getState() != 2) {
                    task.setState(2);
                }
            }

            @Override
            public final void onProgress(long currentBytes, long fileBytes) {
                super.onProgress(currentBytes, fileBytes);
                // setProgress also overwrites total with the handler's fileBytes, so a total read
                // from headers can be replaced by this value.
                task.setProgress(currentBytes, fileBytes);
                if (task.getListener() != null) {
                    task.getListener().onProgress(currentBytes, fileBytes);
                }


            }

            @Override
            public final void onSuccess(int statusCode, Header[] headers, final File file) {
                task.httpStatus = statusCode;
                LogHub.disableTrees();
                // Headers are scanned only while the total is unknown (below 1). Content-Range
                // gives the number after the last slash, e.g. "bytes 0-99/1000" gives 1000. A
                // Content-Length is used only if it exceeds the current total.
                if (task.getTotal() < 1) {// file no length
                    for (Header header : headers) {
                        String name = header.getName();

                        LogHub.flushTrees();
                        if ("Content-Range".equalsIgnoreCase(name)) {
                            //取 "/" 之后的文件总长度作为task的total
                            if ((header.getValue() != null) && (header.getValue().lastIndexOf("/") >= 0)) {
                                final int last = header.getValue().lastIndexOf("/");
                                if (last < header.getValue().length()) {
                                    final String s = header.getValue().substring(last + 1).trim();
                                    LogHub.clearTrees();
                                    try {
                                        task.setTotal(Long.parseLong(s));
                                    } catch (NumberFormatException e) {
                                        // Total unknown ("*" or empty); leave it unset.
                                    }
                                }
                            }

                        } else if ("Content-Length".equalsIgnoreCase(name)) {
                            if (header.getValue() != null) {
                                final long parsedLong = Long.parseLong(header.getValue());
                                if (parsedLong > task.getTotal()) {
                                    LogHub.clearTrees();
                                    task.setTotal(parsedLong);
                                }
                            }
                        } else if ("Accept-Ranges".equalsIgnoreCase(name)) {
                            LogHub.clearTrees();
                        }
                    }
                }
                // A known total that has not been reached means the response ended early, for
                // example after a HEAD that only supplied headers, or after a 2 MiB chunk. The
                // request is cancelled and startTask runs again, with Range starting at the file
                // length. Example: total 5000000 with 2097152 bytes written sends
                // "bytes=2097152-".
                if (task.getTotal() > 0 && task.getDownloaded() < task.getTotal()) {
                    //文件尚未下载完：取消当前请求，再从已下载处续传
                    LogHub.clearTrees();
                    task.setSavedBytes(task.getDownloaded());
                    if (task.getRequestHandle() != null) {
                        task.getRequestHandle().cancel(true);
                    }
                    final DownloadTask task1 = task;
                    final DownloadPool pool1 = pool;
                    startTask(pool1, task1);
                } else {
                    //正常结束流程的LOG:
                    LogHub.clearTrees();
                    // Reached when the total is still unknown or the downloaded count has reached
                    // it.
                    finishTask();

                }
            }

            // Removes the task first so the monitor stops counting it. The final state 0 or 4 is
            // set only when a listener exists; without one, the state stays as the caller left it.
            // Example: total 1000 and downloaded 1000 gives state 0.
            private void finishTask() {
                pool.removeTask(task);
                if (task.getListener() != null) {

                    if (task.getTotal() > 0 && task.getDownloaded() >= task.getTotal()) {
                        task.setState(0);//完成
                    } else {
                        task.setState(4);//出错
                    }
                    task.getListener().onFinish(task);

                }
            }

            @Override
            public final void onFailure(final int statusCode, Header[] headers, final Throwable error, final File file) {
                // finishTask can replace this 4 with 0 when a listener is set and the byte count
                // already reaches the total.
                task.setState(4);//出错
                task.setError(error);
                task.httpStatus = statusCode;
                finishTask();
            }

            // Checked before the body is read; pause() also cancels the request itself.
            @Override
            public final void sendResponseMessage(HttpResponse response) throws IOException {
                // For a paused task (state 3) the response is dropped before its body is written,
                // so no callbacks result from it.
                if (!isCanceled()) {
                    super.sendResponseMessage(response);
                }
            }

            public final boolean isCanceled() {
                return task != null && task.getState() == 3;//暂停
            }

            @Override
            public final void updateRequestHeaders(HttpUriRequest uriRequest) {
                super.updateRequestHeaders(uriRequest);

                // The offset comes from the file on disk, not from the downloaded counter, so a
                // restart continues exactly after the bytes already written.
                final long offset = file.length();
                if (pool.paused && NetworkUtil.isWifi(pool.appContext)) {
                    // Example: offset 0 and total 10000000 give "bytes=0-2097151". When the total
                    // is 0 the range is left open as "bytes=0-".
                    final String range = "bytes=".concat(String.valueOf(offset)).concat("-")
                            .concat(task.getTotal() == 0 ? "" : String.valueOf(
                                    Math.min(offset + 1024 * 1024 * 2 - 1, task.getTotal())));
                    LogHub.clearTrees();
                    uriRequest.setHeader("Range", range);
                } else {
                    String range = "bytes=".concat(String.valueOf(offset)).concat("-");
                    LogHub.clearTrees();
                    uriRequest.setHeader("Range", range);
                }
            }
        };
        // One client per pool, created on the first start, with redirects enabled and the pool's
        // executor as its thread pool.
        if (!pool.clientReady) {
            pool.clientReady = true;
            pool.client = new AsyncHttpClient();
            pool.client.setEnableRedirects(true, true, true);
            pool.client.setThreadPool(pool.executor);
        }
        FileHelper.configureClient(pool.appContext, pool.client);

        LogHub.clearTrees();
        // When the total is unknown, a HEAD request comes first. Its onSuccess reads the size from
        // the headers and, since nothing has been downloaded yet, calls startTask again, which now
        // sends a GET. If the HEAD yields no size, the total stays 0 and the task finishes.
        if (task.isResumable() && task.getTotal() < 1) {
            task.setRequestHandle(pool.client.head(pool.appContext, task.getUrl(), null, null, responseHandler));
        } else {
            task.setRequestHandle(pool.client.get(pool.appContext, task.getUrl(), (Header[]) null, (RequestParams) null, responseHandler));
        }
    }

    /**
     * Guards the lazy client creation in startTask, which is called from the monitor pass and from
     * the response handler's onSuccess.
     */
    boolean clientReady = false;
}
