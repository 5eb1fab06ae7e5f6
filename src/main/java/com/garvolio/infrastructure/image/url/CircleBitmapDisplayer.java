package com.garvolio.infrastructure.image.url;

import android.graphics.Bitmap;

import com.e.a.b.a.f;

/**
 * Passes the bitmap on together with half its longer side as the radius. Only com.e.a.b.e.b_2
 * targets are accepted; any other target throws.
 */
public final class CircleBitmapDisplayer implements com.e.a.b.c.a_2 {
    @Override
    public final void a(Bitmap bitmap, com.e.a.b.e.a_2 imageAware, f loadedFrom) {
        if (!(imageAware instanceof com.e.a.b.e.b_2)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: a 120x80 bitmap gives a radius of 60. Integer division drops the odd pixel, so
        // 121 also gives 60.
        int radius = (width <= height ? height : width) / 2;
        imageAware.a(new com.e.a.b.c.c.a_2(bitmap, radius, 0));
    }
}
