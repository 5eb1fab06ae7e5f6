/*
 * Maps a "groupgoods" link to the group goods detail screen, using the "goodsId" extra as the item
 * id.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class GroupGoodsLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("groupgoods", "goodsId", new String[]{"goodsId"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String goodsId = intent.getStringExtra("goodsId");
        // Nothing opens for a blank id or one that parses to zero or less. For "57", the detail
        // for goods 57 opens.
        if (!StringUtils.isBlank(goodsId)) {
            int id = StringUtils.parseInt(goodsId);
            if (id > 0) {
                AppNavigator.openGroupGoodsDetail(context, id);
            }
        }
    }
}
