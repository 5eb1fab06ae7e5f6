/*
 * Android Service that runs APK downloads started by Intents from DownloadIntentBuilder, shows a
 * progress notification per task, moves each finished file from the cache directory to the
 * download directory and can launch the package installer. onStartCommand either handles a
 * notification command ("deleteTask" or "continue", carrying the taskId, notificationId and
 * downloadTask extras that createNotification puts in its tap Intent) or starts a download,
 * reusing a live task when its file already exists. Each task's DownloadTaskListener updates the
 * notification and sends broadcasts whose action comes from actionFor and the task's progress key,
 * which DownloadProgressReceiver subclasses turn into start, progress, finish and cancel calls.
 * The service stops itself when a finish empties its task list.
 */
package com.garvolio.oops;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.download.DownloadTask;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.ToastBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FansDownloadService extends Service
{
    /**
     * Live downloads in start order; an entry is added in startDownload and removed only in the
     * first branch of onFinish, so cancelled tasks stay listed and can be continued.
     */
    private List<DownloadAppTask> tasks;
    private NotificationManager notificationManager;
    private Context context;
    /**
     * Guards only the write of cancelAllowed in cancelTask.
     */
    private Object lock = new Object();

    @Override
    public void onCreate()
    {
        super.onCreate();
        log("FansAppDownloadService onCreate ");
        // The service itself, used as the Context for toasts and the package installer.
        context = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        tasks = new ArrayList<>();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Every path returns START_NOT_STICKY, so after the system kills the service it is not
     * recreated unless a new start Intent arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        log("FansAppDownloadService onStartCommand ");
        // A null Intent carries nothing to do, so the service stops itself.
        if (intent == null)
        {
            log("");
            stopSelf();
        } else
        {
            Bundle extras = intent.getExtras();
            String downUrl, fileName, fileCachePath, filePath, progressKey = null;
            boolean autoInstallApk, showNotification;
            downUrl = fileName = "";
            // These defaults match DownloadIntentBuilder's, and each is replaced only when its key
            // is present in the extras.
            fileCachePath = AppRuntime.getStoragePaths().cachePath;
            filePath = AppRuntime.getStoragePaths().downloadDir;
            showNotification = true;
            autoInstallApk = true;

            if (extras != null)
            {//如果是notification中的按钮命令启动
                // A non-blank "command" marks a tap routed back from the notification; the keys
                // read here are those createNotification stores, and getLong gives 0 when taskId
                // is absent.
                String flag = extras.getString("command");
                long taskId = extras.getLong("taskId");
                if (StringUtils.isNotBlank(flag))
                {
                    int notificationId = extras.getInt("notificationId");
                    DownloadAppTask downloadTask = extras.getParcelable("downloadTask");
                    // deleteTask removes the notification, flags the task as cancelled and pauses
                    // it, without removing it from the list.
                    if ("deleteTask".equals(flag))
                    {
                        cancelTask(taskId, notificationId);
                        return START_NOT_STICKY;
                    }
                    if ("continue".equals(flag))
                    {
                        // A task's createdTime serves as its id.
                        DownloadAppTask task = findTaskById(taskId);
                        //是当前任务队列中的任务
                        if (task != null)
                        {
                            // A live task is resumed in place and cancelAllowed is cleared, so
                            // onProgress stops pausing it; the start broadcast goes out only if
                            // the task has a progress key.
                            log("" + task.url);
                            if (task.progress != null)
                            {
                                task.progress.resume();
                                task.cancelAllowed = false;
                            }
                            if (StringUtils.isNotBlank(task.title))
                            {
                                Intent intent1 = new Intent(actionFor(task.title));
                                intent1.putExtra(DownloadCallback, "start");
                                sendBroadcast(intent1);
                            }
                            return START_NOT_STICKY;
                        } else if (notificationManager != null)
                        {
                            notificationManager.cancel(notificationId);
                        }
                        // With no live task, the parcelled copy is rebuilt with a fresh
                        // createdTime, so the restarted download gets a new id and its own
                        // notification.
                        if (downloadTask != null)
                        {
                            DownloadAppTask da = new DownloadAppTask();
                            da.createdTime = System.currentTimeMillis();
                            da.autoStart = downloadTask.autoStart;
                            da.url = downloadTask.url;
                            da.fileName = downloadTask.fileName;
                            da.mimeType = downloadTask.mimeType;
                            da.filePath = downloadTask.filePath;
                            da.paused = downloadTask.paused;
                            da.title = downloadTask.title;
                            startDownload(da);
                            return START_NOT_STICKY;
                        }
                    }
                    // Any other command, or a continue with neither a live task nor a parcelled
                    // one, is ignored.
                    return START_NOT_STICKY;
                }
                //如果是开启下载命令
                downUrl = extras.getString("downUrl");
                // A start request without a URL is dropped.
                if (StringUtils.isBlank(downUrl))
                {
                    log("url is empty");
                    return START_NOT_STICKY;
                }
                if (extras.containsKey("showNotification"))
                {
                    showNotification = extras.getBoolean("showNotification");
                }

                // Worked example: a downUrl ending in "/FansApp-TG76905-2-release.apk" with
                // filename "task_1" gives "task_1.apk"; without filename the text after the last
                // slash, "FansApp-TG76905-2-release.apk", is used. The suffix is whatever follows
                // the last dot anywhere in the URL.
                if (extras.containsKey("filename"))
                {
                    String title = extras.getString("filename");
                    String temp = "";
                    int index = downUrl.lastIndexOf(".");
                    if (index != -1 && (index + 1) <= downUrl.length())
                    {
                        temp = downUrl.substring(index + 1);//值不含.的后缀
                    } else log("文件后缀解析错误");
                    fileName = title + "." + temp;//即 标识符+原后缀
                } else
                {
                    int index = downUrl.lastIndexOf("/");
                    if (index != -1 && (index + 1) <= downUrl.length())
                    {
                        fileName = downUrl.substring(index + 1);//文件名+后缀
                    } else log("文件名解析错误");
                }
                if (extras.containsKey("fileCachePath")) fileCachePath = extras.getString("fileCachePath");
                if (extras.containsKey("filePath")) filePath = extras.getString("filePath");
                if (extras.containsKey("autoInstallApk")) autoInstallApk = extras.getBoolean("autoInstallApk");
                if (extras.containsKey("downloadProgressKey")) progressKey = extras.getString("downloadProgressKey");
            }
            // Downloads are written to the cache directory before onFinish moves them, so an
            // existing file there may belong to a running task.
            File cacheDir = new File(fileCachePath);
            File ff = new File(cacheDir, fileName);
            if (ff.exists())
            {// 存在同名文件
                log("下载的文件已经存在");
                // Reuse needs a listed task with this cache directory and file name that also has
                // a DownloadTask; otherwise control falls through and a new task is started for
                // the same path.
                DownloadAppTask task = findTaskByFile(fileCachePath, fileName);
                if (task != null)
                {
                    log("");
                    if (task.progress != null)
                    {
                        log("");
                        // Any state other than 2 makes the task resume and clears its cancel flag.
                        if (task.progress.getState() == 2)
                        {
                            log("下载线程已经在执行中...");
                        } else
                        {
                            log("下载线程不在执行.，需要开启..");
                            task.progress.resume();
                            task.cancelAllowed = false;
                        }
                        // When the request carries showNotification, that value replaces the
                        // task's autoStart and the notification is shown or removed to match;
                        // otherwise a task that already showed notifications has its notification
                        // posted again.
                        if (extras != null)
                        {
                            if (extras.containsKey("showNotification"))
                            {
                                task.autoStart = showNotification;
                                if (showNotification)
                                {
                                    if (task.notification != null)
                                    {
                                        //重新发送下拉通知
                                        task.notification.flags |= Notification.FLAG_NO_CLEAR;
                                        // Posting under the same id, the task's hashCode, replaces
                                        // the existing notification instead of adding a second
                                        // one.
                                        notificationManager.notify(task.hashCode(), task.notification);
                                    } else
                                    {
                                        task.notification = createNotification(task);
                                    }
                                } else
                                {//尝试取消通知 栏
                                    if (task.notification != null)
                                    {
                                        task.notification.flags = Notification.FLAG_AUTO_CANCEL;
                                        notificationManager.cancel(task.hashCode());
                                    }
                                }
                            } else if (task.autoStart)
                            {
                                if (task.notification != null)
                                {
                                    //重新发送下拉通知
                                    task.notification.flags |= Notification.FLAG_NO_CLEAR;
                                    notificationManager.notify(task.hashCode(), task.notification);
                                } else
                                {
                                    task.notification = createNotification(task);
                                }
                            }
                            // A new progress key sends this task's later broadcasts to receivers
                            // registered under that key.
                            if (extras.containsKey("downloadProgressKey"))
                            {
                                task.title = progressKey;
                                return START_NOT_STICKY;
                            }
                        }
                        return START_NOT_STICKY;
                    }
                }
            }
            // Field mapping used throughout the service: url holds the file name, fileName the
            // cache directory, filePath the download directory, mimeType the download URL, paused
            // the auto-install flag, autoStart the show-notification flag and title the progress
            // key.
            DownloadAppTask task = new DownloadAppTask();
            task.createdTime = System.currentTimeMillis();
            task.autoStart = showNotification;
            task.url = fileName;
            task.filePath = filePath;
            task.fileName = fileCachePath;
            task.mimeType = downUrl;
            task.paused = autoInstallApk;
            task.title = progressKey;
            log("开启新下载任务 ：" + task.url);
            startDownload(task);
        }
        return START_NOT_STICKY;
    }

    private static void log(String msg)
    {
        LogHub.disableTrees();
    }

    /**
     * DownloadTask.create receives the URL and the cache file path, built as cache directory plus
     * "/" plus file name; an IOException from create leaves the task unlisted and without a
     * notification.
     */
    private void startDownload(final DownloadAppTask downloadTask)
    {// 开始下载，按照不同情况 创建notification，添加列表并处理 广播发送
        try
        {
            log("startDownload");
            final DownloadTask download = DownloadTask.create(downloadTask.mimeType, downloadTask.fileName + "/" + downloadTask.url);
            if (download != null)
            {
                download.setListener(new DownloadTaskListener(downloadTask));
                // The listener is attached and the notification created before resume, so the
                // first progress callback already finds them.
                if (downloadTask.autoStart) downloadTask.notification = createNotification(downloadTask);
                downloadTask.progress = download;
                // The id check keeps at most one list entry per createdTime.
                if (findTaskById(downloadTask.createdTime) == null)
                    tasks.add(downloadTask);

                if (StringUtils.isNotBlank(downloadTask.title))
                {
                    Intent intent = new Intent(actionFor(downloadTask.title));
                    intent.putExtra(DownloadCallback, "start");
                    sendBroadcast(intent);
                }
                download.resume();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds an ongoing notification at 0% with the custom layout and posts it under the task's
     * hashCode. Tapping it opens the activity registered for the action
     * "com.garvolio.oops.AppDownloadTipActivity" with the extras that onStartCommand later reads
     * back for its deleteTask and continue commands.
     */
    private synchronized Notification createNotification(DownloadAppTask task)
    {
        Notification notification = new Notification(R.drawable.oops_icon_download, "正在处理下载任务", System.currentTimeMillis());
        notification.flags |= Notification.FLAG_NO_CLEAR;
        Intent appDownloadTipIntent = new Intent("com.garvolio.oops.AppDownloadTipActivity");
        appDownloadTipIntent.putExtra("taskId", task.createdTime);//每个task唯一的值
        appDownloadTipIntent.putExtra("taskName", task.url);
        appDownloadTipIntent.putExtra("notificationId", task.hashCode());//NotificationId
        appDownloadTipIntent.putExtra("downloadTask", task);//DownloadAppTask
        // Using the hashCode as request code gives each task its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same code.
        PendingIntent appDownloadTipPendingIntent = PendingIntent.getActivity(context, task.hashCode(), appDownloadTipIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_app_download);
        remoteViews.setTextViewText(R.id.notificationTitle, task.url);
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");//default
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = remoteViews;
        notification.contentIntent = appDownloadTipPendingIntent;
        if (notification.flags != 98 && notification.contentView != null)
        {
            notificationManager.notify(task.hashCode(), notification);
        }
        return notification;
    }

    /**
     * Opens the package installer for the file at path through ACTION_VIEW with the APK MIME type;
     * FLAG_ACTIVITY_NEW_TASK is needed because callers such as this service are not activities. A
     * blank path does nothing.
     */
    public static void installApk(Context context, String path)
    {
        if (!StringUtils.isBlank(path))
        {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * 根据目录和文件名查询任务
     */
    private DownloadAppTask findTaskByFile(String filePath, String fileName)
    {
        // Compares the cache directory with task.fileName and the name with task.url, matching how
        // onStartCommand fills those fields, and returns the first match or null.
        DownloadAppTask result = null;
        if (tasks.size() != 0)
            for (DownloadAppTask task : tasks)
                if (task.fileName.equals(filePath) && task.url.equals(fileName))
                {
                    result = task;
                    break;
                }
        return result;
    }

    /**
     * Linear search returning the first task whose createdTime equals taskId, or null when none
     * does.
     */
    private DownloadAppTask findTaskById(long taskId)
    {
        DownloadAppTask result = null;
        for (DownloadAppTask task : tasks)
        {
            if (task.createdTime == taskId)
            {
                result = task;
                break;
            }
        }
        return result;
    }

    /**
     * The notification is removed even when no task matches. For a live task the cancel flag is
     * set and the download paused; onProgress also checks the flag and pauses again if callbacks
     * still arrive.
     */
    private void cancelTask(long createdTime, int notificationId)
    {
        if (notificationManager != null)
        {
            notificationManager.cancel(notificationId);
        }
        DownloadAppTask task = findTaskById(createdTime);
        if (task != null)
        {
            log("" + task.url);
            synchronized (lock)
            {
                task.cancelAllowed = true;
            }
            if (task.progress != null) task.progress.pause();
            if (StringUtils.isNotBlank(task.title))
            {
                Intent intent = new Intent(actionFor(task.title));
                intent.putExtra(DownloadCallback, "cancel");
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Each remaining task is cancelled with its hashCode, the id its notification was posted
        // under, so its ongoing notification goes away with the service.
        for (DownloadAppTask task : tasks)
        {
            cancelTask(task.createdTime, task.hashCode());
        }
    }

    /**
     * Extra key naming the callback type in every broadcast this service sends.
     */
    private final static String DownloadCallback = "DownloadCallback";

    /**
     * Handles callbacks for one task; lastPercent starts at 0, so nothing is sent until progress
     * reaches a whole 1%.
     */
    final class DownloadTaskListener implements DownloadTask.DownloadListener
    {
        public DownloadAppTask task;

        private int lastPercent;

        public DownloadTaskListener(DownloadAppTask task)
        {
            this.task = task;
            lastPercent = 0;
        }

        @Override
        public final void onProgress(long downloaded, long total)
        {
            // A cancelled task is paused again on every callback and its notification is removed,
            // with no progress broadcast.
            if (task.cancelAllowed)
            {
                if (task.notification != null)
                {
                    task.notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.cancel(task.hashCode());
                }
                if (task.progress != null)
                {
                    task.progress.pause();
                }
                log("" + task.url);
            } else
            {
                // Worked example: 512 of 2048 bytes gives 25; the notification and broadcast go
                // out only when this whole percent changes, so a download sends at most about 100
                // updates.
                int percent = (int) (downloaded * 100 / total);
                if (lastPercent != percent)
                {
                    lastPercent = percent;
                    log("task ：" + task.url + " onProgress : " + percent + "%");
                    if (task.autoStart && task.notification != null)
                    {
                        // A fresh RemoteViews replaces the content view each time, so the
                        // notification shows only the current percent.
                        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_app_download);
                        remoteViews.setTextViewText(R.id.notificationTitle, task.url);
                        remoteViews.setTextViewText(R.id.notificationPercent, percent + "%");
                        remoteViews.setProgressBar(R.id.notificationProgress, 100, percent, false);
                        task.notification.contentView = remoteViews;
                        notificationManager.notify(task.hashCode(), task.notification);
                    }

                    Intent intent = new Intent(actionFor(task.title));
                    intent.putExtra(DownloadCallback, "progress");
                    intent.putExtra("progress", percent);
                    sendBroadcast(intent);

                }
            }
        }

        @Override
        public final void onFinish(DownloadTask download)
        {
            // Only state 0 moves the file, updates the notification, installs, removes the task
            // and broadcasts finish; state 4 shows a toast naming the file, and states 1 and 3
            // only log.
            switch (download.getState())
            {
                case 0:
                    log("" + task.createdTime);
                    File appFile = null;
                    // The cache file named task.url is renamed into the download directory;
                    // appFile stays null when no cache file exists.
                    File tempFile = new File(new File(task.fileName), task.url);
                    if (tempFile.exists())
                    {
                        appFile = new File(new File(task.filePath), task.url);
                        if (tempFile.renameTo(appFile))
                            tempFile.delete();
                    }

                    if (task.autoStart && task.notification != null)
                    {
                        // When the final file is present, the notification becomes dismissible and
                        // a tap opens the installer; otherwise it is removed.
                        if (appFile != null && appFile.exists())//文件存在，说明下载完成
                        {
                            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_app_download);
                            remoteViews.setTextViewText(R.id.notificationTitle, task.url + "");
                            remoteViews.setViewVisibility(R.id.layProgress, View.GONE);
                            remoteViews.setViewVisibility(R.id.downloadHint, View.VISIBLE);
                            remoteViews.setTextViewText(R.id.downloadHint, "");
                            Uri uri = Uri.fromFile(appFile);
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                            PendingIntent installPendingIntent = PendingIntent.getActivity(FansDownloadService.this, task.hashCode(), intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                            task.notification.contentIntent = installPendingIntent;
                            task.notification.contentView = remoteViews;
                            task.notification.flags = Notification.FLAG_AUTO_CANCEL;
                            notificationManager.notify(task.hashCode(), task.notification);
                        } else
                        {
                            task.notification.flags = Notification.FLAG_AUTO_CANCEL;
                            notificationManager.cancel(task.hashCode());
                        }
                    }
                    //autoInstall
                    if (task.paused)
                    {
                        // The installer is opened for the moved file in the download directory,
                        // using the auto-install flag held in paused.
                        installApk(FansDownloadService.this.context, task.filePath + "/" + task.url);
                    }
                    //clear local data
                    if (tasks.size() != 0)
                    {
                        // The service stops only when this removal empties the list, so paused or
                        // cancelled tasks still listed keep it running.
                        DownloadAppTask targetTask = findTaskById(task.createdTime);
                        if (targetTask != null)
                            tasks.remove(targetTask);
                        if (tasks.size() == 0)//所有子任务结束
                            FansDownloadService.this.stopSelf();
                    }
                    Intent intent = new Intent(actionFor(task.title));
                    intent.putExtra(DownloadCallback, "finish");
                    sendBroadcast(intent);
                    break;
                case 1:
                    log("" + task.createdTime);
                    break;
                case 3:
                    log("" + task.createdTime);
                    break;
                case 4:
                    ToastBuilder.with(FansDownloadService.this.context)
                            .setText("" + task.url + "")
                            .show();
                    log("" + task.createdTime);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the broadcast action for a progress key as the fixed prefix followed by the key, so a
     * receiver must register with the same key that was given to setProgressKey.
     */
    private static String actionFor(String title)
    {
        return "com.garvolio.oops.FansDownloadService" + title;
    }

    /**
     * Registers the receiver for the broadcasts of tasks whose progress key is title; a null
     * context does nothing.
     */
    public static void registerProgressReceiver(Context context, String title, DownloadProgressReceiver receiver)
    {
        if (context != null)
            context.registerReceiver(receiver, new IntentFilter(actionFor(title)));
    }

    /**
     * The same receiver instance that was registered must be passed; null arguments are ignored.
     */
    public static void unregisterProgressReceiver(Context context, DownloadProgressReceiver receiver)
    {
        if (context != null && receiver != null)
            context.unregisterReceiver(receiver);
    }

    /**
     * Turns this service's broadcasts into four callbacks; an unknown or missing DownloadCallback
     * value is ignored, and a missing progress value reads as 0.
     */
    public static abstract class DownloadProgressReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String value = intent.getStringExtra(DownloadCallback);
            if ("start".equals(value))
            {
                onDownloadStart();
            } else if ("progress".equals(value))
            {
                onDownloadProgress(intent.getIntExtra("progress", 0));
            } else if ("finish".equals(value))
            {
                onDownloadFinish();
            } else if ("cancel".equals(value))
            {
                onDownloadCancel();
            }
        }

        public abstract void onDownloadStart();

        public abstract void onDownloadProgress(int percent);

        public abstract void onDownloadFinish();

        public abstract void onDownloadCancel();
    }

    /**
     * Collects start options with the same defaults as onStartCommand and packs them under the
     * extra keys it reads.
     */
    public static final class DownloadIntentBuilder
    {
        private boolean showNotification;
        private String fileName;
        private String url;
        private String progressKey;
        private boolean autoInstallApk;
        private String filePath;
        private String fileCachePath;
        private Context context;

        public DownloadIntentBuilder(Context context)
        {
            this.context = context;
            filePath = AppRuntime.getStoragePaths().downloadDir;
            fileCachePath = AppRuntime.getStoragePaths().cachePath;
            showNotification = true;
            autoInstallApk = true;
        }

        public final DownloadIntentBuilder setShowNotification(boolean show)
        {
            showNotification = show;
            return this;
        }

        public final DownloadIntentBuilder setFileName(String fileName)
        {
            this.fileName = fileName;
            return this;
        }

        public final DownloadIntentBuilder setUrl(String url)
        {
            this.url = url;
            return this;
        }

        public final DownloadIntentBuilder setProgressKey(String key)
        {
            this.progressKey = key;
            return this;
        }

        public final DownloadIntentBuilder setAutoInstallApk(boolean auto)
        {
            autoInstallApk = auto;
            return this;
        }

        /**
         * filename and downloadProgressKey are put only when non-blank, so the service then takes
         * the name from the URL and sends no start broadcast; setPackage limits the Intent to this
         * app, which startService needs on Android 5.0 and later.
         */
        public final Intent build()
        {
            Bundle bundle = new Bundle();
            bundle.putString("downUrl", url);
            if (StringUtils.isNotBlank(fileName))
            {
                bundle.putString("filename", fileName);
            }
            if (StringUtils.isNotBlank(progressKey))
            {
                bundle.putString("downloadProgressKey", progressKey);
            }
            bundle.putString("filePath", filePath);
            bundle.putString("fileCachePath", fileCachePath);
            bundle.putBoolean("autoInstallApk", autoInstallApk);
            bundle.putBoolean("showNotification", showNotification);
            Intent intent = new Intent();
            intent.setAction("com.garvolio.oops.FansDownloadService");
            intent.setPackage(context.getPackageName());
            intent.putExtras(bundle);
            return intent;
        }
    }
}
