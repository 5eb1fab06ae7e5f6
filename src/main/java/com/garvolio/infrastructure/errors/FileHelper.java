package com.garvolio.infrastructure.errors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Applies the app's client settings to an AsyncHttpClient before it sends.
 */
public final class FileHelper {

	private FileHelper() {
	}

	/**
	 * Sets the User-Agent to the app's package and version with the Android release and model,
	 * e.g. "com.garvolio.oops/2.8.1 (Android 15; acmeX1)".
	 */
	public static void configureClient(Context context, AsyncHttpClient client) {
		String app = "oops";
		if (context != null) {
			app = context.getPackageName();
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				if (info != null && info.versionName != null) {
					app = app.concat("/").concat(info.versionName);
				}
			} catch (Exception e) {
				// no version known: the package name alone is sent
			}
		}
		client.setUserAgent(app + " (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + Build.MODEL + ")");
	}
}
