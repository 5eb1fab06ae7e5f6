/*
 * Turns HTML content into styled text in which topic mentions and links become clickable. Linkify
 * first marks every match of the server-supplied topic pattern. Each link is then swapped for a
 * TopicClickableSpan when it matches the whole pattern, or for a LinkSpan otherwise.
 */
package com.garvolio.oops.topic;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.garvolio.oops.common.LinkSpan;
import com.garvolio.oops.common.ServiceInfoManager;

import java.util.regex.Pattern;

public final class TopicLinkifier {

    public static SpannableString linkify(Context context, String contentText) {
        SpannableString spannableString = new SpannableString(Html.fromHtml(contentText));
        Pattern pattern = Pattern.compile(ServiceInfoManager.getRegex().topic_pattern_first);
        // An empty scheme prefix makes each added URL exactly the matched text.
        Linkify.addLinks(spannableString, pattern, "");
        // Anchors that Html.fromHtml turned into URLSpans are collected too, so they become
        // LinkSpans unless they fully match the topic pattern.
        URLSpan[] urlSpans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = spannableString.getSpanStart(span);
            int end = spannableString.getSpanEnd(span);
            String url = span.getURL();
            // The original span is removed first, so each range carries only the replacement
            // clickable span.
            spannableString.removeSpan(span);
            // matches requires the entire URL to fit the pattern, not just part of it.
            if (url.matches(ServiceInfoManager.getRegex().topic_pattern_first)) {
                spannableString.setSpan(new TopicClickableSpan(context, span.getURL()), start, end, 0);
            } else {
                spannableString.setSpan(new LinkSpan(context, span.getURL()), start, end, 0);
            }
        }
        return spannableString;
    }

}
