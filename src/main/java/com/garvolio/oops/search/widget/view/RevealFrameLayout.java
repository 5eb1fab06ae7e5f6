/*
 * A FrameLayout that masks children to a circle while a compat reveal runs. The reveal code sets
 * the target and centre, and the animator drives setRevealRadius, whose invalidate redraws the
 * layout each frame. drawChild then clips the target, or every child when clipOutlines is set, to
 * the circle of that radius at (centerX, centerY).
 */
package com.garvolio.oops.search.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garvolio.oops.search.widget.reveal.Revealable;

public class RevealFrameLayout extends FrameLayout implements Revealable {

    /**
     * In this class only reset writes centerX and centerY, setting both to 0, so the circle grows
     * from the layout's top-left corner in canvas pixels.
     */
    float radius, centerX, centerY;

    boolean clipOutlines;

    Path clipPath = new Path();

    View target;

    public RevealFrameLayout(Context context) {
        this(context, null);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public void setTarget(View target) {
        this.target = target;
    }

    @Override
    public final void reset() {
        centerX = 0;
        centerY = 0;
    }

    @Override
    public void setClipOutlines(boolean clipOutlines) {
        this.clipOutlines = clipOutlines;
    }

    public void setRevealRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getRevealRadius() {
        return radius;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean b;
        //only if clip outlines is enabled or if the child is the target we want to mask it.
        if (clipOutlines || child == target) {
            // Saving and then restoring to this count keeps the clip from affecting the next
            // child, and the path is reused so no path is allocated per draw. Example: with radius
            // 50, only the part of the target within 50 px of (0, 0) is drawn.
            final int save = canvas.save();

            clipPath.reset();
            clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);

            canvas.clipPath(clipPath);
            b = super.drawChild(canvas, child, drawingTime);

            canvas.restoreToCount(save);
        } else {
            b = super.drawChild(canvas, child, drawingTime);
        }

        return b;
    }
}
