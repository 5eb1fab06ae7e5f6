/*
 * Draws a centred row of dots, one per page, with the selected dot fully opaque white and the rest
 * half-transparent white. initIndicator sets the count and selection and asks for a new measure,
 * while setCurrentSelectedItem only redraws.
 */
package com.evrorel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots for a pager: one dot per page, the current one drawn opaque.
 */
public class CircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selected;
    private final float radius;
    private final float gap;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are rounded to whole pixels: at density 2 the radius is 6 px and the gap 12 px.
        radius = ViewUtils.dpToPx(context, 3);
        gap = ViewUtils.dpToPx(context, 6);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Shows count dots with the one at position selected.
     */
    public void initIndicator(int count, int position) {
        this.count = count;
        this.selected = position;
        requestLayout();
        invalidate();
    }

    public void setCurrentSelectedItem(int position) {
        // Out-of-range positions and the one already selected are ignored, so nothing is redrawn
        // for them.
        if (position >= 0 && position < count && position != selected) {
            selected = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 4 dots at density 2 the content is 4*12 + 3*12 = 84 px wide; max keeps zero dots at
        // width 0 instead of minus one gap.
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = count * radius * 2 + Math.max(0, count - 1) * gap;
        // Starts at the first dot's centre so the row sits in the middle of whatever width the
        // parent gives.
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
