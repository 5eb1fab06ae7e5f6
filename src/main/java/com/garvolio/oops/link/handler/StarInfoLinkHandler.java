/*
 * Opens the star search result for a "starinfo" link, using the positive id from the "starId"
 * extra and an empty name.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class StarInfoLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("starinfo", "starId", new String[]{"starId"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String starId = intent.getStringExtra("starId");
        // Blank ids and ids that parse to zero or less are ignored. "15" opens star 15 with an
        // empty name.
        if (!StringUtils.isBlank(starId)) {
            int id = StringUtils.parseInt(starId);
            if (id > 0) {
                AppNavigator.openStarSearchResult(context, id, "");
            }
        }
    }
}
