/*
 * Uploads a fragment's photos and passes the resulting file ids to a subclass's submitRequest.
 * uploadPhotos picks the paths to upload, either all of photoUrls or, in local-only mode, just the
 * non-blank local ones, then shows a progress dialog and hands them to uploadFiles; with nothing
 * to upload it submits photoUrls joined by commas at once. PictureUploader reports back through
 * onStatus, which advances the progress bar, and through onComplete, which either submits the
 * joined ids or shows a retry prompt. progressDialog is shared by all these steps and holds
 * whichever dialog was shown last.
 */
package com.garvolio.oops.raisefund;

import android.webkit.URLUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.PictureUploader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DialogBuilder;

import java.util.ArrayList;

public abstract class BaseUploadSwipeFragment extends BaseSwipeFragment implements PictureUploader.Callback {

    /**
     * Paths or network URLs set by the subclass; read by uploadPhotos, and read again by
     * onComplete in local-only mode.
     */
    public ArrayList<String> photoUrls = new ArrayList<>();
    /**
     * When true, network URLs are not uploaded again; onComplete appends them after the new ids
     * instead.
     */
    private boolean localOnly;
    private MaterialDialog.Builder progressBuilder;
    private MaterialDialog progressDialog;

    public final void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    /** 主入口 开始上传图片 */
    public final void uploadPhotos() {
        // A null list ends the call here, with no dialog and no submit.
        if (photoUrls == null) {
            LogHub.uprootAll();
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        // Example: with one network URL and one local path in photoUrls, local-only mode uploads
        // just the path; otherwise both go to the uploader.
        if (localOnly) {
            urls.clear();
            for (int i = 0; i < photoUrls.size(); i++) {
                if (!(URLUtil.isNetworkUrl(photoUrls.get(i)))) {
                    if (StringUtils.isNotBlank(photoUrls.get(i))) {
                        urls.add(photoUrls.get(i));
                    }
                }
            }
        } else {
            urls.clear();
            urls.addAll(photoUrls);
        }
        // The bar's maximum is the number of files to upload, and onStatus advances it one step
        // per report.
        if (urls.size() > 0) {
            dismissProgress();
            progressBuilder = new MaterialDialog.Builder(getActivity());
            progressBuilder.title(R.string.uplodefile_progress_dialog);
            progressBuilder.content("请稍候...");
            progressBuilder.canceledOnTouchOutside(false);
            progressBuilder.progress(false, urls.size(), true);
            progressDialog = DialogBuilder.create(progressBuilder).show();
            uploadFiles(urls);
        } else {
            progressBuilder = new MaterialDialog.Builder(getActivity());
            progressBuilder.title("正在提交");
            progressBuilder.content("请稍等...");
            progressBuilder.canceledOnTouchOutside(false);
            progressDialog = DialogBuilder.create(progressBuilder).show();
            // With nothing to upload, photoUrls is submitted as one comma-joined string, which is
            // empty when the list is empty.
            String fids = StringUtils.join(photoUrls, ",");
            submitRequest(fids);
        }
    }

    /** 发送到服务器上去 实现类实现此方法 */
    public abstract void submitRequest(String fids);

    /** 开始上传 子类可以重写 */
    public void uploadFiles(ArrayList<String> urls) {
        // Uploads with this fragment as the callback; for uploaded files, only onComplete leads on
        // to submitRequest.
        PictureUploader helper = PictureUploader.create(getActivity(), urls, this);
        helper.start();
    }

    /** 出错的时候 */
    private void onTabReset() {
        // Runs after a failed or empty upload result: the progress dialog is closed and, if the
        // fragment still has an activity, a retry prompt takes its place in progressDialog.
        dismissProgress();
        if (this.getActivity() != null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .content("图片添加失败，是否重试？")
                    .positiveText(AppRuntime.getResString(R.string.common_confirm_ok))
                    .negativeText(AppRuntime.getResString(R.string.common_confirm_abort))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Retry runs the whole selection and upload again from photoUrls.
                            uploadPhotos();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            // Declining ends in onUploadCancelled, which does nothing unless a
                            // subclass overrides it.
                            onUploadCancelled();
                        }
                    });

            progressDialog = DialogBuilder.create(builder).show();
        }
    }

    /** 实现类可以重载 */
    public void onUploadCancelled() {
        
    }

    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressBuilder = null;
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public final void onStatus(int uploadSuccessed, int totalCount) {
        // Called for each upload report; the bar advances only while it is below its maximum and
        // the dialog is not cancelled, so extra reports cannot push it past the file count.
        progressDialog.setContent("上传成功: " + uploadSuccessed + "张,正在上传第:" + totalCount + "张");
        if (progressDialog.getCurrentProgress() != progressDialog.getMaxProgress()) {
            if (!progressDialog.isCancelled()) {
                progressDialog.incrementProgress(1);
            }
        }
    }

    @Override
    public final void onComplete(int statusCode, ArrayList<String> fids) {
        new StringBuilder("AddPhoto urls -- ").append(fids);
        LogHub.uprootAll();
        // Only status 0 can lead to a submit; any other status shows the retry prompt.
        if (statusCode == 0) {
            String s = StringUtils.join(fids, ",");
            // An empty join, or one that is only a comma, as two empty ids produce, counts as a
            // failed upload.
            if (StringUtils.isBlank(s) || s.trim().equals(",")) {
                onTabReset();
            } else {
                // In local-only mode the network URLs skipped earlier are appended after the new
                // ids. Example: uploaded id F and network URL N in photoUrls give F,N, so uploaded
                // ids come first.
                if (localOnly) {
                    int photoSize = photoUrls.size();
                    ArrayList<String> aimgs = new ArrayList<>();
                    if (photoUrls != null && photoSize > 0) {
                        for (int i = 0; i < photoSize; i++) {
                            if (URLUtil.isNetworkUrl(photoUrls.get(i))) {
                                aimgs.add(photoUrls.get(i));
                            }
                        }
                        if (!aimgs.isEmpty()) {
                            s = s + "," + StringUtils.join(aimgs,",");
                        }
                    }
                }
                if (progressDialog != null) {
                    progressDialog.setContent("上传图片成功\n正在发送创建请求...");
                }
                submitRequest(s);
            }
        } else {
            onTabReset();
        }
    }
}
