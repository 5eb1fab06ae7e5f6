/*
 * Fills the header of a topic detail list from a TopicInfo: cover image, name wrapped in '#', read
 * count, post count, an optional host nickname and an expandable description. Views are looked up
 * once in the constructor. bindData stores the bound TopicInfo in the public topicInfo field. When
 * the model carries no name, it falls back to the name given through setName. That fallback only
 * works if setName runs before bindData; with neither set, StringBuilder appends the literal text
 * null, giving #null#.
 */
package com.garvolio.oops.topic.adapter;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.topic.pojo.TopicInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.square.android.expandabletextview.ExpandableTextView;

public final class TopicDetailHeaderHolder extends BaseViewHolder {

    SimpleDraweeView image;
    TextView nameView;
    TextView readNumView;
    TextView hostNameView;
    private final TextView postNumView;
    ExpandableTextView descView;
    /**
     * Last bound topic, readable from outside the holder.
     */
    public TopicInfo topicInfo;
    public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Fallback topic name, used only when the bound TopicInfo has a null name.
	 */
	private String name;
	View introView;
	View dividerView;

    public TopicDetailHeaderHolder(View view) {
        super(view);
        this.image = (SimpleDraweeView) view.findViewById(R.id.img_topic_detail_head);
        this.nameView = (TextView) view.findViewById(R.id.topic_detail_name);
        this.readNumView = (TextView) view.findViewById(R.id.topic_detail_read_num);
        this.hostNameView = (TextView) view.findViewById(R.id.topic_host_name);
        this.postNumView = (TextView) view.findViewById(R.id.topic_post_num);
        this.descView = (ExpandableTextView) view.findViewById(R.id.expandable_tv_topic_attention);
        introView = view.findViewById(R.id.topic_deail_intro);
        dividerView = view.findViewById(R.id.topic_detail_divider);
    }

    @Override
    public final void bindData(Object model, int position) {
        if (model instanceof TopicInfo && model != null) {
            topicInfo = (TopicInfo) model;
            ImageLoader.displayFileAuto(image, topicInfo.pic);
            if(topicInfo.name == null){
            	nameView.setText(new StringBuilder().append("#").append(name).append("#"));
            }else{
            	nameView.setText(new StringBuilder().append("#").append(topicInfo.name).append("#"));
            }
            readNumView.setText(String.valueOf(topicInfo.readNum));
            postNumView.setText(String.valueOf(topicInfo.postCount));
            // The host row is only ever switched to visible here; with no host or a blank
            // nickname, its visibility stays as the layout or a previous bind left it.
            if (topicInfo.host != null && StringUtils.isNotBlank(topicInfo.host.hostNick)) {
                hostNameView.setVisibility(View.VISIBLE);
                hostNameView.setText("主持人：" + topicInfo.host.hostNick);
            }
            // A blank description hides both the intro block and its divider, while a non-blank
            // one only sets the text and does not switch them back to visible.
            if (StringUtils.isNotBlank(topicInfo.desc)) {
                descView.setText(topicInfo.desc);
            } else {
                introView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
        }
    }
}
