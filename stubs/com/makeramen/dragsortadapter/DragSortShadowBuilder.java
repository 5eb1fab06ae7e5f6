// Stand-in for com.makeramen:dragsortadapter (DragSortShadowBuilder), which no Maven registry
// serves: the drag shadow of an item, held at the point where it was touched.
package com.makeramen.dragsortadapter;

import android.graphics.Point;
import android.view.View;

public class DragSortShadowBuilder extends View.DragShadowBuilder {

    private final Point touchPoint;

    public DragSortShadowBuilder(View view, Point touchPoint) {
        super(view);
        this.touchPoint = touchPoint;
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
        shadowTouchPoint.set(touchPoint.x, touchPoint.y);
    }
}
