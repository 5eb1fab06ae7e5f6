/*
 * Handles the "room" link by opening the live screen. The "roomId" extra named in getParams is not
 * read, so every room link lands on the same screen.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class RoomLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("room", "roomId", new String[]{"roomId"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        AppNavigator.openLive(context);
    }
}
