/*
 * Converts density-independent sizes to pixels and reads the pixel size of the default display.
 * dpToPx uses the application context captured when the class loads, so AppRuntime must already
 * hold a context by then.
 */
package com.garvolio.infrastructure.ui.widget.popup;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garvolio.infrastructure.app.AppRuntime;

public final class DisplayUtils {

    private static Context appContext = AppRuntime.getAppContext();

    public static int dpToPx(float dp) {
        float density = appContext.getResources().getDisplayMetrics().densityDpi;

        // Scales by densityDpi over 160 and adds 0.5 before truncating, e.g. 7.5 dp at 320 dpi
        // gives 15.5, cast to 15.
        return (int) (dp * (density / DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.heightPixels;
    }
}
