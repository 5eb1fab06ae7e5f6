package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class PostLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("post", "postId", new String[]{"postId", "gid"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String stringExtra = intent.getStringExtra("postId");
        String stringExtra2 = intent.getStringExtra("gid");
        if (!StringUtils.isBlank(stringExtra) && !StringUtils.isBlank(stringExtra2)) {
            int parseInt = StringUtils.parseInt(stringExtra);
            int parseInt2 = StringUtils.parseInt(stringExtra2);
            if (parseInt > 0 && parseInt2 > 0) {
                AppNavigator.openPostDetail(context, parseInt2, parseInt, 0);
            }
        }
    }
}
