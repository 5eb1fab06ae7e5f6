package com.garvolio.oops.share.model;

/**
 * 分享面板的一项: type 为分享/操作类型, drawable 为图标资源, title 为名称.
 */
public class MenuItemObj {
    public int type;
    public int drawable;
    public String title;

    public MenuItemObj(int type, int drawable, String title) {
        this.type = type;
        this.drawable = drawable;
        this.title = title;
    }
}
