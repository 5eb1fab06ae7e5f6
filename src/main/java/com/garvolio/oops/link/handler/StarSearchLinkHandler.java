/*
 * Opens star search results for a "searchstar" link that carries both a star id and a URL-encoded
 * display name.
 */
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
        String starId = intent.getStringExtra("starId");
        String name = intent.getStringExtra("name");
        // Both extras must be non-blank before anything is parsed.
        if (!StringUtils.isBlank(starId) && !StringUtils.isBlank(name)) {
            int id = StringUtils.parseInt(starId);
            // The id is parsed before decoding. The name is decoded with the same fallback as
            // keyword search, so "a+b" becomes "a b" and a bad escape keeps the raw name.
            try {
                name = URLDecoder.decode(name);
            } catch (IllegalArgumentException e) {
                // keep the name as given when it is not valid percent-encoding
            }
            // These checks run after decoding, so a name that becomes blank once decoded is
            // rejected as well.
            if (id > 0 && !StringUtils.isBlank(name)) {
                AppNavigator.openStarSearchResult(context, id, name);
            }
        }
    }
}
