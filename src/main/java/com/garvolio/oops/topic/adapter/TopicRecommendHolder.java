/*
 * Recommended-topic row: it binds the image, '#name#', the read count and the post count from a
 * TopicInfo. When recommend equals 1, it also shows a corner tag with a rotated, slightly shifted
 * label. Tapping anywhere on the item opens topic detail using the last bound topic name, through
 * a DelegatingClickListener registered once in the constructor.
 */
package com.garvolio.oops.topic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.topic.pojo.TopicInfo;
import com.facebook.drawee.view.SimpleDraweeView;

public final class TopicRecommendHolder extends BaseViewHolder implements View.OnClickListener {

    SimpleDraweeView image;
    TextView nameView;
    TextView readNumView;
    ImageView cornerTagView;
    private final TextView postNumView;
    TextView recommendView;
    TopicInfo topicInfo;

    public TopicRecommendHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new DelegatingClickListener(this));
        this.image = (SimpleDraweeView) itemView.findViewById(R.id.img_topic_detail);
        this.nameView = (TextView) itemView.findViewById(R.id.topic_name);
        this.readNumView = (TextView) itemView.findViewById(R.id.topic_read_num);
        this.recommendView = (TextView) itemView.findViewById(R.id.topic_tv_recommend);
        this.cornerTagView = (ImageView) itemView.findViewById(R.id.img_cornertag);
        this.postNumView = (TextView) itemView.findViewById(R.id.topic_post_num);
    }

    @Override
    public final void bindData(Object model, int position) {
        if (model instanceof TopicInfo) {
            topicInfo = (TopicInfo) model;
            ImageLoader.displayFileAuto(image, topicInfo.pic);
            nameView.setText(new StringBuilder().append("#").append(topicInfo.name).append("#"));
            readNumView.setText(String.valueOf(topicInfo.readNum));
            postNumView.setText(String.valueOf(topicInfo.postCount));

            // Only the value 1 shows the tag. Any other value hides both views with INVISIBLE,
            // which keeps their space so the row layout does not shift.
            if (topicInfo.recommend == 1) {
                cornerTagView.setVisibility(View.VISIBLE);
                recommendView.setVisibility(View.VISIBLE);
                // The label is rotated 16 degrees and moved 2 dp to the right, converted to pixels
                // for the screen density. Both are set on every recommended bind, so recycled rows
                // end up in the same state.
                ViewHelper.setRotation(recommendView, 16);
                ViewHelper.setTranslationX(recommendView, ScreenUtil.dpToPx(itemView.getContext(),2));
            } else {
                cornerTagView.setVisibility(View.INVISIBLE);
                recommendView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // topicInfo is null until a TopicInfo has been bound, and until then clicks are ignored.
        if (topicInfo != null) {
            AppNavigator.openTopicDetail(itemView.getContext(), topicInfo.name);
        }
    }

}
