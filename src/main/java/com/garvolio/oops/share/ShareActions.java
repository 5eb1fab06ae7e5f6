/*
 * Holds plain data holders for a share entry and for a group of entries with a flag for more
 * entries. It also provides a lookup that turns an integer action code into a display label.
 */
package com.garvolio.oops.share;

import java.util.ArrayList;

/**
 * 分享动作
 *
 */
public final class ShareActions {

    /**
     * 封装的 ShareItem 分享列表
     */
    public static final class ShareItemGroup {

        /**
         * 是否有更多项目
         */
        public boolean hasMore = false;

        /**
         * 项目列表
         */
        public ArrayList<ShareItem> items;


    }

    /**
     * 分享列表项
     */
    public static final class ShareItem {

        /**
         * 分享项Key
         */
        public String key;


        /**
         * 分享项标签
         */
        public String label;

        /**
         * 分享项图标
         */
        public String iconUrl;

        /**
         * 分享项URL
         */
        public String url;

        /**
         * 分享项标题
         */
        public String title;


    }


    /**
     * Codes 9, 1, 2 and 8 give Chinese labels for share, authorize, get friends and authorized
     * login. Codes 6, 5 and 7 return their constant-style English names. Any other code, including
     * 3 and 4, returns the Chinese word for unknown.
     */
    public static String getActionName(int action) {
        switch (action) {
            case 9:
                return "分享";

            case 1:
                return "授权";

            case 2:
                return "获取好友";

            case 6:
                return "ACTION_FOLLOWING_USER";

            case 5:
                return "ACTION_SENDING_DIRECT_MESSAGE";

            case 7:
                return "ACTION_TIMELINE";

            case 8:
                return "授权登录";


            default:
                return "未知";
        }
    }
}
