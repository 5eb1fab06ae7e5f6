/*
 * Draws a thin dark gray bar between neighboring RecyclerView items and reserves room for it.
 * getItemOffsets adds dividerSize after each item and onDraw paints into that gap, so both must
 * follow the same orientation and size for the bars to line up.
 */
package com.garvolio.infrastructure.ui.widget.popup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import static com.garvolio.infrastructure.ui.widget.popup.DisplayUtils.dpToPx;

/**
 * 列表项分割线
 *
 */
public final class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private int orientation = LinearLayoutManager.VERTICAL;
    private int dividerSize;
    private Paint dividerPaint;

    public ListDividerDecoration() {
        // Replaces the vertical field default with horizontal, so the bars are vertical strips
        // placed to the right of each item.
        this.orientation = LinearLayoutManager.HORIZONTAL;

        // One dp in pixels, e.g. 2 px at 320 dpi.
        this.dividerSize = dpToPx(1);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.DKGRAY);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount;
        int left;
        int right;
        int top;
        int bottom;

        if (orientation == LinearLayoutManager.VERTICAL) {
            left = parent.getPaddingLeft();
            right = parent.getMeasuredWidth() - parent.getPaddingRight();

            childCount = parent.getChildCount();
            // Stops one short of the last child so no bar follows the final visible item, though
            // getItemOffsets still reserves space after it.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The bar starts just past the child's bottom margin, inside the gap reserved by
                // getItemOffsets.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + dividerSize;
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        } else {
            top = parent.getPaddingTop();
            bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

            childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Same placement along the horizontal axis: a child ending at x=100 with
                // rightMargin 4 gets a bar from 104 to 104 plus dividerSize.
                left = child.getRight() + params.rightMargin;
                right = left + dividerSize;
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}
