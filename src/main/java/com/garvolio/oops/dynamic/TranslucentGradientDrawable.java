/*
 * Top-to-bottom gradient drawable built from the given colours as a rectangle with a linear
 * gradient and no corner rounding. translucent() lowers its alpha and returns the same instance
 * for chaining.
 */
package com.garvolio.oops.dynamic;

import android.graphics.drawable.GradientDrawable;

public final class TranslucentGradientDrawable extends GradientDrawable {

    public TranslucentGradientDrawable(int[] clrs) {
        super(Orientation.TOP_BOTTOM, clrs);
        try {
            // 0 is GradientDrawable.RECTANGLE here, and in the next call it is LINEAR_GRADIENT.
            this.setShape(0);
            this.setGradientType(0);
            this.setCornerRadius(0.0F);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final TranslucentGradientDrawable translucent() {
        // 230 out of 255 leaves about 90% opacity.
        this.setAlpha(230);
        return this;
    }
}
