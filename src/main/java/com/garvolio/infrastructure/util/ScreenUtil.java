/*
 * Converts between px, dp and sp using the display metrics of a context, reports screen
 * dimensions, and shows or hides the soft keyboard. The size helpers either read a given context's
 * resource metrics or query the default display through the application context from AppRuntime.
 */
package com.garvolio.infrastructure.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garvolio.infrastructure.app.AppRuntime;

public final class ScreenUtil {

    /*
    translate px to dp
     */
    public static int pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative values to the nearest integer; e.g. 47
        // px at density 3.0 is 15.67, and adding 0.5 truncates to 16.
        return (int) (pxValue / scale + 0.5f);
    }


    /*
     * dp to px, rounded to the nearest pixel
     */
    public static int dpToPx(Context context, float dpValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(Context context, float spValue) {
        float sScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, which includes the user's font scale, with the same +0.5 truncation;
        // e.g. 14 sp at 2.0 gives 28.
        return (int) ((spValue * sScale) + 0.5f);
    }

    /**
     * get device screen size
     */
    public static int[] getScreenSize(Context context) {
        int[] screenWidthAndHeight = new int[2];
        screenWidthAndHeight[0] = context.getResources().getDisplayMetrics().widthPixels;
        screenWidthAndHeight[1] = context.getResources().getDisplayMetrics().heightPixels;
        return screenWidthAndHeight;
    }

    public static void hideKeyboard(View view) {
        try {
            InputMethodManager inputManager = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any failure here is swallowed. HIDE_NOT_ALWAYS does not hide a keyboard that was
            // shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    public static void showKeyboard(Activity context, View view, int imeOptions) {
        InputMethodManager keyboard = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested before showSoftInput because the keyboard attaches to the focused
        // view; imeOptions is applied only to an EditText.
        view.requestFocus();
        if (view instanceof EditText) {
            ((EditText) view).setImeOptions(imeOptions);
        }
        keyboard.showSoftInput(view, 0);
    }

    public static int getScreenWidth() {
        // Reads the default display through the application context, unlike getScreenSize, which
        // uses the passed context's resource metrics.
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) AppRuntime.getAppContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) AppRuntime.getAppContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    private static final int[] THEME_ATTRS = new int[] {
            android.R.attr.windowBackground,
            android.R.attr.windowIsTranslucent
    };

}
