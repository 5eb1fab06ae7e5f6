package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class AlbumLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("albums", "albumId", new String[]{"albumId", "group"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String stringExtra = intent.getStringExtra("albumId");
        String stringExtra2 = intent.getStringExtra("group");
        if (!StringUtils.isBlank(stringExtra) && !StringUtils.isBlank(stringExtra2)) {
            int parseInt = StringUtils.parseInt(stringExtra2);
            if (parseInt >= 0) {
                AppNavigator.openGroupPhotoBrowser(context, parseInt, stringExtra);
            }
        }
    }
}
