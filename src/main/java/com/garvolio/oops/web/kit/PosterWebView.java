/*
 * FansWebView with identical configuration. setupWebView only delegates to the parent, and marking
 * it final stops further subclasses from replacing that setup.
 */
package com.garvolio.oops.web.kit;

import android.content.Context;
import android.util.AttributeSet;

public class PosterWebView extends FansWebView {
    public PosterWebView(Context context) {
        super(context);
    }

    public PosterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void setupWebView() {
        super.setupWebView();
    }
}
