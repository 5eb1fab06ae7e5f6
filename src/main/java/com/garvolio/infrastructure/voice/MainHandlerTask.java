/*
 * Holds one shared Handler bound to the main looper for posting work to the UI thread.
 */
package com.garvolio.infrastructure.voice;

import android.os.Handler;
import android.os.Looper;

public abstract class MainHandlerTask implements Runnable {
   public static Handler mainHandler = new Handler(Looper.getMainLooper());
}
