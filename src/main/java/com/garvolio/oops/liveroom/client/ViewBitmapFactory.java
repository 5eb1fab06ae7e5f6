/*
 * The static create draws the heart once into a new ARGB_8888 bitmap and wraps it, and getBitmap
 * returns that same bitmap on every call.
 */
package com.garvolio.oops.liveroom.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws the plain heart used for praise: a heart of the given size in the light gray
 * (244, 244, 244) that HeartBitmapHandle recolours, on a transparent background.
 */
public final class ViewBitmapFactory {
    private final Bitmap bitmap;

    private ViewBitmapFactory(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ViewBitmapFactory create(Context context, int width, int height) {
        // Each side is at least 1 pixel because createBitmap refuses 0. The path below still uses
        // the raw width and height, so a side of 0 collapses the heart and nothing shows.
        Bitmap bmp = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(244, 244, 244));
        paint.setStyle(Paint.Style.FILL);
        float w = width, h = height;
        Path heart = new Path();
        // The path starts at the notch, 30% down, and curves out over the left lobe down to the
        // tip at the bottom middle. It then comes up the right lobe back to the notch. For 100 ×
        // 100 the tip is at (50, 100) and the lobes touch the sides at y 35.
        heart.moveTo(w / 2f, h * 0.3f);
        heart.cubicTo(w * 0.5f, 0f, 0f, 0f, 0f, h * 0.35f);
        heart.cubicTo(0f, h * 0.65f, w * 0.35f, h * 0.8f, w / 2f, h);
        heart.cubicTo(w * 0.65f, h * 0.8f, w, h * 0.65f, w, h * 0.35f);
        heart.cubicTo(w, 0f, w * 0.5f, 0f, w / 2f, h * 0.3f);
        heart.close();
        canvas.drawPath(heart, paint);
        return new ViewBitmapFactory(bmp);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
