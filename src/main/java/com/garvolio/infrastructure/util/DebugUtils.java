package com.garvolio.infrastructure.util;

import android.content.pm.ApplicationInfo;

import com.garvolio.infrastructure.app.AppRuntime;

public final class DebugUtils {

    /**
     * True for a debuggable build of the app.
     */
    public static boolean isDebug() {
        return (AppRuntime.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
