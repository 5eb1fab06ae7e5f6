/*
 * Spaces the items of a RecyclerView grid by column and, when built with a divider colour, paints
 * that colour behind each item. getItemOffsets reserves the margins from each item's adapter
 * position. onDraw runs before the items are drawn and fills a rectangle around each attached
 * child with the divider, so the colour shows through the gaps. The column is the position modulo
 * spanCount: first and last columns get edgeSpacing on their outer side, and inner sides get half
 * of spacing.
 */
package com.garvolio.infrastructure.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.log.LogHub;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;

    private int spacing;
    private int edgeSpacing;
    private int verticalSpacing;

    private Drawable divider;


    /**
     * Fixes the grid at three columns with no outer edge spacing, and creates the colour drawable
     * that onDraw paints.
     */
    public GridSpacingDecoration(int spacing, int verticalSpacing, int dividerColor) {
        this.edgeSpacing = 0;
        this.spacing = spacing;
        this.verticalSpacing = verticalSpacing;
        this.spanCount = 3;
        this.divider = new ColorDrawable(dividerColor);
    }


    /**
     * Leaves divider null, so decorations built this way only add offsets and draw nothing.
     */
    public GridSpacingDecoration(int edgeSpacing, int spacing, int verticalSpacing, int spanCount) {
        this.edgeSpacing = edgeSpacing;
        this.spacing = spacing;
        this.verticalSpacing = verticalSpacing;
        this.spanCount = spanCount;
    }


    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (divider != null) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Rect rect = new Rect();
                // Here the column comes from the child's index among the attached views, not from
                // its adapter position.
                int column = i % spanCount;
                View childView = parent.getChildAt(i);
                rect.left = childView.getLeft() - (column == 0 ? edgeSpacing : spacing / 2);
                rect.right = childView.getRight() + (column == spanCount - 1 ? edgeSpacing : spacing);
                if (column < spanCount) {
                    rect.top = childView.getTop();
                } else {
                    rect.top = childView.getTop() - verticalSpacing;
                }
                rect.bottom = childView.getBottom() + verticalSpacing;

                divider.setBounds(rect);
                divider.draw(c);
            }
        }
    }


    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        LogHub.disableTrees();

        int position = parent.getChildAdapterPosition(view);
        // Example with spanCount 3, edgeSpacing 10 and spacing 20: position 5 is column 2 and gets
        // left 10 and right 10, so neighbouring items sit 20 apart.
        int column = position % spanCount;

        rect.left = column == 0 ? edgeSpacing : spacing / 2;
        rect.right = column == spanCount - 1 ? edgeSpacing : spacing / 2;
        // Only items in the first row have their top forced to zero.
        if (position < spanCount) {
            rect.top = 0;
        }
        rect.bottom = verticalSpacing;
    }
}
