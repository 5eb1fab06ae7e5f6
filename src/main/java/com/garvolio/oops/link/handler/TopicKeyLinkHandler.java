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
        AppNavigator.openTopicDetail(context, URLDecoder.decode(intent.getStringExtra("topickey")));
    }
}
