/*
 * Opens a group's page from a "group" link whose "groupId" extra carries the group id.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class GroupLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("group", "groupId", new String[]{"groupId"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String groupId = intent.getStringExtra("groupId");
        // Only non-blank ids that parse to a positive number are followed. "0" or a negative value
        // is silently dropped.
        if (!StringUtils.isBlank(groupId)) {
            int id = StringUtils.parseInt(groupId);
            if (id > 0) {
                AppNavigator.openGroup(context, id);
            }
        }
    }
}
