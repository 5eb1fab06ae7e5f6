/*
 * Uploads the local entries of a path list and replaces them in place with the returned URLs. The
 * constructor leaves network URLs untouched and queues every other path as an UploadItem that
 * remembers its index; start() runs upload() when anything is queued, which shows a progress
 * dialog and hands the queued paths to the errors-package uploader. Its callback writes each
 * returned URL back into paths, drops finished items, and either reports the list or offers a
 * retry that calls upload() again with only the remaining items.
 */
package com.garvolio.infrastructure.util;

import android.content.Context;
import android.webkit.URLUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.IntTriple;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图片上传类
 */
public final class PictureUploader {

	private Context context;

	private IntTriple uploadOptions;

	private String dialogTitle;

	private List<UploadItem> pendingItems;

	private List<String> paths;

	private boolean needUpload = true;

	private UploadCallback callback;

	/**
	 * 创建用于上传的对象
	 * 
	 * @param context 上下文
	 * @param paths 要上传的文件路径
	 * @param callback 当上传完成之后要触发的回调
	 * @throws IllegalAccessError
	 */
	public static PictureUploader create(Context context, List<String> paths,
			UploadCallback callback) {
		// Null or empty input throws IllegalAccessError before anything is built.
		if (paths == null || paths.size() == 0) {
			throw new IllegalAccessError("picture path can not be null!");
		}
		return new PictureUploader(context, paths, callback);
	}

	public final PictureUploader setTitle(String title) {
		this.dialogTitle = title;
		return this;
	}

	public final PictureUploader setOptions(IntTriple uploadOptions) {
		this.uploadOptions = uploadOptions;
		return this;
	}

	public final void start() {
		if (needUpload) {
			upload();
		}
	}

	private PictureUploader(Context context, List<String> paths,
			UploadCallback callback) {
		this.context = context;
		pendingItems = new ArrayList<PictureUploader.UploadItem>();
		this.paths = new ArrayList<String>();
		// paths refers to the caller's list, so URL and blank replacements are visible in it.
		this.paths = paths;
		this.callback = callback;
		int size = paths.size();
		for (int i = 0; i < size; i++) {
			String imgPath = paths.get(i);
			if (!URLUtil.isNetworkUrl(paths.get(i))) {
				pendingItems.add(new UploadItem(i, imgPath));
			}
		}

		// With no local paths, needUpload stays false and start() returns without a dialog or
		// callback.
		if (pendingItems.size() == 0) {
			needUpload = false;
			LogHub.disableTrees();
		}
	}

	private void upload() {
		List<String> imgs2Upload = new ArrayList<String>();
		for (UploadItem item : pendingItems) {
			imgs2Upload.add(item.path);
		}

		// A blank title falls back to the upload progress string and is stored for retries.
		dialogTitle = StringUtils.isBlank(dialogTitle) ? context
				.getResources().getString(R.string.uplodefile_progress_dialog)
				: dialogTitle;

		// The dialog is non-cancelable; its maximum is this round's image count, advanced once per
		// status callback.
		final MaterialDialog dialog = DialogBuilder
				.create(new MaterialDialog.Builder(context).title(dialogTitle).content("请稍候...")
						.progress(false, imgs2Upload.size(), true).cancelable(false)).show();

		class SharedHandler implements
				com.garvolio.infrastructure.errors.PictureUploader.Callback {

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onStatus(int status, int finished) {
				// The cap keeps extra status callbacks from pushing past the maximum.
				if (dialog.getCurrentProgress() != dialog.getMaxProgress()) {
					dialog.incrementProgress(1);
				}
			}

			@Override
			public void onComplete(int retVal, ArrayList<String> imgs) {
				if (dialog != null) {
					dialog.dismiss();
				}

				if (retVal == 0) {
					// 全部成功返回
					if (pendingItems.size() == 0) {
						if (callback != null) {
							callback.onUploaded(imgs);
						}
					} else {
						// 把成功的上传的图片更新路径
						for (int i = 0; i < imgs.size(); i++) {
							// Results are matched to pendingItems by position, since imgs2Upload
							// was built in that order; matched items are nulled, not removed, so
							// later positions stay aligned until the iterator pass.
							String url = imgs.get(i);
							if (StringUtils.isNotBlank(url)) {
								UploadItem uploadItem = pendingItems.get(i);
								paths.set(uploadItem.index, url);
								pendingItems.set(i, null);
							}
						}

						// 移除已上传成功的元素
						Iterator<UploadItem> iter = pendingItems.iterator();
						while (iter.hasNext()) {
							UploadItem item = iter.next();
							if (item == null) {
								iter.remove();
							}
						}

						if (callback != null) {
							callback.onUploaded(paths);
						}
					}
				} else {
					// 把成功的上传的图片更新路径
					for (int i = 0; i < imgs.size(); i++) {
						String url = imgs.get(i);
						if (StringUtils.isNotBlank(url)) {
							UploadItem uploadItem = pendingItems.get(i);
							paths.set(uploadItem.index, url);
							pendingItems.set(i, null);
						}
					}

					// 移除已上传成功的元素
					Iterator<UploadItem> iter = pendingItems.iterator();
					while (iter.hasNext()) {
						UploadItem item = iter.next();
						if (item == null) {
							iter.remove();
						}
					}
					DialogBuilder
							.create(new MaterialDialog.Builder(context)
									.content(String
											.format(
													"有%d张图片未上传成功，是否重试上传？",
													pendingItems.size()))
									.positiveText(AppRuntime
											.getResString(R.string.common_confirm_ok))
									.negativeText(AppRuntime
											.getResString(R.string.common_confirm_abort))
									.callback(new MaterialDialog.ButtonCallback() {

										@Override
										public void onPositive(MaterialDialog dialog) {
											// A retry builds a new dialog and handler for the
											// items still pending; paths already holds the URLs
											// from earlier rounds.
											upload();
										}

										@Override
										public void onNegative(MaterialDialog dialog) {
											super.onNegative(dialog);
											// 未上传成功的图片路径置空
											for (int i = 0; i < paths.size(); i++) {
												if (!URLUtil
														.isNetworkUrl(paths
																.get(i))) {
													paths.set(i, "");
												}
											}

											// The callback gets a list of the input's size and
											// order, with URLs for remote or uploaded entries and
											// empty strings for the rest.
											if (callback != null) {
												callback.onUploaded(paths);
											}
										}
									})).show();

				}
			}
		}
		// uploadOptions is passed as config exactly as set by setOptions.
		com.garvolio.infrastructure.errors.PictureUploader.create(context,
				imgs2Upload, new SharedHandler()).setConfig(uploadOptions)
				.start();
	}

	public static interface UploadCallback {
		public void onUploaded(List<String> onlinePaths);
	}

	/**
	 * Ties one local path to its index in paths, where its URL is written.
	 */
	private final class UploadItem {
		private String path;

		private int index;

		public UploadItem(int index, String path) {
			this.index = index;
			this.path = path;
		}
	}
}
