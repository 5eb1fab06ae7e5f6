/*
 * Builds Universal Image Loader display options from a DisplayRequest. buildOptions keeps one
 * options set per combination of size type and circular flag in a static SparseArray of weak
 * references. A set is shared until the collector drops it and is then rebuilt on the next call.
 * buildRoundedOptions builds a fresh set on every call.
 */
package com.garvolio.infrastructure.image.url.request;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.garvolio.infrastructure.image.url.CircleBitmapDisplayer;
import com.garvolio.infrastructure.log.LogHub;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;

public final class DisplayOptionsFactory {
    private static SparseArray<WeakReference<DisplayImageOptions>> optionsCache = new SparseArray<>();

    public static DisplayImageOptions buildOptions(DisplayRequest builder, boolean circle) {
        // Non-circular options are cached under the size type with bit 16 set
        int sizeType = builder.sizeType | (circle ? 0 : 65536);
        Object[] logArgs = new Object[1];
        logArgs[0] = Integer.valueOf(builder.sizeType);
        LogHub.uprootAll();
        // placeholderRes is not part of the key, so while an entry lives, every request with the
        // same key gets the placeholder of the request that built it. For example, non-circular
        // size type 16 uses key 65552 and circular uses key 16.
        WeakReference<DisplayImageOptions> weakReference = optionsCache.get(sizeType);
        if (weakReference == null || weakReference.get() == null) {
            // Every set caches on disk, honors EXIF orientation and decodes to RGB_565; the switch
            // then adds memory caching, scale type and fade-in per size type.
            DisplayImageOptions.Builder config = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
            switch (builder.sizeType) {
                case 1:
                    config.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY);
                    break;
                case 16:
                    config.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY);
                    break;
                case 256:
                    // Size type 256 is the only case without memory caching; it also clears the
                    // view before loading and fades in over 300 ms.
                    config.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new FadeInBitmapDisplayer(300));
                    break;
                case 4096:
                    config.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new FadeInBitmapDisplayer(200));
                    break;
                default:
                    config.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(200));
                    break;
            }
            // The circle displayer replaces any fade-in displayer set above.
            if (circle) {
                config.displayer(new CircleBitmapDisplayer());
            }
            if (builder.placeholderRes > 0) {
                config.showImageOnLoading(builder.placeholderRes);
            }
            DisplayImageOptions e = config.build();
            optionsCache.put(sizeType, new WeakReference<>(e));
            LogHub.uprootAll();
            return e;
        }
        LogHub.uprootAll();
        return weakReference.get();
    }

    /**
     * Not cached; each call builds a new set with the request's corner radius.
     */
    public static DisplayImageOptions buildRoundedOptions(DisplayRequest builder) {
        int radius = builder.cornerRadius;
        DisplayImageOptions.Builder config = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(radius));
        if (builder.placeholderRes > 0) {
            config.showImageOnLoading(builder.placeholderRes);
        }
        return config.build();
    }
}
