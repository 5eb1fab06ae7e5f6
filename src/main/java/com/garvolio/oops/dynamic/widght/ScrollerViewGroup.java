/*
 * A LinearLayout that, on each computeScroll, scrolls its content vertically to the Scroller's
 * current Y. It keeps requesting redraws until the scroll ends.
 */
package com.garvolio.oops.dynamic.widght;

import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollerViewGroup extends LinearLayout {

    public void setScrollDistance(int scrollDistance) {
        this.scrollDistance = scrollDistance;
    }

    private int scrollDistance;
    private Scroller scroller;

    /**
     * The framework calls this while drawing. postInvalidate schedules another frame, so the step
     * repeats while computeScrollOffset returns true.
     */
    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            this.scrollTo(0, this.scroller.getCurrY());
            postInvalidate();
        }
    }

    protected ScrollerViewGroup() {
        super(null);
    }

}
