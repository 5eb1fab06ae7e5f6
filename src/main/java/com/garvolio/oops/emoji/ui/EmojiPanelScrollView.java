/*
 * A ScrollView that stops intercepting touch events while its attached EmojiGridView reports a GIF
 * showing, so the grid keeps the gesture. With no grid attached, it intercepts like a plain
 * ScrollView.
 */
package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class EmojiPanelScrollView extends ScrollView {

    private EmojiGridView gridView;

    public EmojiPanelScrollView(Context context) {
        super(context);
    }

    public EmojiPanelScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiGridView(EmojiGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = gridView != null && gridView.isGifShowing()
                ? false
                : super.onInterceptTouchEvent(ev);
        return result;
    }
}
