/*
 * Holds, in plain fields, the ids and text settings of one poster text element. Unlike the other
 * model classes, it has no Parcel support.
 */
package com.garvolio.oops.poster.model;

import com.garvolio.oops.account.AccountManager;

public class TextToImage {
    // 海报用户id
    public int uid;
    // 海报id
    public int pid;
    // 模板id
    public int lid;
    // 元素 id
    public int eid;
    public String color;
    public String bcolor;
    public float alpha;
    public int font;
    public int size;
    public String words;
    public int style;
    public int space;
    public float dwidth;
    public float dheight;

    /**
     * Sets only uid, taken from the current account's getUid. Every other field keeps its Java
     * default (0, 0.0f or null) until the caller fills it in, for example pid, lid and eid to
     * point at the element.
     */
    public static TextToImage createDeaultInstance() {
        final TextToImage instance = new TextToImage();
        instance.uid = AccountManager.getInstance().getUid();
        return instance;
    }

    @Override
    public String toString() {
        return "TextToImage{" +
                "uid=" + uid +
                ", pid=" + pid +
                ", lid=" + lid +
                ", eid=" + eid +
                ", color='" + color + '\'' +
                ", bcolor='" + bcolor + '\'' +
                ", alpha=" + alpha +
                ", font=" + font +
                ", size=" + size +
                ", words='" + words + '\'' +
                ", style=" + style +
                ", space=" + space +
                ", dwidth=" + dwidth +
                ", dheight=" + dheight +
                '}';
    }
}
