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
        String stringExtra = intent.getStringExtra("groupId");
        if (!StringUtils.isBlank(stringExtra)) {
            int parseInt = StringUtils.parseInt(stringExtra);
            if (parseInt > 0) {
                AppNavigator.openGroup(context, parseInt);
            }
        }
    }
}
