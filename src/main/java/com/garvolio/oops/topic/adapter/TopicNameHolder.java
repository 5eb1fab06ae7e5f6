/*
 * Row that shows a String model as '#name#' and stores it in topicName, so TopicNavHolder's click
 * handling publishes and opens that name. Non-String models leave the row unchanged.
 */
package com.garvolio.oops.topic.adapter;

import android.view.View;
import android.widget.TextView;

import com.garvolio.oops.R;

public final class TopicNameHolder extends TopicNavHolder {

    private TextView nameView;

    public TopicNameHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.topic_name);
    }

    @Override
    public final void bindData(Object model, int position) {
        if (model instanceof String) {
            nameView.setText(new StringBuilder().append("#").append(model.toString()).append("#"));
            topicName = model.toString();
        }
    }
}
