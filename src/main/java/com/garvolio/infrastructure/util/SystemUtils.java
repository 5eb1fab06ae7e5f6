package com.garvolio.infrastructure.util;

import android.os.Build;

public final class SystemUtils {

    /**
     * WebSettings.enablePlatformNotifications exists up to API 17 and was removed in API 18.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT < 18;
    }
}
