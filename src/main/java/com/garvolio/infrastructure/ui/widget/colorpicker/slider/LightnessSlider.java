/*
 * Ties the handle to the HSV value of the picked colour, which colorToHSV writes into index 2 in
 * the range 0..1. Drags go to the picker's setLightness once a picker is attached.
 */
package com.garvolio.infrastructure.ui.widget.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Sets the picked colour's value (HSV brightness), from black to full.
 */
public class LightnessSlider extends AbsColorSlider {

    public LightnessSlider(Context context) {
        super(context);
    }

    public LightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float positionOf(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }

    @Override
    protected int[] barColors() {
        int color = colorPicker == null ? Color.WHITE : colorPicker.getSelectedColor();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Forcing value to 1 keeps hue and saturation, so the bar runs from black to the brightest
        // form of the current colour. With no picker, white gives a black-to-white bar.
        hsv[2] = 1f;
        return new int[]{Color.BLACK, Color.HSVToColor(hsv)};
    }

    @Override
    protected void onPositionChanged(float position) {
        if (colorPicker != null) {
            colorPicker.setLightness(position);
        }
    }
}
