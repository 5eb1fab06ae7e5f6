/*
 * Handles the link named "actindex". It reads no extras and adds the welfare fragment to the
 * current screen.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class ActIndexLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("actindex", "actindex", new String[]{"actindex"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        AppNavigator.addWelfareFragment((BaseActivity) context);
    }
}
