/*
 * Handles the "poster" link by opening the exhibit posters screen. The "posterId" extra listed in
 * getParams is not read by open.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class PosterLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("poster", "posterId", new String[]{"posterId"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        AppNavigator.openExhibitPosters(context);
    }
}
