/*
 * Shows a topic name as '#name#' with only the name part tinted. It stores the name in topicName
 * so the click handling inherited from TopicNavHolder can publish and open it. Only String models
 * are bound.
 */
package com.garvolio.oops.topic.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.garvolio.oops.R;

public final class TopicHighlightHolder extends TopicNavHolder implements View.OnClickListener  {

    private TextView nameView;

    public TopicHighlightHolder(View view) {
        super(view);
        nameView = (TextView) view.findViewById(R.id.topic_name);
    }

    @Override
    public final void bindData(Object model, int position) {
        if (model instanceof String) {

            SpannableStringBuilder sb = new SpannableStringBuilder("#" + model.toString() + "#");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.sixteen_transparent_red_color));
            // The span runs from index 1 to length-1, which is exactly the name without the two
            // '#' marks; for "cat", "#cat#" has length 5, so the span covers indices 1 to 4.
            sb.setSpan(colorSpan, 1, sb.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameView.setText(sb);
            topicName = model.toString();
        }
    }

}
