/*
 * Static helpers: show or hide the soft keyboard through InputMethodManager, and build a random
 * #RRGGBB color string.
 */
package com.garvolio.oops.liveroom.client;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Random;

public final class SoftInputUtils {
    /**
     * Makes the field focusable and focused first because showSoftInput acts on the focused view;
     * returns showSoftInput's result, or false if anything throws.
     */
    public static boolean showKeyboard(Context context, EditText editText) {
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            return imm.showSoftInput(editText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hides the keyboard for the window given by token; unlike showKeyboard it catches nothing.
     */
    public static void hideKeyboard(Activity activity, IBinder token) {
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Each channel is 0 to 255, converted to uppercase hex and left-padded to two digits, e.g. 10,
     * 255 and 3 give A, FF and 3, then #0AFF03.
     */
    public static String randomHexColor() {
        Random rand = new Random();

        String rs = Integer.toHexString(rand.nextInt(256)).toUpperCase();
        String gs = Integer.toHexString(rand.nextInt(256)).toUpperCase();
        String bs = Integer.toHexString(rand.nextInt(256)).toUpperCase();
        String s = "#";
        s += rs.length() == 1 ? "0" + rs : rs;
        s += gs.length() == 1 ? "0" + gs : gs;
        s += bs.length() == 1 ? "0" + bs : bs;
        return s;
    }
}
