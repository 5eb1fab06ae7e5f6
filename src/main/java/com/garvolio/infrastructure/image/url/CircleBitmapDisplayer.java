package com.garvolio.infrastructure.image.url;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Passes the bitmap on together with half its longer side as the radius. Only ImageViewAware
 * targets are accepted; any other target throws.
 */
public final class CircleBitmapDisplayer implements BitmapDisplayer {
    @Override
    public final void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: a 120x80 bitmap gives a radius of 60. Integer division drops the odd pixel, so
        // 121 also gives 60.
        int radius = (width <= height ? height : width) / 2;
        imageAware.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, radius, 0));
    }
}
