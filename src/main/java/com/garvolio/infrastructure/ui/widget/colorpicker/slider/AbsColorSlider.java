/*
 * A horizontal slider whose subclasses decide what the handle position means: positionOf maps a
 * colour to 0..1, barColors gives the gradient ends, and onPositionChanged pushes a dragged
 * position to the ColorPickerView. The bar only follows the picker after setColorPicker, which
 * registers a redraw on each colour change. Drawing and touch handling share one geometry, inset
 * by half the view's height at each side.
 */
package com.garvolio.infrastructure.ui.widget.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garvolio.infrastructure.ui.widget.colorpicker.ColorPickerView;
import com.garvolio.infrastructure.ui.widget.colorpicker.OnColorChangedListener;

/**
 * Horizontal bar with a handle at a position in 0..1; dragging moves the handle and hands the
 * new position to the attached picker.
 */
public abstract class AbsColorSlider extends View {

    protected ColorPickerView colorPicker;
    /**
     * Starts at the right end until setColor or a touch moves it.
     */
    protected float position = 1f;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AbsColorSlider(Context context) {
        super(context);
        init();
    }

    public AbsColorSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setShadowLayer(3f, 0, 1f, 0x66000000);
    }

    public void setColorPicker(ColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
        // Redraw the bar whenever the picked colour changes, since its gradient shows that colour.
        colorPicker.addOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                invalidate();
            }
        });
    }

    /**
     * Moves the handle to where the given colour puts it.
     */
    public void setColor(int color) {
        position = positionOf(color);
        invalidate();
    }

    protected abstract float positionOf(int color);

    /**
     * Start and end colours of the bar's gradient.
     */
    protected abstract int[] barColors();

    protected abstract void onPositionChanged(float position);

    @Override
    protected void onDraw(Canvas canvas) {
        // The half-height inset lets the handle at 0 or 1 sit fully inside the view. The bar
        // itself is half the height, centred vertically.
        float handleRadius = getHeight() / 2f;
        float left = handleRadius;
        float right = getWidth() - handleRadius;
        float top = getHeight() / 4f;
        float bottom = getHeight() * 3 / 4f;
        int[] colors = barColors();
        // The gradient is rebuilt on each draw because barColors may depend on the picker's
        // current colour.
        barPaint.setShader(new LinearGradient(left, 0, right, 0, colors[0], colors[1], Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, bottom, barPaint);
        canvas.drawCircle(left + (right - left) * position, getHeight() / 2f, handleRadius * 0.8f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float handleRadius = getHeight() / 2f;
                float span = getWidth() - handleRadius * 2;
                // Maps touch x onto the span onDraw uses and clamps it. Width 200 and height 40
                // give a span of 160, so x = 100 yields (100 − 20) / 160 = 0.5, and touches past
                // either end pin to 0 or 1. A view no wider than it is tall has no span and gives
                // 0.
                position = span <= 0 ? 0 : Math.max(0f, Math.min(1f, (event.getX() - handleRadius) / span));
                invalidate();
                onPositionChanged(position);
                // Consuming the down event keeps later move and up events coming here. Other
                // actions fall through to the default handling.
                return true;
        }
        return super.onTouchEvent(event);
    }
}
