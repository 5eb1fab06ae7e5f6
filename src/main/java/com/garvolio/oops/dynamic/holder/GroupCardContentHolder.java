/*
 * Binds a GroupCardContent into a row with an optional image, a title and a subtitle. The bound
 * item stays reachable through the public content field.
 */
package com.garvolio.oops.dynamic.holder;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.dynamic.pojo.GroupCardContent;
import com.facebook.drawee.view.SimpleDraweeView;

public final class GroupCardContentHolder extends BaseViewHolder {

    private SimpleDraweeView imageView;
    private TextView titleView;
    private TextView subtitleView;

    /**
     * Holds the item from the most recent bindData call.
     */
    public GroupCardContent content;

    public GroupCardContentHolder(View itemView) {
        super(itemView);

        this.imageView = (SimpleDraweeView) itemView.findViewById(R.id.contentImg);
        this.titleView = (TextView) itemView.findViewById(R.id.title);
        this.subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
    }

    @Override
    public final void bindData(Object object, int position) {
        // The cast is unconditional, so any object of another type throws ClassCastException.
        this.content = (GroupCardContent) object;
        // A blank picture hides the image with GONE so the text takes its place.
        if (StringUtils.isNotBlank(content.getPic())) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.displayFileAuto(this.imageView, content.getPic());
        }
        else {
            imageView.setVisibility(View.GONE);
        }
        // Title and subtitle are always set, even when empty, unlike the image, which can be
        // hidden.
        this.titleView.setText(this.content.getTitle());
        this.subtitleView.setText(this.content.getDetail());
    }
}
