/*
 * Opens the link's full data URI in the in-app web page. getParams returns an empty LinkParams,
 * and open reads no named extras apart from the title.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class WebPageLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams();
    }

    @Override
    public final void open(Context context, Intent intent) {
        String uri = intent.getData().toString();
        String title = intent.getStringExtra("title");
        // A missing "title" extra is replaced with an empty string before the page opens.
        if (title == null) {
            title = "";
        }
        AppNavigator.openFansWeb(context, uri, title);
    }
}
