/*
 * Turns an "act" link into an activity detail screen, reading the numeric id from the "actId"
 * extra that getParams lists.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class ActLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("act", "actId", new String[]{"actId"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String actId = intent.getStringExtra("actId");
        // Blank ids are ignored, and only ids that parse to a positive number are opened, so "0"
        // or "-3" does nothing.
        if (!StringUtils.isBlank(actId)) {
            int id = StringUtils.parseInt(actId);
            if (id > 0) {
                AppNavigator.openActivityDetail(context, id);
            }
        }
    }
}
