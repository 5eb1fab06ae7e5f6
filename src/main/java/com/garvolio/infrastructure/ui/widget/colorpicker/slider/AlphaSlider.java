/*
 * Ties the handle to the picked colour's alpha: positionOf reads alpha / 255 (0x80 gives about
 * 0.5), and drags reach the picker only once one is attached.
 */
package com.garvolio.infrastructure.ui.widget.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Sets the picked colour's alpha, from transparent to opaque.
 */
public class AlphaSlider extends AbsColorSlider {

    public AlphaSlider(Context context) {
        super(context);
    }

    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float positionOf(int color) {
        return Color.alpha(color) / 255f;
    }

    @Override
    protected int[] barColors() {
        int color = colorPicker == null ? Color.BLACK : colorPicker.getSelectedColor();
        // Clearing the top byte gives the same RGB fully transparent, and setting it gives it
        // opaque, so the bar fades the colour in. Without a picker it fades black.
        return new int[]{color & 0x00FFFFFF, color | 0xFF000000};
    }

    @Override
    protected void onPositionChanged(float position) {
        if (colorPicker != null) {
            colorPicker.setAlphaValue(position);
        }
    }
}
