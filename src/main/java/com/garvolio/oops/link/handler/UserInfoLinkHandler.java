/*
 * Opens a user's page for a "userinfo" link, taking the user id from the "userId" extra.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class UserInfoLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("userinfo", "userId", new String[]{"userId"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String userId = intent.getStringExtra("userId");
        // Blank ids and ids that parse to zero or less are ignored. For "42", the page for user 42
        // opens.
        if (!StringUtils.isBlank(userId)) {
            int id = StringUtils.parseInt(userId);
            if (id > 0) {
                AppNavigator.openMineStudio(context, id);
            }
        }
    }
}
