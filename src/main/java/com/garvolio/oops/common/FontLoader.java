/*
 * Loads a font from the app's assets once per path and keeps it in a static map, so later calls
 * with the same path return the same Typeface instance.
 */
package com.garvolio.oops.common;

import android.content.Context;
import android.graphics.Typeface;

public final class FontLoader {

    private static final android.support.v4.util.SimpleArrayMap<String, Typeface>
            typefaceCache = new android.support.v4.util.SimpleArrayMap<String, Typeface>();

    public static Typeface loadTypeface(Context context, String path) {
        // Holding the map's lock across the check, the creation and the put keeps two threads from
        // building the same font twice.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(path)) {
                android.content.res.AssetManager assets = context.getAssets();
                Typeface typeface = Typeface.createFromAsset(assets, path);
                typefaceCache.put(path, typeface);
            }

            return typefaceCache.get(path);
        }
    }
}
