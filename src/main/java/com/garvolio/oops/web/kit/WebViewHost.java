/*
 * Callbacks the JavaScript bridge needs from its screen: the Activity, the WebView, and
 * share-dialog display.
 */
package com.garvolio.oops.web.kit;

import android.app.Activity;
import android.webkit.WebView;

import com.garvolio.oops.web.kit.model.ShareMoreObject;

public interface WebViewHost {
    public Activity getActivity();
    public void showShareDialog(ShareMoreObject shareMoreObject);
    public WebView getWebView();
}
