/*
 * Wraps a bitmap and builds a recolored copy: it reads all pixels into an array, swaps one exact
 * gray for a given HeartColor, and packs the result into a new ARGB_8888 bitmap, leaving the
 * wrapped bitmap untouched.
 */
package com.garvolio.oops.liveroom.client;

import android.graphics.Bitmap;
import android.util.Log;

import com.garvolio.oops.liveroom.model.HeartColor;

public final class HeartBitmapHandle {
    public Bitmap bitmap;

    public HeartBitmapHandle(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Recolors the (244, 244, 244) gray pixels of the heart with the given color.
    public final Bitmap tintHeartBitmap(HeartColor heartColor) {
        Log.d("BitmapPixelsHandle", "getHeartBitmapByColor:heartColor:" + heartColor);
        // A null color returns the wrapped bitmap itself, not a copy, so callers cannot count on
        // getting a fresh object.
        if (heartColor == null) {
            return bitmap;
        }
        // Both arrays are row-major with a stride equal to the width: the pixel at row i, column j
        // sits at index i * width + j.
        int[] oldPx = new int[bitmap.getWidth() * bitmap.getHeight()];
        int[] newPx = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(oldPx, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int alpha;
        int red;
        int green;
        int blue;
        for (int i = 0; i < bitmap.getHeight(); i++) {
            for (int j = 0; j < bitmap.getWidth(); j++) {
                // A pixel whose whole value is zero is copied as is and skips channel extraction.
                if (oldPx[i * bitmap.getWidth() + j] != 0) {
                    alpha = (oldPx[i * bitmap.getWidth() + j] & 0xaa000000) >> 24;
                    red = (oldPx[i * bitmap.getWidth() + j] & 0x00ff0000) >> 16;
                    green = (oldPx[i * bitmap.getWidth() + j] & 0x0000ff00) >> 8;
                    blue = (oldPx[i * bitmap.getWidth() + j] & 0x000000ff);

                    // Only exact 244, 244, 244 matches change, e.g. a heart color of R 255, G 0, B
                    // 0 turns such a pixel into opaque 0xFFFF0000, while a pixel at 243, 244, 244
                    // keeps its red, green and blue.
                    if (red == 244 && green == 244 && blue == 244) {
                        alpha = 255;
                        red = heartColor.R;
                        green = heartColor.G;
                        blue = heartColor.B;
                    }
                    newPx[i * bitmap.getWidth() + j] = (alpha << 24) | (red << 16) | (green << 8) | blue;
                } else {
                    newPx[i * bitmap.getWidth() + j] = oldPx[i * bitmap.getWidth() + j];
                }
            }
        }
        // Every call with a color allocates a new bitmap from the array, owned by the caller.
        Bitmap newBmp = Bitmap.createBitmap(newPx, bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        return newBmp;
    }
}
