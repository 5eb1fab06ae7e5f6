// Stand-in for com.styling.text.TextStyler, a text-styling helper no registry serves: only the
// member the app calls. apply sets the view's text size in sp.
package com.styling.text;

import android.util.TypedValue;
import android.widget.TextView;

public final class TextStyler {

    private TextStyler() {
    }

    public static void apply(TextView view, float sizeSp) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }
}
