/*
 * Handles the credit page's web callbacks: share details appear in a plain list dialog, and a
 * login request opens the login screen.
 */
package com.garvolio.oops.credit;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.garvolio.oops.common.AppNavigator;

public final class WebShareHandler implements CreditActivity.WebShareListener {

	@Override
	public final void showShareInfoDialog(WebView webView, String webUrl,
			String imageUrl, String title, String desc) {
		new AlertDialog.Builder(webView.getContext()).setTitle("分享信息").setItems(new String[]{"标题："+title,"副标题："+desc,"缩略图地址："+imageUrl,"链接："+webUrl}, null).setNegativeButton("确定", null).show();

	}

	@Override
	public final void openFromWebView(WebView webView) {
		// The cast requires the WebView to have an Activity context; otherwise it throws
		// ClassCastException.
		AppNavigator.openLogin((Activity)webView.getContext());
	}
}
