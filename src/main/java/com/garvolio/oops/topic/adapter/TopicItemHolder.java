/*
 * Topic list row bound from a TopicInfo: it shows the image, '#name#', the read count and the post
 * count, and opens topic detail by name when the row layout is tapped. The bound TopicInfo is kept
 * in topicInfo. The click handler is registered once in the constructor, so it always navigates
 * for the most recently bound item.
 */
package com.garvolio.oops.topic.adapter;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.topic.pojo.TopicInfo;
import com.facebook.drawee.view.SimpleDraweeView;

public final class TopicItemHolder extends BaseViewHolder implements View.OnClickListener{

    SimpleDraweeView image;
    TextView nameView;
    TextView readNumView;
    private final TextView postNumView;
    TopicInfo topicInfo;
    View layout;

    public TopicItemHolder(View itemView) {
        super(itemView);
        this.image = (SimpleDraweeView) itemView.findViewById(R.id.img_topic_detail);
        this.nameView = (TextView) itemView.findViewById(R.id.topic_name);
        this.readNumView = (TextView) itemView.findViewById(R.id.topic_read_num);
        this.postNumView = (TextView) itemView.findViewById(R.id.topic_post_num);
        this.layout = itemView.findViewById(R.id.common_topic_layout);
        // Clicks are caught on the inner common_topic_layout rather than on the whole item view,
        // through a DelegatingClickListener that forwards to this holder's onClick.
        this.layout.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindData(Object model, int position) {
        // A non-TopicInfo model leaves both the views and topicInfo from the previous bind
        // untouched.
        if (model instanceof TopicInfo) {
            topicInfo = (TopicInfo) model;
            nameView.setText(new StringBuilder().append("#").append(topicInfo.name).append("#"));
            ImageLoader.displayFileAuto(image, topicInfo.pic);
            readNumView.setText(String.valueOf(topicInfo.readNum));
            postNumView.setText(String.valueOf(topicInfo.postCount));
        }
    }

    @Override
    public final void onClick(View v) {
        // Before the first bind with a TopicInfo, topicInfo is null and the click is ignored.
        if (topicInfo != null) {
            AppNavigator.openTopicDetail(itemView.getContext(), topicInfo.name);
        }
    }
}
