/*
 * A LinearLayout subclass that keeps one image click listener set through setOnImageClickListener;
 * the listener interface declares no methods, and its one constructor is protected and hands a
 * null Context to the parent.
 */
package com.garvolio.oops.postandnews.widget;

import android.widget.LinearLayout;

/**
 * 帖子详情图片集容器
 */
public class PostDetailPhotoLayout extends LinearLayout {

    private OnImageClickListener imageClickListener;

    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public interface OnImageClickListener{

    }

    protected PostDetailPhotoLayout() {
        super(null);
    }

}
