package com.garvolio.infrastructure.util;

import android.os.Build;

public final class AppStateUtil {

    /**
     * Activity.finishAffinity exists from API 16 on.
     */
    public static boolean shouldFinishAffinity() {
        return Build.VERSION.SDK_INT >= 16;
    }
}
