/*
 * An ImageView subclass for user portraits; its inflation constructor and its measurement both
 * defer entirely to ImageView.
 */
package com.garvolio.oops.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 用户头像ImageView
 */
public class DMUserPortraitImageView extends ImageView {

    public DMUserPortraitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
