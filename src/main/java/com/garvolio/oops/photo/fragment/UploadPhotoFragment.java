/*
 * Overrides onPicturesChosen, so the confirm button and a camera shot in multiple mode start an
 * upload instead of returning. PictureUploader reports through onStatus, onProgress and onComplete
 * into a blocking progress dialog. onComplete then calls addPhoto once for each uploaded address
 * and returns the result after the last of those calls finishes.
 */
package com.garvolio.oops.photo.fragment;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.PictureUploader;
import com.garvolio.infrastructure.image.IntTriple;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.postandnews.PostNewsApi;

import java.util.ArrayList;

/**
 * The picker for a group album (choose_mode 3, with group_id and albums_id): several pictures are
 * chosen as in PhotosFragment, uploaded through the image upload service and added to the album.
 * The activity returns the uploaded addresses as "upload_images", with the local files as "pick_images" and
 * the group_id and albums_id it was opened for.
 */
public class UploadPhotoFragment extends PhotosFragment implements PictureUploader.Callback {
    private MaterialDialog uploadDialog;
    /**
     * Local files kept from onPicturesChosen, returned alongside the uploaded addresses.
     */
    private ArrayList<String> localPaths;
    private int groupId;
    private String albumsId;

    @Override
    public void onLoadingShow() {
        // super must run first to set up the selection and the views; then the title is replaced.
        super.onLoadingShow();
        RequestFragment request = delegate.getRequest();
        groupId = request == null ? 0 : request.getIntExtra("group_id", 0);
        // A missing albums_id means no album adding, and onComplete returns right after the
        // upload.
        albumsId = request == null ? null : request.getStringExtra("albums_id");
        titleBar.setTitleText("上传照片");
    }

    @Override
    protected void onPicturesChosen(ArrayList<String> paths, boolean needCompress) {
        localPaths = paths;
        // The dialog cannot be cancelled and has a 0–100 bar, so the user waits for onComplete.
        uploadDialog = DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                .content("正在上传照片")
                .progress(false, 100)
                .cancelable(false)).show();
        PictureUploader.create(getActivity(), paths, this)
                .setConfig(needCompress ? new IntTriple(1280, 1280, 80) : null)
                .start();
    }

    @Override
    public void onStatus(int success, int current) {
        if (uploadDialog != null) {
            uploadDialog.setContent("上传成功: " + success + "张,正在上传第:" + current + "张");
        }
    }

    @Override
    public void onProgress(int percent) {
        if (uploadDialog != null) {
            uploadDialog.setProgress(percent);
        }
    }

    @Override
    public void onComplete(int code, ArrayList<String> paths) {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
        // An empty or missing result counts as failure. The dialog is already gone, and the picker
        // stays open for another try.
        if (paths == null || paths.isEmpty()) {
            ToastBuilder.with(getActivity()).setText("上传失败").show();
            return;
        }
        final Intent data = new Intent();
        data.putStringArrayListExtra("upload_images", paths);
        data.putStringArrayListExtra("pick_images", localPaths);
        data.putExtra("group_id", groupId);
        data.putExtra("albums_id", albumsId);
        if (albumsId == null) {
            finishWithResult(data);
            return;
        }
        // each uploaded address goes into the album; the page closes after the last reply
        final int[] left = {paths.size()};
        for (String url : paths) {
            PostNewsApi.addPhoto(albumsId, groupId, url, new JsonHttpHandler<Resp>() {
                @Override
                public void onOk(Resp resp) {
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The count is taken in onFinish, not onOk, so closing depends on each call
                    // finishing, not on its reply.
                    if (--left[0] == 0) {
                        finishWithResult(data);
                    }
                }
            });
        }
    }
}
