/*
 * Maps a ColorPickerView shape to a ColorRenderer. Every shape, including ones the switch does not
 * list, gets the circle renderer, which lays marks on concentric rings with hue from the angle and
 * saturation from the ring index.
 */
package com.garvolio.infrastructure.ui.widget.colorpicker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garvolio.infrastructure.ui.widget.colorpicker.renderer.ColorRenderer;

/**
 * Gives the renderer that draws the wheel's marks in the given shape.
 */
public final class RendererFactory {

    private RendererFactory() {
    }

    public static ColorRenderer create(ColorPickerView.ColorShape shape) {
        switch (shape) {
            case CIRCLE:
            default:
                return new CircleRenderer();
        }
    }

    /**
     * Ring i (0 = centre) holds about 6·i round marks; each mark is coloured by its own angle
     * (hue) and ring (saturation).
     */
    private static final class CircleRenderer implements ColorRenderer {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float[] hsv = new float[3];

        @Override
        public void draw(Canvas canvas, float cx, float cy, float radius, int density, float value, float alpha) {
            // At least two rings keep the divisor rings − 1 above zero. With radius 100 and
            // density 5, the rings are 25 apart and each mark's radius is 25 / 2 × 0.9 = 11.25,
            // which leaves a small gap between rings.
            int rings = Math.max(density, 2);
            float step = radius / (rings - 1);
            float markRadius = step / 2f * 0.9f;
            hsv[2] = value;
            for (int ring = 0; ring < rings; ring++) {
                float distance = ring * step;
                // 2π·ring marks spread around the ring's circumference at about one step apart.
                // Ring 2 gets round(12.57) = 13 marks, and ring 0 gets a single centre mark with
                // saturation 0.
                int marks = ring == 0 ? 1 : (int) Math.round(Math.PI * 2 * ring);
                hsv[1] = (float) ring / (rings - 1);
                for (int m = 0; m < marks; m++) {
                    double angle = Math.PI * 2 * m / marks;
                    hsv[0] = (float) Math.toDegrees(angle);
                    paint.setColor(Color.HSVToColor(Math.round(alpha * 255), hsv));
                    // y is subtracted because canvas y grows downward, so hue increases
                    // counter-clockwise on screen.
                    canvas.drawCircle(cx + (float) (distance * Math.cos(angle)),
                            cy - (float) (distance * Math.sin(angle)), markRadius, paint);
                }
            }
        }
    }
}
