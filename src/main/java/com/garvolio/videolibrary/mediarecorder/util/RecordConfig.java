/*
 * Holds recording constants computed once when the class loads: the external storage path, with
 * and without a trailing slash, and a buffer size, sample rate and file extension chosen by
 * whether the API level is at least 10.
 */
package com.garvolio.videolibrary.mediarecorder.util;

import android.os.Build;
import android.os.Environment;

public final class RecordConfig
{
    public static final String storageDir;
    public static final String storageDirSlash;
    public static final boolean isHighApi;
    public static final int bufferSize;
    public static final int sampleRate;
    public static final String fileExtension;

    static
    {
        storageDir = Environment.getExternalStorageDirectory().toString();
        storageDirSlash = storageDir + "/";
        isHighApi = Build.VERSION.SDK_INT >= 10;
        bufferSize = isHighApi ? 86018 : 73728;
        sampleRate = isHighApi ? 44100 : 8000;
        fileExtension = isHighApi ? "mp4" : "3gp";
    }
}
