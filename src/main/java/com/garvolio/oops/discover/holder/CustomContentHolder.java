/*
 * Binds one CustomContent item into a list row that shows a full-screen-width picture with an
 * optional title and description. The constructor sizes the picture once, and bindData stores the
 * item and its position for onClick to reuse. onClick opens the item's link and reports a click
 * event, so bindData must have stored an item first. An exposure event is reported on every bind.
 */
package com.garvolio.oops.discover.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.discover.model.CustomContent;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 运营内容模块
 */
public final class CustomContentHolder extends BaseViewHolder implements View.OnClickListener{
    private SimpleDraweeView picView;
    private TextView titleView;
    private TextView descView;
    /**
     * Screen width read once per holder; it sets both picture dimensions.
     */
    private int imageWidth;

    private CustomContent customContent;
    private int position;

    public CustomContentHolder(View view) {
        super(view);
        this.picView = (SimpleDraweeView) view.findViewById(R.id.sdv_pic);
        this.titleView = (TextView) view.findViewById(R.id.txt_title);
        this.descView = (TextView) view.findViewById(R.id.txt_dec);
        imageWidth = ScreenUtil.getScreenWidth();
        ViewGroup.LayoutParams params = this.picView.getLayoutParams();
        params.width = imageWidth;
        // Height keeps a 163:360 ratio with integer division, e.g. width 1080 gives 1080 * 163 /
        // 360 = 489.
        params.height = imageWidth * 163 / 360;
        view.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindData(Object object, int position) {
        // Objects of any other type leave the views and stored fields as they were.
        if (object instanceof CustomContent) {
            // Position and item are kept so onClick can report and navigate without the adapter.
            this.position = position;
            this.customContent = (CustomContent) object;
            ImageLoader.displayFileAuto(picView, this.customContent.pic);
            // A blank title hides the view with GONE so it takes no space, rather than showing an
            // empty line.
            if (StringUtils.isNotBlank(this.customContent.title)) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(this.customContent.title);
            } else {
                this.titleView.setVisibility(View.GONE);
            }
            if (StringUtils.isNotBlank(this.customContent.desc)) {
                this.descView.setVisibility(View.VISIBLE);
                this.descView.setText(this.customContent.desc);
            } else {
                this.descView.setVisibility(View.GONE);
            }
            // Runs on each bind, so a row that is scrolled away and rebound reports again; e.g.
            // position 2 with title "A" gives the label "运营内容2 A".
            EventReporter.reportEvent("发现页面运营内容露出统计2.0", "运营内容" + this.position + " " + this.customContent.title);
        }
    }

    @Override
    public final void onClick(View v) {
        // Uses the link and position from the most recent bindData call.
        AppNavigator.openUri(v.getContext(), customContent.link);
        EventReporter.reportEvent("发现页面运营内容点击统计2.0", "运营内容" + this.position + " " + this.customContent.title);
    }
}
