package com.quavatro.meelivevideo;

/**
 * Logging of the live-video package, written to the Android log.
 */
public final class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
