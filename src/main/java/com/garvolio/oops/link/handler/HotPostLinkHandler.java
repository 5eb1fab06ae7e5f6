/*
 * Handles the "hotpost" link by adding the hot post fragment to the current screen. No extras are
 * read.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class HotPostLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("hotpost", "hotpost", new String[]{"hotpost"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        // The cast requires the link to be opened from a BaseActivity, otherwise
        // ClassCastException is thrown.
        AppNavigator.addHotPostFragment((BaseActivity) context);
    }
}
