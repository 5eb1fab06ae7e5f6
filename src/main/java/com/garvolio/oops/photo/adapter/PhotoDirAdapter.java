/*
 * Backs a RecyclerView list of photo folders read directly from the folders list of the
 * PhotoSelection singleton, so that list must change only together with notifications to this
 * adapter. Each row shows a Fresco-loaded cover thumbnail, a label and a photo count. A check mark
 * appears on the folder whose path equals PhotoSelection's currentFolder.
 */
package com.garvolio.oops.photo.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.photo.PhotoFolder;
import com.garvolio.oops.photo.PhotoSelection;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public final class PhotoDirAdapter extends BaseListAdapter {
  public PhotoDirAdapter(Context context) {
    super(context);
  }

  @Override
  public BaseViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
    final View rootView = inflater.inflate(R.layout.photo_dir_cell, parent, false);
    return new DirViewHolder(rootView);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    // The position indexes the singleton's list directly; the adapter keeps no copy of its own.
    final PhotoFolder photoFolder = PhotoSelection.getInstance().folders.get(position);
    ((BaseViewHolder) holder).bindData(photoFolder, position);
  }

  @Override
  public int getItemCount() {
    return PhotoSelection.getInstance().folders.size();
  }

  public static final class DirViewHolder extends BaseViewHolder {
    private final SimpleDraweeView coverImage;
    private final TextView nameText;
    private final ImageView checkedImage;
    private final TextView countText;

    public DirViewHolder(final View rootView) {
      super(rootView);
      coverImage = (SimpleDraweeView) rootView.findViewById(R.id.ivImageDir);
      nameText = (TextView) rootView.findViewById(R.id.txtDirItemName);
      countText = (TextView) rootView.findViewById(R.id.txtDirItemCount);
      checkedImage = (ImageView) rootView.findViewById(R.id.ivChecked);
      // Hidden by default; bindData shows it again only for the current folder.
      checkedImage.setVisibility(View.GONE);
    }

    @Override
    public void bindData(Object uData, final int position) {
      if (uData instanceof PhotoFolder) {
        PhotoFolder data = (PhotoFolder) uData;
        // Row 0 shows the folder's name, and every other row shows its path.
        nameText.setText(position == 0 ? data.getName() : data.getPath());
        // The count carries the 张 suffix, so 12 photos show as "12张".
        countText.setText(String.valueOf(data.getCount()) + "张");
        // The thumbnail is requested at a 100dp square, which is 300 × 300 pixels at density 3,
        // with EXIF auto-rotation.
        final int thumbWidth = ScreenUtil.dpToPx(AppRuntime.getAppContext(), 100.0F);
        final com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(data.getThumbnail())))
            .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(thumbWidth, thumbWidth)).setAutoRotateEnabled(true).build();
        // Passing the old controller lets Fresco reuse it when a recycled row is bound again.
        com.facebook.drawee.backends.pipeline.PipelineDraweeController pipelineDraweeController =
            (com.facebook.drawee.backends.pipeline.PipelineDraweeController)
                com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setOldController(coverImage.getController()).setImageRequest(imageRequest)
                .build();
        coverImage.setController(pipelineDraweeController);

        // This is decided on every bind, so a recycled row does not keep a stale check mark.
        if (PhotoSelection.getInstance().currentFolder.equals(data.getPath())) {
          checkedImage.setVisibility(View.VISIBLE);
        } else {
          checkedImage.setVisibility(View.GONE);
        }
      }
    }
  }
}
