package com.garvolio.oops.share.model;

/**
 * 分享面板下排的操作组合 (ShareDialog 的 actionTypes): 6 复制链接, 7 删除, 12 编辑, 13 刷新.
 */
public final class MenuType {

    /** 粉团/明星: 复制链接 */
    public static final int[] ACTION_GROUP = {6};

    /** 我的海报: 编辑, 删除 */
    public static final int[] ACTION_POSTER = {12, 7};

    /** 展出的海报: 刷新 */
    public static final int[] ACTION_EXHIBIT_POSTER = {13};

    private MenuType() {
    }
}
