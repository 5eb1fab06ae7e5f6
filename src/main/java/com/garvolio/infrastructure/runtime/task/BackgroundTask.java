/*
 * Runs doInBackground() on a shared thread pool and reports back on the main looper. execute()
 * posts onPreExecute() to the main handler and hands a FutureTask to the pool; the future's done()
 * then posts a message that the main handler turns into onPostExecute() followed by FINISHED
 * status, or into onCancelled() when the future was cancelled. An instance may be executed once,
 * with status moving from PENDING to RUNNING in execute().
 */
package com.garvolio.infrastructure.runtime.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 任务之基类,定义获取任务的状态  纯抽象方法
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * 线程池
     */
    public static final ThreadPoolExecutor EXECUTOR = TaskExecutors.newThreadPool();

    /**
     * 主线程消息处理者
     */
    private static final MainHandler MAIN_HANDLER = new MainHandler(Looper.getMainLooper());

    /**
     * volatile because execute() reads and writes it on the caller's thread while MainHandler
     * writes FINISHED on the main thread.
     */
    private volatile Status status = Status.PENDING;

    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public final Result call() throws Exception {
            // Priority 0 is THREAD_PRIORITY_DEFAULT, so pool threads run doInBackground at normal
            // priority.
            android.os.Process.setThreadPriority(0);
            return doInBackground();
        }
    };

    /**
     * done() runs on the pool thread once call() returns or throws, or when the future is
     * cancelled.
     */
    private final FutureTask<Result> future = new FutureTask<Result>(worker) {

        @Override
        protected final void done() {
            Result ain = null;
            try {
                ain = get();
            } catch (InterruptedException | ExecutionException e) {
            } catch (CancellationException e) {
                // A cancelled future sends what 3 and returns, so onPostExecute is not called for
                // it.
                MAIN_HANDLER.obtainMessage(3,
                        new TaskMessage(BackgroundTask.this, null)).sendToTarget();
                return;
            } catch (Exception e) {
            }
            // Interrupted or failed runs also reach this line with a null result, so
            // onPostExecute(null) covers failure too; the varargs constructor wraps the result so
            // results[0] holds it.
            MAIN_HANDLER.obtainMessage(1, new TaskMessage(BackgroundTask.this, ain)).sendToTarget();
        }
    };

    /**
     * 当前后台任务的执行状态枚举类
     * Indicates the current status of the task. Each status will be set only
     * once during the lifetime of a task.
     */
    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that onPostExecute(Object) has finished.
         */
        FINISHED,
    }

    public final Status getStatus() {
        return status;
    }

    public abstract Result doInBackground();

    /**
     * 任务预执行方法（子线程发送到主线程的消息处理的第一步）
     * Runs on the UI thread before {@link #doInBackground}.
     *
     */
    public void onPreExecute() {
    }

    /**
     * 任务后执行方法（子线程发送到主线程的消息处理的最后一步）
     * Runs on the UI thread after {@link #doInBackground}. The
     * result is the value returned by {@link #doInBackground}.
     * @param result
     */
    public void onPostExecute(Result result) {
    }

    /**
     * 任务进程更新方法（子线程发送到主线程的消息处理的中间）
     * @param values
     */
    public void onProgressUpdate(Progress... values) {
    }

    /**
     * 任务取消方法
     */
    public static void onCancelled() {
    }

    /**
     * A second call throws IllegalStateException whether the first run is still going or has
     * finished.
     */
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        if (status != Status.PENDING) {
                 switch (status) {
                    case RUNNING:
                        throw new IllegalStateException(
                                "Cannot execute task: the task is already running.");
                    case FINISHED:
                        throw new IllegalStateException(
                                "Cannot execute task: the task has already been executed "
                                        + "(a task can be executed only once)");
                    default:

                        break;
                }
        }
        // Marked RUNNING before anything is queued, so any later execute() call fails.
        status = Status.RUNNING;
            // 执行任务前回调预执行方法
            MAIN_HANDLER.post(new RunnableTask() {

                @Override
                public final void runTask() {
                    onPreExecute();
                }
            });
        // Stored on the callable before the future reaches the pool.
        worker.params = params;
        // onPreExecute was only posted, so it may run on the main thread while doInBackground is
        // already underway.
        EXECUTOR.execute(future);
        return this;
    }

    /**
     * 任务线程Callable，提供参数（params）
     */
    private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    /**
     * 在主线程处理任务消息
     */
    private static final class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void handleMessage(Message message) {
            // Messages without a TaskMessage payload are ignored.
            TaskMessage taskmessage = (TaskMessage) message.obj;
            if (taskmessage != null) {
                switch (message.what) {
                    default:
                        break;
                    case 1:
                        // results[0] is the Result posted by done(); status turns FINISHED only
                        // after the hook returns.
                        taskmessage.owner.onPostExecute(taskmessage.results[0]);
                        taskmessage.owner.status = Status.FINISHED;
                        break;
                    case 2:
                        // Progress values arrive as the message's whole results array.
                        taskmessage.owner
                                .onProgressUpdate(taskmessage.results);
                        break;
                    case 3:
                        // onCancelled is static, so it receives no reference to the cancelled
                        // task.
                        BackgroundTask.onCancelled();
                        break;
                }
            }
        }
    }

    /**
     * 任务消息，携带所属任务和结果数据，发送到主线程处理
     */
    private static final class TaskMessage<Data> {
        final BackgroundTask<?, ?, ?> owner;
        Data[] results;

        /**
         * Varargs: a single value passed here becomes a one-element array.
         */
        TaskMessage(BackgroundTask<?, ?, ?> owner, Data... adata) {
            this.owner = owner;
            try {
                results = adata;
            } catch (Exception exception) {
                results = null;
            }
        }
    }
}
