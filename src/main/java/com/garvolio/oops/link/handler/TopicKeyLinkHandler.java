/*
 * Opens a topic's detail page for a "topickey" link, passing the URL-decoded "topickey" extra as
 * the topic key.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

import java.net.URLDecoder;

public final class TopicKeyLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("topickey", "topickey", new String[]{"topickey"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String topicKey = intent.getStringExtra("topickey");
        // When decode throws on a bad escape, the empty catch keeps the raw key. Unlike the search
        // handlers, no blank check is made before the topic opens.
        try {
            topicKey = URLDecoder.decode(topicKey);
        } catch (IllegalArgumentException e) {
        }
        AppNavigator.openTopicDetail(context, topicKey);
    }
}
