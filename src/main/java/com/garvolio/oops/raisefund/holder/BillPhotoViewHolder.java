/*
 * Shows one picked photo from a path string and lets the user remove it. Binding loads the file
 * scaled to the photo view's layout-param width and height. Tapping the delete icon posts the
 * holder's adapter position on the EventBus under event 140002, so the removal is done by whatever
 * subscribes to that event.
 */
package com.garvolio.oops.raisefund.holder;

import android.view.View;
import android.widget.ImageView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class BillPhotoViewHolder extends BaseViewHolder implements View.OnClickListener {
    private SimpleDraweeView photoView;
    private ImageView deleteView;

    public BillPhotoViewHolder(View itemView) {
        super(itemView);
        this.photoView = (SimpleDraweeView) itemView.findViewById(R.id.viPostPhoto);
        this.deleteView = (ImageView) itemView.findViewById(R.id.imgVideoDelete);
        this.deleteView.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindData(Object dataObj, int position) {
        // Only String data is drawn; anything else leaves the previous image in place.
        if (dataObj instanceof String) {
            String path = (String) dataObj;
            if (path != null && this.photoView != null) {
                // The target size is the raw layout-param width and height, so a fixed 200 by 200
                // in the layout loads the file at that size.
                ImageLoader.displayFileSized(this.photoView, this.photoView.getLayoutParams().width, this.photoView.getLayoutParams().height, path);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgVideoDelete:
                new StringBuilder("Tiny getAdapterPosition --").append(getAdapterPosition());
                LogHub.uprootAll();
                // 删除图片
                EventBus.getInstance().post(140002, getAdapterPosition());
                return;
            default:
                return;
        }
    }
}
