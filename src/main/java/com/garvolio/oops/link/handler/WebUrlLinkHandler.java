/*
 * Opens the web address wrapped in the link's data URI in the in-app web page, passing along the
 * "title" extra.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class WebUrlLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams();
    }

    @Override
    public final void open(Context context, Intent intent) {
        String uri = intent.getData().toString();
        // Strip the app scheme prefix to get the wrapped web address
        if (uri != null && uri.startsWith("oops://web=")) {
            uri = uri.substring("oops://web=".length());
        }
        // Unlike the page handler, a missing title is passed on as null.
        AppNavigator.openFansWeb(context, uri, intent.getStringExtra("title"));
    }
}
