/*
 * Opens the group join flow for a "join" link. The "code" extra is passed through
 * CommonUtils.convertIdPair and must yield two positive ids joined by "G". The first of these is
 * the group id. The raw code is stored as AppRuntime.defaultTag and handed to the join screen.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class JoinGroupLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("join", "code", new String[]{"code"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String code = intent.getStringExtra("code");
        if (!StringUtils.isBlank(code)) {
            // The converted code holds two ids separated by "G"
            String[] split = CommonUtils.convertIdPair(code).split("G");
            // split drops trailing empty parts, so "12G" gives one part and is rejected, while
            // "12G34" gives group 12 and second id 34.
            if (split.length == 2) {
                int groupId = StringUtils.parseInt(split[0]);
                int secondId = StringUtils.parseInt(split[1]);
                // The second id is only checked here and is never passed on.
                if (groupId > 0 && secondId > 0) {
                    AppRuntime.defaultTag = code;
                    AppNavigator.openGroupJoin(context, groupId, code);
                }
            }
        }
    }
}
