/*
 * Backs a three-column photo grid with cursor rows through BaseCursorAdapter. When a camera
 * listener is set, a camera cell fills position 0 with view type 1 and item ID -1, and each later
 * position maps to cursor row position − 1. Without a listener, positions map straight to rows.
 * Photo cells share one square layout, a third of the screen wide, and get the select listener
 * held when they are created.
 */
package com.garvolio.oops.photo.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvolio.infrastructure.ui.adapter.BaseCursorAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.photo.PhotoCallback;
import com.garvolio.oops.photo.PhotoItemListener;
import com.garvolio.oops.photo.PhotoViewHolder;

/**
 * 照片列表适配器
 */
public final class PhotoGridAdapter extends BaseCursorAdapter<BaseViewHolder> {

  /**
   * Every photo holder shares this size: a square of screenWidth / 3 with 1dp margins, which is
   * 360 × 360 on a 1080-pixel-wide screen.
   */
  private final FrameLayout.LayoutParams cellParams;
  private final LayoutInflater inflater;
  private final int itemType;
  private PhotoCallback cameraListener;
  private boolean useCameraCell = false;
  private final int screenWidth;
  /**
   * This is read only when a photo holder is created, so it must be set before the grid builds its
   * first cells.
   */
  private PhotoItemListener selectListener;
  private String dirPath;

  public PhotoGridAdapter(final Context context, final Cursor cursor) {
    super(context, cursor);
    inflater = LayoutInflater.from(context);

    screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    cellParams = new FrameLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
    int padding = ScreenUtil.dpToPx(context, 1.0F);
    cellParams.setMargins(padding, padding, padding, padding);
    itemType = 1;
  }

  public void setCameraListener(PhotoCallback cameraListener) {
    this.cameraListener = cameraListener;
  }

  public void setSelectListener(PhotoItemListener selectListener) {
    this.selectListener = selectListener;
  }

  @Override
  public int getItemCount() {
    // The camera cell adds one row beyond the cursor's count.
    return cameraListener == null ? super.getItemCount() : super.getItemCount() + 1;
  }

  @Override
  public long getItemId(final int position) {
    // 只有第一个item相机是计入position的
    if (cameraListener != null && (position <= 0)) {
      return -1;
    }
    // With the camera cell present, adapter position 5 asks for the ID of cursor row 4.
    return super.getItemId(cameraListener != null ? position - 1 : position);
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    // 只有第一个item相机是计入position的
    if (cameraListener != null && position <= 0) {
      // The camera cell gets no data, and its bindData ignores the call.
      holder.bindData(null, position);
    } else {
      super.onBindViewHolder(holder, cameraListener != null ? position - 1 : position);
    }
  }

  @Override
  public <VH extends BaseViewHolder> void bindCursor(final VH holder, final Cursor cursor,
                               final int position) {
    holder.bindData(cursor, position);
  }

  @Override
  public int getItemViewType(final int position) {
    return cameraListener != null && position <= 0 ? itemType : 0;
  }

  @Override
  public BaseViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
    BaseViewHolder viewHolder = null;

    // View type 1 comes only from the camera case in getItemViewType; every photo cell is 0.
    switch (viewType) {
      case 0:
        final View rootView = inflater.inflate(R.layout.photo_image_cell, parent, false);

        viewHolder = new PhotoViewHolder(rootView, cellParams, selectListener);
        break;
      case 1:
        final View cameraView = inflater.inflate(R.layout.photo_take_camera_cell, parent, false);
        viewHolder = new CameraViewHolder(cameraView);
    }

    return viewHolder;
  }

  public String getDirPrefix() {
    // Requires an earlier setDirPath with a non-null value. An empty string gives "", and "DCIM"
    // gives "DCIM/".
    return dirPath.equals("") ? "" : dirPath + "/";
  }

  public void setDirPath(String dirPath) {
    this.dirPath = dirPath;
  }

  final class CameraViewHolder extends BaseViewHolder implements View.OnClickListener {

    public CameraViewHolder(final View itemView) {
      super(itemView);

      itemView.setOnClickListener(new DelegatingClickListener(this));
      itemView.findViewById(R.id.takeCamera).setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onClick(final View view) {
      // Does nothing if the listener has been cleared since this holder was created.
      if (cameraListener != null) {
        cameraListener.onComplete();
      }
    }

    @Override
    public void bindData(Object data, int position) {

    }
  }
}
