/*
 * Opens a post's detail page from a "post" link, which needs both a "postId" and a "gid" extra
 * naming the post and its group.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class PostLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("post", "postId", new String[]{"postId", "gid"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String postId = intent.getStringExtra("postId");
        String gid = intent.getStringExtra("gid");
        // Both extras must be present and parse to positive numbers. The call takes the group id
        // before the post id, so "postId=9&gid=4" opens post 9 in group 4.
        if (!StringUtils.isBlank(postId) && !StringUtils.isBlank(gid)) {
            int pid = StringUtils.parseInt(postId);
            int groupId = StringUtils.parseInt(gid);
            if (pid > 0 && groupId > 0) {
                AppNavigator.openPostDetail(context, groupId, pid, 0);
            }
        }
    }
}
