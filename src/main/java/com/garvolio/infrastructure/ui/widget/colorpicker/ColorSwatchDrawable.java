/*
 * Draws a filled circle in the chosen colour with a 2-pixel rim on top, centred in the drawable's
 * bounds. setColor, setAlpha and setColorFilter change only the fill paint and then ask for a
 * redraw.
 */
package com.garvolio.infrastructure.ui.widget.colorpicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A round colour swatch with a thin grey rim, for showing the chosen colour.
 */
public class ColorSwatchDrawable extends Drawable {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSwatchDrawable(int color) {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(2f);
        rimPaint.setColor(0xFF9E9E9E);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The stroke is centred on the circle's edge, so taking the whole stroke width off half
        // the shorter side keeps the rim inside the bounds. For example, bounds of 40×30 give a
        // radius of 15 − 2 = 13.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - rimPaint.getStrokeWidth();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, fillPaint);
        // The rim is drawn after the fill so it sits on top of the fill's edge.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, rimPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
