/*
 * Opens a fund raising detail page for a "support" link, taking the raise id from the "raiseId"
 * extra.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class SupportLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("support", "raiseId", new String[]{"raiseId"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String raiseId = intent.getStringExtra("raiseId");
        // Only non-blank ids that parse to a positive number open the page. "0" is ignored.
        if (!StringUtils.isBlank(raiseId)) {
            int id = StringUtils.parseInt(raiseId);
            if (id > 0) {
                AppNavigator.openRaiseFundDetail(context, id);
            }
        }
    }
}
