/*
 * ScrollView that ignores touch, so the user cannot drag it, and overrides computeScroll with
 * nothing, so scroller-driven animations never advance its position.
 */
package com.garvolio.oops.poster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NotScrollView extends ScrollView{
    public NotScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public NotScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void computeScroll() {

    }
}
