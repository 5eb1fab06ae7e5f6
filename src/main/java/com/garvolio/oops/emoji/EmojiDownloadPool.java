/*
 * Queues emoji package downloads and runs at most maxConcurrent of them at once. enqueue marks a
 * package Pending and starts it at once if a slot is free. The singleton's endless background loop
 * publishes a tick every 100 ms. Each tick, on the UI thread, copies running progress to packages,
 * starts Pending tasks into free slots, and retires finished and failed tasks. downloadingCount
 * counts the slots in use: it goes up when a task starts and down when a task finishes, fails or
 * is paused.
 */
package com.garvolio.oops.emoji;

import android.os.AsyncTask;

import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.emoji.model.EmojiPackage;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public final class EmojiDownloadPool extends AsyncTask {
    private static EmojiDownloadPool instance;

    /**
     * Created and started on the first call, on the thread pool (its loop never ends, so it must
     * not hold the serial executor). That call must be on the UI thread, because AsyncTask requires it.
     */
    public static EmojiDownloadPool getInstance() {
        if (instance == null) {
            instance = new EmojiDownloadPool();
            instance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return instance;
    }

    /**
     * Both enqueue and the Pending branch of a tick compare downloadingCount against this limit
     * before starting a task.
     */
    private final int maxConcurrent = 5;

    /**
     * A task leaves this list when it finishes, fails, or is paused while Pending. A task paused
     * while Downloading stays in the list with its request, so resume can restart it.
     */
    private List<DownloadTask> tasks = new ArrayList<>();
    private int downloadingCount;

    private EmojiDownloadPool() {
    }

    public final void enqueue(EmojiPackage pkg) {
        final DownloadTask task = new DownloadTask();
        task.emojiPackage = pkg;
        task.emojiPackage.setDownloadState(EmojiPackage.DownloadState.Pending);
        tasks.add(task);

        // When all slots are busy, the task stays Pending until a later tick finds a free slot.
        if (downloadingCount < maxConcurrent) {
            startTask(task);
        }
    }

    private void startTask(final DownloadTask task) {
        // The manager is looked up for the current account's uid on every start. The callback
        // forwards each progress value to manager.notifyChanged.
        final EmojiManager manager = EmojiManager.getInstance(AccountManager.getInstance().getUid());
        task.request = manager.downloadPackage(task.emojiPackage.id, new
                EmojiManager.ProgressCallback() {
                    @Override
                    public void onProgress(int progress) {
                        manager.notifyChanged(progress);
                    }
                });
        task.emojiPackage.setDownloadState(EmojiPackage.DownloadState.Downloading);
        downloadingCount++;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The loop never returns, so this task holds one pool thread for as long as it runs.
        return pollProgress();
    }

    // Triggers onProgressUpdate on the UI thread every 100 ms
    private String pollProgress() {
        while (true) {
            publishProgress(1);
            try {
                // An interrupt is only printed and the loop continues, so interrupting the thread
                // does not stop the ticks.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // Finished and failed tasks are collected here and removed after the loop. Removing
        // entries from tasks while iterating it would throw ConcurrentModificationException.
        List<DownloadTask> finishedTasks = null;
        List<DownloadTask> failedTasks = null;

        for (DownloadTask task : tasks) {
            switch (task.emojiPackage.getDownloadState()) {
                case Downloading:
                    final int progress = task.request.getPercent();
                    com.facebook.common.logging.FLog.i("DownloadTaskPool", "task: " + task.emojiPackage.id + ", progress: " +
                            progress);
                    task.emojiPackage.setDownloadProgress(progress);

                    // 0: finished, 4: failed
                    int status = task.request.getStatus();
                    if (status == 0) {
                        if (finishedTasks == null) {
                            finishedTasks = new ArrayList<>();
                        }
                        finishedTasks.add(task);
                    } else if (status == 4) {
                        task.emojiPackage.setDownloadState(EmojiPackage.DownloadState.Failed);

                        if (failedTasks == null) {
                            failedTasks = new ArrayList<>();
                        }
                        failedTasks.add(task);
                    }

                    break;

                // A Pending task that already has a request was paused earlier, so it gets onStart
                // on that request. A task without a request has never started, so startTask
                // creates one.
                case Pending:
                    if (downloadingCount < maxConcurrent) {
                        if (task.request == null) {
                            startTask(task);
                        } else {
                            task.request.onStart();
                            task.emojiPackage.setDownloadState(EmojiPackage.DownloadState
                                    .Downloading);
                            downloadingCount++;
                        }
                    }
                default:
            }
        }

        // Each retired task frees one slot, but that slot is filled on the next tick, because this
        // tick has already handled the Pending tasks.
        if (finishedTasks != null) {
            for (DownloadTask task : finishedTasks) {
                task.emojiPackage.setDownloadState(EmojiPackage.DownloadState.Finished);
                tasks.remove(task);
                --downloadingCount;
            }
            finishedTasks.clear();
        }
        if (failedTasks != null) {
            for (DownloadTask task : failedTasks) {
                task.request.onError();
                tasks.remove(task);
                --downloadingCount;
            }
            failedTasks.clear();
        }
    }

    private DownloadTask findTask(int id) {
        for (DownloadTask task : tasks) {
            if (task.emojiPackage.id == id) {
                return task;
            }
        }
        return null;
    }

    /**
     * Sets the task back to Pending without changing downloadingCount, so the next tick with a
     * free slot restarts it. An unknown id fails the assertion.
     */
    public final void resume(int id) {
        DownloadTask task = findTask(id);
        Assert.assertNotNull(task);
        task.emojiPackage.setDownloadState(EmojiPackage.DownloadState.Pending);
    }

    /**
     * A Pending task is marked Ready and dropped from the queue. In any other state, the task's
     * request is cancelled, the task is marked Paused and one slot is freed, while the task stays
     * listed for resume.
     */
    public final void pause(int id) {
        DownloadTask task = findTask(id);
        Assert.assertNotNull(task);

        if (task.emojiPackage.getDownloadState() == EmojiPackage.DownloadState.Pending) {
            synchronized (this) {
                task.emojiPackage.setDownloadState(EmojiPackage.DownloadState.Ready);
                tasks.remove(task);
            }
        } else {
            task.request.onCancel();
            task.emojiPackage.setDownloadState(EmojiPackage.DownloadState.Paused);
            --downloadingCount;
        }
    }

    /**
     * Pairs a package with the listener returned by downloadPackage. request stays null until
     * startTask runs for this task.
     */
    private final class DownloadTask {
        private EmojiManager.DownloadListener request;
        private EmojiPackage emojiPackage;
    }
}
