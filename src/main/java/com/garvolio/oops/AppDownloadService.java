/*
 * Downloads files over HTTP into the external storage root as a started Android service, queuing
 * requests and showing progress in a single ongoing notification. onStartCommand turns intent
 * extras into a DownloadInfo record and queues it, and startNextTask pops the queue head and runs
 * a DownloadTask. That task issues a ranged GET and hands the response stream to saveStream, whose
 * own background task writes the bytes and posts progress and error codes to the main-thread
 * handler. The handler refreshes the notification, installs the file at 100% and then starts the
 * next task or stops the service.
 */
package com.garvolio.oops;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.provider.Browser;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.StringUtils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class AppDownloadService extends Service {

	/**
	 * 私有app通知栏通知ID
	 */
	public static int notificationId = 10;
	/**
	 * Static so it outlives the instance; onStartCommand reloads it from SharedPreferences on
	 * every start, and pauseDownload or a "continue" command updates and persists it.
	 */
	public static boolean paused = false;

	private boolean cancelAllowed = true;

	/**
	 * Guards currentTask and taskStartTime between the handler, onStartCommand and startNextTask;
	 * cancelAll and the "deleteTask" branch lock the record itself instead.
	 */
	private Object lock = new Object();
	/**
	 * Running byte count of the active download, written by the background writer and read as
	 * progress; kept across a pause so a resumed download keeps adding to it.
	 */
	private int downloadedBytes = 0;
	private Context context;
	DownloadTask downloadTask;
	private NotificationManager notificationManager;
	Notification notification;
	private RemoteViews remoteViews;
	/**
	 * Last percentage posted, so the writer sends one progress message per whole-percent step
	 * rather than one per 2 KiB chunk.
	 */
	private int lastPercent;

	private Handler handler;

	private List<DownloadInfo> pendingTasks;
	DownloadInfo currentTask;
	/**
	 * Start time of the download that may currently write; a writer whose own startTime no longer
	 * matches stops, which is how cancelAll (setting 0) and startNextTask retire an older loop.
	 */
	long taskStartTime;
	/**
	 * Resolved once when the class loads; every file path, the free-space check and the
	 * writability check use it.
	 */
	public static String storageDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	/**
	 * 下载任务管理类
	 * 
	 */
	private final class DownloadInfo {
		String url;
		String fileName;
		long totalLength;
		boolean cancelAllowed;
		long startTime;
		/**
		 * Byte position to resume from, sent as the start of the Range header and used as the file
		 * seek position; set from downloadedBytes when writing fails.
		 */
		int downloadedOffset = 0;
		String filePath;
	}

	/**
	 * Runs the HTTP request off the main thread; a null result makes onPostExecute post message 2,
	 * the network-error toast.
	 */
	private final class DownloadTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected final Object doInBackground(Object[] params) {
			return download(params);
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// download returns the file name as soon as saveStream has been called, so null here
			// means the request or status check failed, not the write.
			if (result == null) {
				handler.sendEmptyMessage(2);
			}
			super.onPostExecute(result);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected final void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * 执行下载操作，注意这是在子线程中执行的
		 * 
		 * @return 成功时返回文件名，失败时返回null
		 */
		private String download(Object... params) {
			String apkPath = null;
			DownloadInfo downloadInfo = (DownloadInfo) params[0];
			String downloadURL = downloadInfo.url;
			String fileName = downloadInfo.fileName;
			long fileSize = downloadInfo.totalLength;

			try {
				// Shows a fresh notification at 0% for this task and keeps it in the shared field
				// that the handler later updates.
				notification = createProgressNotification(fileName,
						downloadInfo.cancelAllowed);
			} catch (Exception exception) {
				LogHub.logError();
			}

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet getReq = new HttpGet(downloadURL);

				// Asks for the bytes from the saved offset on; a first download sends
				// "bytes=0-<size>".
				getReq.setHeader("Range", "bytes=" + downloadInfo.downloadedOffset + "-"
						+ fileSize);
				HttpResponse response = httpClient.execute(getReq);
				int statusCode = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK == statusCode
						|| HttpStatus.SC_PARTIAL_CONTENT == statusCode) {
					// A 200 means the server sent the whole file, so the resume offset and byte
					// count restart at 0 and the writer seeks to the file start.
					if (HttpStatus.SC_OK == statusCode) {
						downloadInfo.downloadedOffset = 0;
						downloadedBytes = 0;
					}
					HttpEntity entity = response.getEntity();
					InputStream fileStream = entity.getContent();
					saveStream(fileName, fileStream, fileSize,
							downloadInfo.startTime, downloadInfo.downloadedOffset);
					apkPath = fileName;
				} else {
					// Any other status only closes the connection; apkPath stays null, which
					// surfaces as the network-error toast.
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception exception) {
				LogHub.logError();
			}
			return apkPath;
		}
	}

	/**
	 * 在后台把下载流写入SD卡根目录下的文件
	 * @param fileName
	 * @param fileStream
	 * @param fileSize
	 * @param startTime
	 * @param downloadedOffset
	 */
	public final synchronized void saveStream(final String fileName,
			final InputStream fileStream, final long fileSize, final long startTime,
			final int downloadedOffset) {
		// Copies the stream on a second AsyncTask; errors are reported through handler codes 3
		// (storage full) and 4 (storage missing), or by pausing or cancelling.
		AsyncTask<Object, Object, Object> saveStreamTask = new AsyncTask<Object, Object, Object>(){

			@Override
			protected final void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected final void onPostExecute(Object result) {
				super.onPostExecute(result);
			}

			@Override
			protected final Object doInBackground(Object... params) {
				if (isStorageWritable()) {
					isWifiOnly();
					File storageFile = new File(storageDir);
					File file =  new File(storageFile,fileName);
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							LogHub.logError();
						}
					}

					RandomAccessFile  fileOutputStream;
					try {
						// Mode "rwd" writes content synchronously to the device; if the file
						// cannot be opened the input is closed and every task is cancelled.
						fileOutputStream = new RandomAccessFile(file,"rwd");	
					} catch (FileNotFoundException e2) {
						fileOutputStream = null;
						LogHub.logError();
						try {
							fileStream.close();
						} catch (IOException e) {
							LogHub.logError();
						}
						cancelAll();
						return null;
					}
					try {
						// Writes from the resume offset so earlier bytes of a partial file are
						// kept.
						fileOutputStream.seek(downloadedOffset);	
						byte[] fileData = new byte[2048];
						int readIndex = 0;
						while ((readIndex = fileStream.read(fileData)) != -1) {
							// Another task has been started or everything was cancelled since this
							// writer began, so it stops without writing.
							if (taskStartTime != startTime) {
								downloadedBytes = 0;
								break;
							}

							long availableSize = AppDownloadService.getAvailableBytes();
							if (availableSize == -1) {
								handler.sendEmptyMessageDelayed(4, 50);
								return null;
							} else if (availableSize < fileSize - downloadedBytes + 100 * 1024) {
								handler.sendEmptyMessageDelayed(3, 50);
								return null;
							}

							isWifiOnly();
							fileOutputStream.write(fileData, 0, readIndex);
							downloadedBytes += readIndex;
							int percent = calculatePercent(((int)fileSize), downloadedBytes);
							// Skips the message when the percentage has not changed, except at 100
							// so completion is always reported.
							if (lastPercent == percent && percent != 100) {
								continue;
							}
							lastPercent = percent;
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = lastPercent;
							msg.arg2 = downloadedBytes;
							// Drops any undelivered progress message so only the newest one is
							// shown after the 50 ms delay.
							handler.removeMessages(0);
							handler.sendMessageDelayed(msg, 50);
						}
						fileOutputStream.close();
					} catch (FileNotFoundException e) {
						cancelAll();
						LogHub.logError();
					} catch (IOException e) {
						handler.sendEmptyMessage(2);
						LogHub.logError();
						// 记录下载时断开点offset
						currentTask.downloadedOffset = downloadedBytes;
						pauseDownload();
					} catch (Exception e) {
						LogHub.logError();
						// 记录下载时断开点offset
						currentTask.downloadedOffset = downloadedBytes;
						pauseDownload();
					}finally{
						// Both streams are closed here on every path out of the try, including
						// after the normal close above.
						try {
							if (fileStream!=null) {        
								fileStream.close();
							}
						} catch (IOException e) {
							LogHub.logError();
						} 
						try {
							if (fileOutputStream!=null) {           
								fileOutputStream.close();
							}
						} catch (Exception e) {
							LogHub.logError();
						} 
					}
				} else {
					handler.sendEmptyMessage(4);
				}
				return null;
			}
		}; 
		saveStreamTask.execute();
	}

	/**
	 * 返回百分比
	 * 
	 * @param fileSize
	 * @param downloadedBytes
	 * @return
	 */
	public final synchronized int calculatePercent(int fileSize, int downloadedBytes) {
		int result;
		// Exact equality forces 100; otherwise the value is rounded, e.g. 500 of 2000 bytes gives
		// round(25.0) = 25.
		if (downloadedBytes == fileSize) {
			result = 100;
		} else {
			result = Math.round((float) downloadedBytes * 100 / (float) fileSize);
		}
		return result;
	}

	/**
	 * 
	 * 创建并显示下载进度的Notification
	 * 
	 * @param title
	 * @param cancelAllowed
	 * @return
	 */
	public final synchronized Notification createProgressNotification(String title,
			boolean cancelAllowed) {
		// FLAG_NO_CLEAR below keeps the ongoing download from being swiped away; the notification
		// always uses notificationId, so it replaces any earlier one.
		Notification notification = new Notification(R.drawable.app_download,
				"正在下载", System.currentTimeMillis());
		notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
		PendingIntent pendingIntent;
		// When cancelling is allowed, tapping opens the activity registered for the
		// "com.garvolio.android.AppDownloadTipActivity" action; otherwise it targets the Browser
		// class.
		if (cancelAllowed) {
			Intent intentTip = new Intent("com.garvolio.android.AppDownloadTipActivity");
			pendingIntent = PendingIntent.getActivity(context,
					notificationId, intentTip, 0);
		} else {
			Intent intentTip = new Intent(AppDownloadService.this, Browser.class);
			pendingIntent = PendingIntent.getActivity(AppDownloadService.this,
					notificationId, intentTip, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.noti_download);
		remoteViews.setTextViewText(R.id.notificationTitle, title);
		remoteViews.setTextViewText(R.id.notificationPercent, "0%");
		remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
		// The queue excludes the task being started, since startNextTask has already removed it.
		int size = pendingTasks.size();
		if (size > 0) {
			remoteViews.setTextViewText(R.id.waitTask, "还有" + size + "款软件等待下载");
		} else {
			remoteViews.setTextViewText(R.id.waitTask, "");
		}
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		try {
			if (notification.flags != 98 && notification.contentView != null) {
				notificationManager.notify(notificationId, notification);
			}
		} catch (Exception exception) {
			// 捕获异常
			LogHub.logError();
		}
		return notification;
	}

	/**
	 * Stores the pause flag under the key "puaseAppDownload" in "appPrivateData", the same key
	 * onStartCommand reads back.
	 */
	private static void savePausedState(Context context, boolean p) {
		try {
			SharedPreferences prefs = context.getSharedPreferences("appPrivateData",
						Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("puaseAppDownload", p);
			editor.commit();
		} catch (Exception e) {
			LogHub.logError();
		}
	}

	/**
	 * 媒体或apk文件名去掉查询参数
	 * @param str
	 * @return
	 */
	private synchronized String stripMediaQuery(String str) {
		// Cuts at the last "?" only when the name contains one of the listed media or apk markers;
		// a "?" at index 0 is left alone.
		if (str.contains(".mp3") || str.contains(".aac") || str.contains("m4a")
				|| str.contains("mp3") || str.contains("mid") || str.contains("xmf")
				|| str.contains("ogg") || str.contains("wav")||str.contains(".apk")) {
			int pos = str.lastIndexOf("?");
			if (pos > 0) {
				str = str.substring(0, pos);
			}
		}
		return str;
	}
	
	/**
	 * 去掉文件名末尾的查询参数
	 * @param str
	 * @return
	 */
	private synchronized String stripQuery(String str) {
		// Cuts at the last "?", or failing that at the last "&"; "app.apk?v=2" becomes "app.apk"
		// and "a&b" becomes "a".
		int pos = str.lastIndexOf("?");
		if (pos > 0) {
			str = str.substring(0, pos);
		} else {
			pos = str.lastIndexOf("&");
			if (pos > 0) {
				str = str.substring(0, pos);
			}
		}
		return str;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = (Context) this;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any download notification left from an earlier instance of the service.
		notificationManager.cancel(notificationId);

		// 等待下载的任务列表
		pendingTasks = new ArrayList<DownloadInfo>();
		// Created in onCreate without a Looper argument, so it binds to the main thread and all
		// notification and toast work runs there; msg.what selects the case: 0 progress, 1 queued,
		// 2 network error, 3 storage full, 4 storage missing, 5 Wi-Fi only.
		handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				String fileName;
				long fileLength;
				String filePath;
				boolean flag;
				switch (msg.what) {

				case 0:
					// Copies the task fields under the lock; if the task was cleared meanwhile the
					// break leaves the switch and the progress is dropped.
					synchronized (lock) {
						if (currentTask == null) {
							break;
						}
						fileLength = currentTask.totalLength;
						fileName = currentTask.fileName;

						filePath = currentTask.filePath;
						flag = currentTask.cancelAllowed;
					}
					int percent = Integer.valueOf(msg.arg1);
					int value = Integer.valueOf(msg.arg2);
					// Reuses the views of the notification built by createProgressNotification, so
					// only percent, bar and status line change.
					remoteViews = notification.contentView;
					remoteViews.setTextViewText(R.id.notificationPercent, percent
							+ "%");
					remoteViews.setProgressBar(R.id.notificationProgress, 100,
							percent, false);
					int size = pendingTasks.size();
					if (size > 0) {
						if (paused) {
							remoteViews
									.setTextViewText(R.id.waitTask, "网络连接失败，确认恢复后请点击继续下载");
						} else {
							remoteViews
									.setTextViewText(R.id.waitTask, "还有" + size + "款软件等待下载");
						}
					} else {
						if (paused) {
							remoteViews
									.setTextViewText(R.id.waitTask, "网络连接失败，确认恢复后请点击继续下载");
						} else {
							remoteViews.setTextViewText(R.id.waitTask, "");
						}
					}
					if (flag) {
						Intent intentTip = new Intent(
								"com.garvolio.android.AppDownloadTipActivity");
						PendingIntent pendingIntent = PendingIntent.getActivity(context,
									notificationId, intentTip, 0);
						notification.contentIntent = pendingIntent;
					}
					try {
						if (notification.flags != 98 && notification.contentView != null) {
							notificationManager.notify(notificationId, notification);
						}
					} catch (Exception exception) {						
						//通知提示错误
						LogHub.logError();
					}


					// Completion needs both 100% and a byte count equal to the expected length, so
					// a rounded 100% just short of the end does not finish the task.
					if (percent == 100 && fileLength == value) {
						showToast("下载完成，文件" + fileName + "已保存到SD卡根目录下。");
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notificationManager.cancel(notificationId);
						AppDownloadService.installApk(context, filePath);
						synchronized (lock) {
							downloadedBytes = 0;
							lastPercent = 0;
							currentTask = null;
						}
						if (pendingTasks != null && pendingTasks.size() > 0) {
							startNextTask();
						} else {
							stopSelf();
						}
					}

					break;
				case 1:
					showToast("当前有软件在下载，已添加到下载队列中");
					break;
				case 2:
					showToast("网络连接错误！");
					break;
				// Codes 3, 4 and 5 are fatal: after the toast, cancelAll deletes the partial file,
				// clears the queue and stops the service.
				case 3:
					// 终止下载
					showToast("下载失败，SD卡已满！");
					cancelAll();
					break;
				case 4:
					showToast("下载失败，SD卡被移除！");
					cancelAll();
					break;
				case 5:
					showToast("仅限Wi-Fi联网");
					cancelAll();
					break;
				}

				super.handleMessage(msg);
			}
		};
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		savePausedState(this, false);
		super.onDestroy();
	}

	/**
	 * 终止下载，清除所有任务
	 */
	public final void cancelAll() {
		// 终止下载进程
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		// Zero never matches a task start time, so any running write loop stops at its next chunk.
		taskStartTime = 0;
		pendingTasks.clear();
		notificationManager.cancel(notificationId);
		// 删除未下载完整的文件
		if (currentTask != null) {
			synchronized (currentTask) {
				String lockedFilePath = currentTask.filePath;
				File storageFile;
				storageFile = new File(lockedFilePath);
				if (storageFile.exists()) {
					// Only an incomplete file is deleted; one that reached its expected length is
					// kept.
					if (storageFile.length() < currentTask.totalLength) {
						storageFile.delete();
					}
				}
			}
			currentTask = null;
		}
		stopSelf();
	}

	/**
	 * 终止当前下载进程，但保留下载任务，人工/网络异常点击继续下载后再正常下载
	 */
	public final void pauseDownload() {
		// 终止下载进程
		if (downloadTask != null) {
			// Leaves currentTask and its offset in place so a "continue" command can restart it.
			downloadTask.cancel(true);
			downloadTask = null;
		}
		paused = true;
		// 更改Notification
		if (notification != null && notification.contentView != null) {
			notification.contentView.setTextViewText(R.id.waitTask,
					"网络连接失败，确认恢复后请点击继续下载");
		}
		savePausedState(this, paused);
	}

	/**
	 * 提示信息
	 * 
	 * @param msg
	 *            消息内容
	 */
	public final void showToast(String msg) {
		Toast toast = Toast.makeText(context, msg, 1);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public int onStartCommand(android.content.Intent intent, int flags,
			int startId) {
		if (intent == null) {
			stopSelf();
		} else {
			boolean savedPaused;
			if (this == null) {
				savedPaused = false;
			} else {
				SharedPreferences prefs = this.getSharedPreferences(
						"appPrivateData", Context.MODE_WORLD_READABLE);
				savedPaused = prefs == null ? false : prefs.getBoolean(
						"puaseAppDownload", false);
			}
			// The saved flag decides whether a "continue" command actually restarts the current
			// task.
			paused = savedPaused;
			final Bundle b = intent.getExtras();
			if (b != null) {
				String action = b.getString("command");
				// "deleteTask" drops only the current task and its partial file, then either
				// starts the next queued task or shuts everything down.
				if (action != null && "deleteTask".equals(action)) {
					if (downloadTask != null) {
						downloadTask.cancel(true);
					}
					if (currentTask != null) {
						synchronized (currentTask) {
							String lockedFilePath = currentTask.filePath;
							File storageFile = new File(lockedFilePath);
							if (storageFile.exists()) {
								if (storageFile.length() < currentTask.totalLength) {
									storageFile.delete();
								}
							}
						}
						currentTask = null;
					}
					if (pendingTasks.size() == 0) {
						cancelAll();
					} else {
						startNextTask();
					}
					// 2 is START_NOT_STICKY: the system does not recreate the service after it is
					// killed.
					return 2;
				}
				if (action != null && "continue".equals(action)) {
					if (paused) {
						synchronized (lock) {
							if (currentTask != null) {
								// Restores the current task's own start time so the new writer is
								// not treated as superseded.
								taskStartTime = currentTask.startTime;
								downloadTask = new DownloadTask();
								downloadTask.execute(currentTask);
							} else {
								cancelAll();
							}
						}
						paused = false;
						savePausedState(this, paused);
					}
					return 2;
				}
			}

			if (!isStorageWritable()) {
				showToast("请插入SD卡。");
			} else {
				if (b != null) {
					cancelAllowed = b.getBoolean("downCancelAllow", false);
					String downloadURL = b.getString("url");
					String mime = b.getString("mimetype");
					long contentSize = b.getLong("contentLength");
					String fileName;
					if (b.containsKey("filename")) {
						fileName = b.getString("filename");
					} else {
						// Without an explicit name, the URL-decoded last path segment is used,
						// stripped of its query for generic binary or apk MIME types.
						fileName = URLDecoder.decode(downloadURL.substring(downloadURL
								.lastIndexOf("/") + 1));
						if (mime.equals("application/octet-stream")
								|| mime.equals("application/vnd.android.package-archive")) {
							fileName = stripMediaQuery(fileName);
						}
					}
					// getName keeps only the last path component, so a name such as "dir/x.apk"
					// becomes "x.apk"; empty, "." and ".." names are rejected.
					fileName = new File(stripQuery(fileName)).getName();
					if (fileName.length() == 0 || ".".equals(fileName)
							|| "..".equals(fileName)) {
						return 2;
					}
					File mFile = new File(storageDir, fileName);
					if (mFile.exists()) {
						// A file at least as long as the announced size is treated as already
						// downloaded and handed to the installer without queuing.
						if (mFile.length() >= contentSize) {
							installApk(context, storageDir
									+ "/" + fileName);
							return 2;
						} else {
							// A shorter file whose name matches the running task means a duplicate
							// request; with no running task the stale partial file is deleted and
							// downloaded anew.
							if (currentTask != null) {
								if (fileName.equals(currentTask.fileName)) {
									showToast("该软件正在下载中");
									return 2;
								}
							} else {
								mFile.delete();
							}
						}
					}
					
					// 创建要加入队列的记录
					DownloadInfo record = new DownloadInfo();
					record.url = downloadURL;
					record.fileName = fileName;
					record.filePath = storageDir + File.separator + fileName;
					// The announced length is narrowed to int before being stored in the long
					// field.
					record.totalLength = (int) contentSize;
					record.cancelAllowed = cancelAllowed;
					record.startTime = System.currentTimeMillis();

					pendingTasks.add(record);

					// Starts at once when idle; otherwise the record waits in the queue and the
					// handler shows the "added to queue" toast.
					synchronized (lock) {
						if (currentTask == null) {
							startNextTask();
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		}
		return 2;
	}

	/**
	 * Opens the file with the package-installer MIME type; blank paths are ignored.
	 */
	public static void installApk(Context context, String filePath) {
		if (!StringUtils.isBlank(filePath)) {
			// 安装下载的apk
			Intent openFile = new Intent(Intent.ACTION_VIEW);
			// Needed because the intent is started from a service or other non-activity context.
			openFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri u = Uri.fromFile(new File(filePath));
			openFile.setDataAndType(u, "application/vnd.android.package-archive");
			context.startActivity(openFile);
		}
	}

	// 判断SD卡挂载(是否可写)
	public static boolean isStorageWritable() {
		File storageFile = new File(storageDir);
		return storageFile.canWrite();
	}

//判断SD卡容量
	public static long getAvailableBytes() {

		// -1 signals unwritable storage or a StatFs failure, which the writer treats as removed
		// storage.
		long res = -1l;
		if (isStorageWritable()) {
			try {
				File storageDir = new File(AppDownloadService.storageDir);
				StatFs stats = new StatFs(storageDir.getAbsolutePath());
				// Casting the block size to long before multiplying keeps large volumes from
				// overflowing int.
				res = (long) stats.getBlockSize() * stats.getAvailableBlocks();
			} catch (Exception e) {

			}
		}

		return res;
	}

	/**
	 * 仅限Wi-Fi联网
	 * 
	 * @return
	 */
	public static boolean isWifiOnly() {
		return false;
	}

	/**
	 * Does nothing when the queue is empty; the new taskStartTime also retires any writer still
	 * running for an older task.
	 */
	public final void startNextTask() {
		if (pendingTasks == null || pendingTasks.size() == 0) {
			return;
		}
		synchronized (lock) {
			currentTask = pendingTasks.remove(0);
			taskStartTime = currentTask.startTime;
			downloadTask = new DownloadTask();
			downloadTask.execute(currentTask);
		}
	}

}
