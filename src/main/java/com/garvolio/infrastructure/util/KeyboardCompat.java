/*
 * Tells whether the device runs API 16 or later.
 */
package com.garvolio.infrastructure.util;

import android.os.Build;

public final class KeyboardCompat {

    /**
     * ViewTreeObserver.removeOnGlobalLayoutListener exists from API 16 on.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 16;
    }
}
