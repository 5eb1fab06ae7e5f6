/*
 * Shows a video's first-frame image and reports taps on its delete icon. bindData takes the image
 * location as a String. The delete click posts the row's current adapter position on event 40006
 * for whoever manages the list.
 */
package com.garvolio.oops.postandnews.viewholder;

import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 视频第一帧图片
 */
public final class VideoHolder extends BaseViewHolder implements View.OnClickListener {

    private SimpleDraweeView photoView;
    private ImageView deleteIcon;

    public VideoHolder(View view) {
        super(view);
        photoView = (SimpleDraweeView) view.findViewById(R.id.viPostPhoto);
        deleteIcon = (ImageView) view.findViewById(R.id.imgVideoDelete);
        deleteIcon.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void bindData(Object data, int position) {
        if (data instanceof String) {
            String imageUrl = (String) data;
            // Network URLs are handed to displayFileAuto. Any other string is treated as a local
            // file and loaded at the view's layout-param width and height.
            if (imageUrl != null && photoView != null) {
                if (URLUtil.isNetworkUrl(imageUrl)) {
                    ImageLoader.displayFileAuto(photoView, imageUrl);
                } else {
                    ImageLoader.displayFileWithSize(photoView, photoView.getLayoutParams().width, photoView.getLayoutParams().height, imageUrl);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgVideoDelete:
                // Event 40006 carries the value from getAdapterPosition().
                EventBus.getInstance().post(40006, getAdapterPosition());
                break;
        }
    }

}
