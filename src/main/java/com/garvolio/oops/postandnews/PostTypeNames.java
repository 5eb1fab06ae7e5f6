/*
 * Maps a post type code to its display label, using one fixed label for each code from 0 to 8.
 */
package com.garvolio.oops.postandnews;

public final class PostTypeNames {

    public static String getTypeName(int pType) {
        String typeName;
        switch (pType) {
            case 0:
                typeName = "抓取资讯";
                break;
            case 1:
                typeName = "星闻";
                break;
            case 2:
                typeName = "话题";
                break;
            case 3:
                typeName = "活动";
                break;
            case 4:
                typeName = "行程";
                break;
            case 5:
                typeName = "投票";
                break;
            case 6:
                typeName = "音乐";
                break;
            case 7:
                typeName = "视频";
                break;
            case 8:
                typeName = "海报";
                break;
            // Any code outside 0 to 8, including negatives, falls back to the same label as case
            // 1. For example, pType 9 returns the label for code 1.
            default:
                typeName = "星闻";
        }

        return typeName;
    }
}
