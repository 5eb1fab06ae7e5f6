package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

import java.net.URLDecoder;

public final class StarSearchLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("searchstar", "starId", new String[]{"starId", "name"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String stringExtra = intent.getStringExtra("starId");
        String stringExtra2 = intent.getStringExtra("name");
        if (!StringUtils.isBlank(stringExtra) && !StringUtils.isBlank(stringExtra2)) {
            int parseInt = StringUtils.parseInt(stringExtra);
            try {
                stringExtra2 = URLDecoder.decode(stringExtra2);
            } catch (IllegalArgumentException e) {
                // keep the name as given when it is not valid percent-encoding
            }
            if (parseInt > 0 && !StringUtils.isBlank(stringExtra2)) {
                AppNavigator.openStarSearchResult(context, parseInt, stringExtra2);
            }
        }
    }
}
