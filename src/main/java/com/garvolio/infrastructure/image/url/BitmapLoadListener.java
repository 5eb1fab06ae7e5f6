package com.garvolio.infrastructure.image.url;

import android.graphics.Bitmap;
import android.view.View;

import com.e.a.b.a.b_2;
import com.e.a.b.f.a_2;

/**
 * Passes only successful loads on, to onBitmapLoaded. The other two callbacks do nothing unless a
 * subclass overrides them.
 */
public abstract class BitmapLoadListener implements a_2 {
    /**
     * Final, so subclasses get results only through onBitmapLoaded, which takes the bitmap first
     * and the URI second.
     */
    @Override
    public final void a(String imageUri, Bitmap loadedImage) {
        onBitmapLoaded(loadedImage, imageUri);
    }

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, b_2 why) {
    }

    public abstract void onBitmapLoaded(Bitmap bitmap, String imageUri);
}
