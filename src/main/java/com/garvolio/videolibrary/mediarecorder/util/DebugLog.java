/*
 * Forwards messages to the Android debug log while the static enabled flag is true.
 */
package com.garvolio.videolibrary.mediarecorder.util;

import android.util.Log;

public final class DebugLog
{
    private static boolean enabled = true;

    public static void log(String tag, String message)
    {
        if (enabled)
        {
            Log.d(tag, message);
        }
    }
}
