/*
 * onLoadingStart finds the views, onLoadingShow reads the request and sets up PhotoSelection and
 * the adapters, and bindViews scans MediaStore and fills the grid. The state of the choice lives
 * in the PhotoSelection singleton, which is cleared on each show and read by every tap and result
 * handler. A cell tap either ends in onSinglePicked or toggles an entry in selectedPaths. The
 * camera and the crop screen come back through onActivityResult, and each result in this class
 * leaves through finishWithResult.
 */
package com.garvolio.oops.photo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.photo.PhotoCallback;
import com.garvolio.oops.photo.PhotoFolder;
import com.garvolio.oops.photo.PhotoItemListener;
import com.garvolio.oops.photo.PhotoSelection;
import com.garvolio.oops.photo.PhotoViewHolder;
import com.garvolio.oops.photo.activity.CropImageActivity;
import com.garvolio.oops.photo.adapter.PhotoDirAdapter;
import com.garvolio.oops.photo.adapter.PhotoGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The photo picker of ChoosePhotoActivity: the phone's pictures (MediaStore) in a grid led by a
 * camera cell, and a folder list to narrow them down. choose_mode 1 picks one picture, cropped
 * first when "crop" is set, and returns it as "pick_single_image"; choose_mode 2 picks the rest
 * of nine besides the checked_num pictures the caller already holds and returns them as
 * "pick_images" with "need_compress".
 */
public class PhotosFragment extends BaseSwipeFragment implements View.OnClickListener, PhotoItemListener, PhotoCallback {
    /**
     * Request codes that let onActivityResult tell the crop screen's reply from the camera's.
     */
    static final int REQUEST_CROP = 201;
    static final int REQUEST_CAMERA = 202;

    protected TitleBar titleBar;
    protected RecyclerView photoGrid;
    protected RecyclerView dirList;
    protected TextView dirText;
    protected TextView confirmText;
    protected CheckBox originalCheck;

    /**
     * Raw choose_mode. Any value other than 1 or 2, such as 3, still gives a multiple choice with
     * a limit of 10.
     */
    protected int chooseMode;
    private boolean crop;
    private int cropWidth;
    private int cropHeight;
    private int outputSize;
    private PhotoGridAdapter gridAdapter;
    private PhotoDirAdapter dirAdapter;
    /**
     * Cursor of the shown folder, handed to the grid adapter and closed through
     * gridAdapter.closeCursor.
     */
    private Cursor cursor;
    /**
     * Where the camera is told to write; onActivityResult checks that this file exists before
     * using it.
     */
    private String cameraPath;
    /**
     * Planned crop output, used as the result when the crop screen returns no crop_path.
     */
    private String cropPath;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.photo_choose_fragment, container, false);
    }

    @Override
    public void onLoadingStart() {
        // Only finds views. onLoadingShow uses them, so this must run first.
        titleBar = findViewInFragment(R.id.titleBar);
        photoGrid = findViewInFragment(R.id.photoGrid);
        dirList = findViewInFragment(R.id.photoDirList);
        dirText = findViewInFragment(R.id.txtPhotoDir);
        confirmText = findViewInFragment(R.id.txtPhotoConfirm);
        originalCheck = findViewInFragment(R.id.cbPhotoOriginal);
    }

    @Override
    public void onLoadingShow() {
        RequestFragment request = delegate.getRequest();
        // A missing request acts as a single choice with no crop and zero sizes.
        chooseMode = request == null ? 1 : request.getIntExtra("choose_mode", 1);
        crop = request != null && request.getBooleanExtra("crop", false);
        cropWidth = request == null ? 0 : request.getIntExtra("crop_image_width", 0);
        cropHeight = request == null ? 0 : request.getIntExtra("crop_image_height", 0);
        outputSize = request == null ? 0 : request.getIntExtra("outputSize", 0);
        int checkedNum = request == null ? 0 : request.getIntExtra("checked_num", 0);

        PhotoSelection selection = PhotoSelection.getInstance();
        // Clearing drops selections left from an earlier use of the singleton.
        selection.clear();
        selection.selectMode = chooseMode == 1 ? 1 : 2;
        // Example: choose_mode 2 with checked_num 3 gives 9 − 3 = 6. A checked_num of 9 or more
        // leaves 0 or less, so every tap hits the limit toast.
        selection.maxCount = chooseMode == 2 ? 9 - checkedNum : 10;

        titleBar.setTitleText("选择照片");
        titleBar.setLeftImgVisible(View.VISIBLE);
        boolean multi = selection.selectMode != 1;
        // The confirm button and the original-size box only matter for a multiple choice.
        confirmText.setVisibility(multi ? View.VISIBLE : View.GONE);
        originalCheck.setVisibility(multi ? View.VISIBLE : View.GONE);
        dirList.setVisibility(View.GONE);

        photoGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        dirList.setLayoutManager(new LinearLayoutManager(getActivity()));
        dirAdapter = new PhotoDirAdapter(getActivity());
        // Picking a folder records it as current, closes the list and rebuilds the grid on a fresh
        // cursor.
        dirAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder, int position) {
                PhotoFolder folder = PhotoSelection.getInstance().folders.get(position);
                PhotoSelection.getInstance().currentFolder = folder.getPath();
                dirText.setText(folder.getName());
                dirList.setVisibility(View.GONE);
                showFolder(folder.getPath());
            }
        });
        dirList.setAdapter(dirAdapter);
    }

    @Override
    public void onLoadingHide() {
        // Clicks from the folder name and the confirm button reach onClick through
        // DelegatingClickListener.
        dirText.setOnClickListener(new DelegatingClickListener(this));
        confirmText.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void bindViews() {
        // Must run before the next line: it rebuilds folders, and entry 0 must exist after
        // initFolders because both places read it.
        scanFolders();
        dirText.setText(PhotoSelection.getInstance().folders.get(0).getName());
        showFolder(PhotoSelection.getInstance().currentFolder);
        updateConfirm();
    }

    /** Groups the phone's pictures by folder; entry 0 stands for all of them. */
    private void scanFolders() {
        PhotoSelection selection = PhotoSelection.getInstance();
        selection.initFolders();
        // All pictures, newest first by modification time. If the query fails, folders keeps only
        // what initFolders set up.
        Cursor c = query(null);
        if (c == null) {
            return;
        }
        // Keyed by parent directory; insertion order keeps the folders in the order of their
        // newest picture.
        LinkedHashMap<String, PhotoFolder> byDir = new LinkedHashMap<String, PhotoFolder>();
        PhotoFolder all = selection.folders.get(0);
        int total = 0;
        try {
            int dataIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
            while (c.moveToNext()) {
                String path = c.getString(dataIndex);
                if (path == null) {
                    continue;
                }
                // The first usable row is the newest picture, so it becomes the thumbnail of the
                // all entry.
                if (total == 0) {
                    all.setThumbnail(path);
                }
                // Counted before the parent check, so a path with no parent still counts toward
                // all but toward no folder.
                total++;
                String dir = new File(path).getParent();
                if (dir == null) {
                    continue;
                }
                PhotoFolder folder = byDir.get(dir);
                if (folder == null) {
                    folder = new PhotoFolder().setPath(dir).setThumbnail(path);
                    byDir.put(dir, folder);
                }
                // Example: /a/x.jpg, /b/y.jpg, /a/z.jpg give all a count of 3 with thumbnail x, /a
                // a count of 2 with thumbnail x, and /b a count of 1.
                folder.setCount(folder.getCount() + 1);
            }
        } finally {
            // This cursor only serves the scan and is closed here; the grid opens its own.
            c.close();
        }
        all.setCount(total);
        // Folders follow entry 0. The adapter is notified only once it exists, which happens in
        // onLoadingShow.
        selection.folders.addAll(byDir.values());
        if (dirAdapter != null) {
            dirAdapter.notifyDataSetChanged();
        }
    }

    private Cursor query(String dirPath) {
        String selection = null;
        String[] args = null;
        // Null or empty means no filter. The LIKE pattern matches any path under dirPath,
        // sub-folders included, since % also spans slashes.
        if (dirPath != null && dirPath.length() > 0) {
            selection = MediaStore.Images.Media.DATA + " like ?";
            args = new String[]{dirPath + "/%"};
        }
        try {
            return getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, selection, args, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Shows the pictures of dirPath ("" for all of them). */
    private void showFolder(String dirPath) {
        if (gridAdapter != null) {
            // The old cursor is closed before the new one replaces it, so each folder switch
            // leaves one cursor open.
            gridAdapter.closeCursor();
        }
        cursor = query(dirPath);
        gridAdapter = new PhotoGridAdapter(getActivity(), cursor);
        // The adapter gets "" rather than null when all pictures are shown.
        gridAdapter.setDirPath(dirPath == null ? "" : dirPath);
        gridAdapter.setSelectListener(this);
        gridAdapter.setCameraListener(this);
        photoGrid.setAdapter(gridAdapter);
    }

    /** A picture cell was tapped. */
    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        // Only picture cells carry a path; other holders are ignored.
        if (!(holder instanceof PhotoViewHolder)) {
            return;
        }
        PhotoViewHolder photo = (PhotoViewHolder) holder;
        if (photo.path == null) {
            return;
        }
        PhotoSelection selection = PhotoSelection.getInstance();
        if (selection.selectMode == 1) {
            onSinglePicked(photo.path);
            return;
        }
        // Tapping a chosen picture unchooses it. The limit is checked only when a picture is
        // added.
        if (selection.selectedPaths.containsKey(photo.path)) {
            selection.selectedPaths.remove(photo.path);
            photo.checkBox.setSelected(false);
        } else if (selection.selectedPaths.size() >= selection.maxCount) {
            ToastBuilder.with(getActivity()).setText("最多只能选择" + selection.maxCount + "张照片").show();
        } else {
            // The stored value is the grid position of the pick.
            selection.selectedPaths.put(photo.path, position);
            photo.checkBox.setSelected(true);
        }
        updateConfirm();
    }

    /** The camera cell was tapped: the picture taken is saved under the image folder. */
    @Override
    public void onComplete() {
        // Creates the image folder first so the camera app has somewhere to write.
        File dir = new File(AppRuntime.getStoragePaths().imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each shot a new file name.
        cameraPath = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (RuntimeException e) {
            ToastBuilder.with(getActivity()).setText("无法打开相机").show();
        }
    }

    private void onSinglePicked(String path) {
        // With crop, the result waits for the crop screen; without it, the path goes back at once.
        if (crop) {
            File dir = new File(AppRuntime.getStoragePaths().imageDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            cropPath = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
            Intent intent = new Intent(getActivity(), CropImageActivity.class);
            intent.setData(Uri.fromFile(new File(path)));
            intent.putExtra("crop_image_width", cropWidth);
            intent.putExtra("crop_image_height", cropHeight);
            intent.putExtra("outputSize", outputSize);
            intent.putExtra("output", cropPath);
            startActivityForResult(intent, REQUEST_CROP);
        } else {
            Intent data = new Intent();
            data.putExtra("pick_single_image", path);
            finishWithResult(data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop leaves the picker open with its selection kept.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CROP) {
            String path = data != null ? data.getStringExtra("crop_path") : null;
            Intent result = new Intent();
            result.putExtra("pick_single_image", path != null ? path : cropPath);
            finishWithResult(result);
        } else if (requestCode == REQUEST_CAMERA && cameraPath != null && new File(cameraPath).exists()) {
            if (PhotoSelection.getInstance().selectMode == 1) {
                onSinglePicked(cameraPath);
            } else {
                // In multiple mode a shot returns at once, together with the pictures already
                // checked. Example: with a limit of 6 and 5 checked, 6 paths go back; with 6
                // checked, the shot is refused with the toast.
                ArrayList<String> paths = new ArrayList<String>(PhotoSelection.getInstance().selectedPaths.keySet());
                if (paths.size() >= PhotoSelection.getInstance().maxCount) {
                    ToastBuilder.with(getActivity()).setText("最多只能选择" + PhotoSelection.getInstance().maxCount + "张照片").show();
                    return;
                }
                paths.add(cameraPath);
                // Compression is asked for unless the original-size box is checked.
                onPicturesChosen(paths, !originalCheck.isChecked());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtPhotoDir:
                // Toggles the folder list open or closed.
                dirList.setVisibility(dirList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.txtPhotoConfirm:
                if (PhotoSelection.getInstance().selectedPaths.isEmpty()) {
                    ToastBuilder.with(getActivity()).setText("请选择照片").show();
                } else {
                    onPicturesChosen(new ArrayList<String>(PhotoSelection.getInstance().selectedPaths.keySet()),
                            !originalCheck.isChecked());
                }
                break;
        }
    }

    /** The pictures of a multiple choice; by default they are handed back to the caller. */
    protected void onPicturesChosen(ArrayList<String> paths, boolean needCompress) {
        Intent data = new Intent();
        data.putStringArrayListExtra("pick_images", paths);
        data.putExtra("need_compress", needCompress);
        finishWithResult(data);
    }

    protected final void finishWithResult(Intent data) {
        Activity activity = getActivity();
        // Does nothing once the fragment is detached, since there is no activity to return to.
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    private void updateConfirm() {
        PhotoSelection selection = PhotoSelection.getInstance();
        // Example: 2 picked out of 6 reads 完成(2/6).
        confirmText.setText("完成(" + selection.selectedPaths.size() + "/" + selection.maxCount + ")");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shown folder's cursor together with the page.
        if (gridAdapter != null) {
            gridAdapter.closeCursor();
        }
    }
}
