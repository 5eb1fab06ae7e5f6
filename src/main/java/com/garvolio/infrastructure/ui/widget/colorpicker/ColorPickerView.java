/*
 * Stores the selected colour as HSV plus alpha and shows it as a wheel. Touches set hue from the
 * angle around the centre and saturation from the distance divided by the wheel radius, while
 * setLightness and setAlphaValue set the other two components. Drawing hands the wheel itself to a
 * ColorRenderer, passing value and alpha, then strokes a marker circle at the polar position of
 * hue and saturation. Every change through touch or those two setters builds an ARGB int and sends
 * it to each registered listener; setInitialColor changes the state without notifying.
 */
package com.garvolio.infrastructure.ui.widget.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garvolio.infrastructure.ui.widget.colorpicker.renderer.ColorRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour wheel: touching picks hue (angle) and saturation (distance from the centre); value and
 * alpha come from the attached lightness and alpha sliders.
 */
public class ColorPickerView extends View {

    /**
     * Its single shape picks the default renderer.
     */
    public enum ColorShape {
        CIRCLE
    }

    private final List<OnColorChangedListener> listeners = new ArrayList<OnColorChangedListener>();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorRenderer renderer = RendererFactory.create(ColorShape.CIRCLE);
    /**
     * Passed to the renderer, and sets the marker size as the wheel radius divided by it; 10 by
     * default.
     */
    private int density = 10;
    private float hue;
    private float saturation;
    /**
     * Value and alpha start at 1, so until set the selected colour is fully bright and opaque.
     */
    private float value = 1f;
    private float alpha = 1f;

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3f);
        markerPaint.setColor(Color.WHITE);
    }

    public void setInitialColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        // Alpha is stored as 0..1: an alpha of 128 becomes about 0.502.
        alpha = Color.alpha(color) / 255f;
        invalidate();
    }

    public void setRenderer(ColorRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = density;
        invalidate();
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        listeners.add(listener);
    }

    public int getSelectedColor() {
        // Example: alpha 0.5 rounds to 128, and hue 0, saturation 1, value 1 give pure red at half
        // opacity.
        return Color.HSVToColor(Math.round(alpha * 255), new float[]{hue, saturation, value});
    }

    /**
     * value in 0..1, from the lightness slider.
     */
    public void setLightness(float value) {
        this.value = value;
        invalidate();
        notifyColorChanged();
    }

    public float getLightness() {
        return value;
    }

    /**
     * alpha in 0..1, from the alpha slider.
     */
    public void setAlphaValue(float alpha) {
        this.alpha = alpha;
        invalidate();
        notifyColorChanged();
    }

    public float getAlphaValue() {
        return alpha;
    }

    private float wheelRadius() {
        // Half the smaller padded side, scaled to 90%: a 400 px padded square gives 180.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f * 0.9f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: as wide as allowed, and as high as wide unless the height is fixed.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = wheelRadius();
        if (renderer != null) {
            renderer.draw(canvas, cx, cy, radius, density, value, alpha);
        }
        double angle = Math.toRadians(hue);
        float mx = cx + (float) (saturation * radius * Math.cos(angle));
        // Subtracted because screen y grows downward, matching the flipped dy in onTouchEvent, so
        // hue 90 sits straight above the centre.
        float my = cy - (float) (saturation * radius * Math.sin(angle));
        // The max with 2 caps the marker at half the wheel radius when density is below 2 and
        // prevents division by zero.
        canvas.drawCircle(mx, my, radius / Math.max(density, 2), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so secondary pointer events do not match and fall through to
        // super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
                float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                float dx = event.getX() - cx;
                float dy = cy - event.getY();
                float radius = wheelRadius();
                // atan2 gives -180..180 degrees; adding 360 and taking the remainder maps it to
                // 0..360, so a touch straight left gives 180 and straight down 270.
                hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
                // Distance beyond the rim clamps to 1, and a zero-size wheel gives 0. Example: 90
                // px from the centre with radius 180 gives 0.5.
                saturation = radius <= 0 ? 0 : Math.min(1f, (float) Math.hypot(dx, dy) / radius);
                invalidate();
                notifyColorChanged();
                // Consuming the down keeps the moves and the up of the gesture coming here.
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void notifyColorChanged() {
        int color = getSelectedColor();
        // Listeners receive the packed ARGB int in order of registration.
        for (OnColorChangedListener listener : listeners) {
            listener.onColorChanged(color);
        }
    }
}
