/*
 * Clickable span that opens topic detail for the text it wraps. It draws that text in fans_15 with
 * no underline. TopicLinkifier creates it with the matched text as topicUrl.
 */
package com.garvolio.oops.topic;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;

public final class TopicClickableSpan extends ClickableSpan {

    private Context context;
    private String topicUrl;

    public TopicClickableSpan(Context context, String topicUrl) {
        this.context = context;
        this.topicUrl = topicUrl;
    }

    @Override
    public void onClick(View widget) {
        if (topicUrl != null) {
            // Drops the first and last characters, so "XabcX" gives "abc". A one-character value
            // gives a null topic, and a two-character value gives an empty string.
            String topic = topicUrl.length() > 1 ? topicUrl.substring(1, topicUrl.length() - 1) : null;
            AppNavigator.openTopicDetail(context, topic);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(R.color.fans_15));
        ds.setUnderlineText(false);
    }
}
