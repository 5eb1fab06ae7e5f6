/*
 * VideoWebView with the same setup; it adds only a single-context constructor.
 */
package com.garvolio.oops.web.kit;

import android.content.Context;

public class YoukuWebView extends VideoWebView {
    public YoukuWebView(Context context) {
        super(context);

    }
}
