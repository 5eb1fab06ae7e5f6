package com.garvolio.infrastructure.ui.widget.colorpicker.renderer;

import android.graphics.Canvas;

/**
 * Draws the hue/saturation wheel of a ColorPickerView: density rings of colour marks around
 * (cx, cy), hue by angle and saturation by distance, at the given value and alpha (0..1).
 */
public interface ColorRenderer {
    void draw(Canvas canvas, float cx, float cy, float radius, int density, float value, float alpha);
}
