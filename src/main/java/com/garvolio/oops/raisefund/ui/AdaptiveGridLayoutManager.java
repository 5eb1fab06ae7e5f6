/*
 * Grid layout manager that reports a height covering all of its rows and uses the measured height
 * of item 0 as the height of every row. Lists with more than one item are sized by this rule, and
 * all other cases fall back to GridLayoutManager's own measuring.
 */
package com.garvolio.oops.raisefund.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AdaptiveGridLayoutManager extends GridLayoutManager {
    public AdaptiveGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    // Makes the grid as tall as all its rows, taking the row height from the first child
    @Override
    public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // When C() is 0 or 1, the default measurement is kept.
        if (getItemCount() <= 1) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        } else {
            // Item 0 is fetched and bound from the recycler only to learn a row height. Rows with
            // taller items than the first are still given the first item's height.
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                measureChild(view, widthSpec, heightSpec);
                // The width is taken from the size in widthSpec whatever its mode, so an
                // unspecified spec gives whatever size it carries.
                int measureWidth = View.MeasureSpec.getSize(widthSpec);
                int measureHeight = view.getMeasuredHeight();
                // The row count is rounded up: 7 items with 3 spans gives 7/3 = 2 rows plus one
                // for the remainder of 1, so 3 rows and a height of 3 × the first item's height.
                int lineCount = getItemCount() / getSpanCount();
                if (getItemCount() % getSpanCount() > 0) {
                    lineCount++;
                }
                measureHeight = lineCount * measureHeight;
                // The height is set directly, so the limit in heightSpec is not applied.
                setMeasuredDimension(measureWidth, measureHeight);
            } else {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            }

        }
    }
}
