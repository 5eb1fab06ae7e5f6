/*
 * Binds one MediaStore image row in the photo grid: it reads the file path from the cursor, marks
 * the check box from the shared PhotoSelection, hides the box in single-select mode and loads the
 * image at the cell size. A click anywhere on the cell goes through DelegatingClickListener to
 * onClick, which reports this holder and its adapter position to the listener.
 */
package com.garvolio.oops.photo;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class PhotoViewHolder extends BaseViewHolder implements View.OnClickListener {

    private SimpleDraweeView imageView;
    private FrameLayout.LayoutParams layoutParams;
    public ImageButton checkBox;
    public String path;
    private PhotoItemListener listener;
    private View itemView;

    public PhotoViewHolder(View anchor, FrameLayout.LayoutParams layoutParams, PhotoItemListener listener) {
        super(anchor);
        this.imageView = (SimpleDraweeView) anchor.findViewById(R.id.ivImage);
        // The same layout params later give the width and height used to load the image.
        this.imageView.setLayoutParams(layoutParams);
        this.layoutParams = layoutParams;
        this.checkBox = (ImageButton) anchor.findViewById(R.id.ibCheck);
        this.itemView = anchor;
        this.listener = listener;
        this.itemView.setOnClickListener(new DelegatingClickListener(PhotoViewHolder.this));
    }


    @Override
    public final void bindData(Object object, int position) {
        // Any other object leaves the previous binding in place.
        if (!(object instanceof Cursor)) {
            return;
        }
        Cursor cursor = (Cursor) object;
        this.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        this.itemView.setTag(this.path);

        // Selection is looked up by file path, so a null path always shows as unchecked.
        if (this.path != null && PhotoSelection.getInstance().selectedPaths.containsKey(path)) {
            this.checkBox.setSelected(true);
        } else {
            this.checkBox.setSelected(false);
        }

        // 如果选择照片模式为单选
        if (PhotoSelection.getInstance().selectMode == 1) {
            this.checkBox.setVisibility(View.GONE);
        } else {
            this.checkBox.setVisibility(View.VISIBLE);
        }

        // Any Throwable from loading is printed and swallowed, so binding still completes.
        try {
            ImageLoader.displayFileSized(imageView, layoutParams.width, layoutParams.height, this.path);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onItemClick(this, getAdapterPosition());
    }
}
