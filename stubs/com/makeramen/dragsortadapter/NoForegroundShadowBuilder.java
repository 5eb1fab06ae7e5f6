/*
 * Stand-in for com.makeramen:dragsortadapter's NoForegroundShadowBuilder (not served here): the
 * drag shadow is the row itself, held at the point where it was touched (as DragSortShadowBuilder
 * draws it).
 */
package com.makeramen.dragsortadapter;

import android.graphics.Point;
import android.view.View;

public class NoForegroundShadowBuilder extends DragSortShadowBuilder {

    public NoForegroundShadowBuilder(View view, Point touchPoint) {
        super(view, touchPoint);
    }
}
