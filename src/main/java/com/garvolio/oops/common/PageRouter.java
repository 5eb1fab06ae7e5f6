package com.garvolio.oops.common;

import android.content.Context;

import com.garvolio.infrastructure.errors.CommonParams;

/**
 * Opens the VIP center, the web page where the user takes out a membership (its address on the
 * web server is an assumption: no other part of the app names it).
 */
public final class PageRouter {

    private PageRouter() {
    }

    public static void openVipCenter(Context context) {
        AppNavigator.openFansWeb(context,
                ServiceInfoManager.getServer().web_url + "user-vip?" + CommonParams.buildQueryString(),
                "会员中心");
    }
}
