/*
 * A LinearLayout version of the reveal parent, with the same fields and clipping as the frame
 * layout. setRevealRadius stores the animated radius and invalidates. drawChild clips the target,
 * or every child when clipOutlines is true, to a circle around (centerX, centerY), which reset
 * sets to (0, 0).
 */
package com.garvolio.oops.search.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garvolio.oops.search.widget.reveal.Revealable;

public class RevealLinearLayout extends LinearLayout implements Revealable {

    float radius, centerX, centerY;

    Path clipPath = new Path();

    View target;

    boolean clipOutlines;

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
            // When radius is 0 the clip is empty and the target draws nothing; restoreToCount
            // undoes the clip before the next child is drawn.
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

    protected RevealLinearLayout() {
        super(null);
    }

    public RevealLinearLayout(Context context) {
        super(context);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
