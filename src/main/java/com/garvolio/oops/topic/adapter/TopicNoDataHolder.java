/*
 * Shows a message row when there are no topics, putting the model's toString text into
 * R.id.tv_topic_no_data.
 */
package com.garvolio.oops.topic.adapter;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;

/**
 *
 *  无话题的holder
 *
 */
public final class TopicNoDataHolder extends BaseViewHolder{

    TextView emptyView;

    public TopicNoDataHolder(View view) {
        super(view);
        emptyView = (TextView) view.findViewById(R.id.tv_topic_no_data);
    }

    @Override
    public final void bindData(Object model, int position) {
        // Unlike the other holders there is no type check, so whatever model is passed is
        // displayed through its toString.
        emptyView.setText(model.toString());
    }

}
