/*
 * A ScrollView subclass that stores a ScrollListener through setListener and passes touch events
 * unchanged to ScrollView's own handling.
 */
package com.garvolio.oops.postandnews.widget;

import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private ScrollListener scrollListener;


    public void setListener(ScrollListener l) {
        this.scrollListener = l;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    protected ObservableScrollView() {
        super(null);
    }
}
