/*
 * Adapts the image loader's listener interface so subclasses implement only onBitmapLoaded. A
 * completed load forwards the bitmap and URI there, and the final modifier keeps that forwarding
 * from being overridden. The start, failure and cancel callbacks do nothing unless a subclass
 * overrides them.
 */
package com.garvolio.infrastructure.image.url;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class BitmapLoadListener implements ImageLoadingListener {
    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onBitmapLoaded(loadedImage, imageUri);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason why) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    public abstract void onBitmapLoaded(Bitmap bitmap, String imageUri);
}
