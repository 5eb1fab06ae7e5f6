/*
 * Opens the group photo browser for an "albums" link, which needs both an "albumId" and a "group"
 * extra.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class AlbumLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("albums", "albumId", new String[]{"albumId", "group"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String albumId = intent.getStringExtra("albumId");
        String group = intent.getStringExtra("group");
        // Both extras must be non-blank. The album id is passed on as text, and only the group is
        // parsed.
        if (!StringUtils.isBlank(albumId) && !StringUtils.isBlank(group)) {
            int gid = StringUtils.parseInt(group);
            // Unlike most handlers here, group 0 is accepted, and only negative results are
            // dropped.
            if (gid >= 0) {
                AppNavigator.openGroupPhotoBrowser(context, gid, albumId);
            }
        }
    }
}
