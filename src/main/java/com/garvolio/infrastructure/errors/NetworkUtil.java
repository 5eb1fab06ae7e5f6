/*
 * Answers connectivity questions from the system's active network info. The static checks take a
 * context or use the one stored by init on the single instance, or else the app runtime's context.
 * getNetworkType sorts the active connection into Wi-Fi, a mobile generation, generic mobile or
 * none, and getDeviceLevel reports that class's numeric level. With no context, no connectivity
 * service or no active network, every check reports false or NONE.
 */
package com.garvolio.infrastructure.errors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.garvolio.infrastructure.app.AppRuntime;

/**
 * Connectivity queries. The static checks read the active network at the moment of the call.
 */
public final class NetworkUtil {

	/**
	 * Connection classes, from best to none. The level is what getDeviceLevel reports; 6 (no
	 * network) is also DeviceInfo's value before it is collected.
	 */
	public enum NetworkType {
		/**
		 * Lower levels mean better connections; the type name is a short lowercase label for each
		 * class.
		 */
		WIFI("wifi", 1),
		MOBILE_4G("4g", 2),
		MOBILE_3G("3g", 3),
		MOBILE_2G("2g", 4),
		MOBILE("mobile", 5),
		NONE("none", 6);

		private final String typeName;
		private final int level;

		NetworkType(String typeName, int level) {
			this.typeName = typeName;
			this.level = level;
		}

		public String getTypeName() {
			return typeName;
		}

		public int getLevel() {
			return level;
		}
	}

	private static final NetworkUtil instance = new NetworkUtil();

	private Context context;

	private NetworkUtil() {
	}

	public static NetworkUtil getInstance() {
		return instance;
	}

	/**
	 * Keeps the application context for the checks that take none.
	 */
	public void init(Context context) {
		// Storing the application context rather than the caller's keeps this static singleton
		// from holding on to an activity.
		this.context = context == null ? null : context.getApplicationContext();
	}

	/**
	 * The level of the current connection: 1 for Wi-Fi up to 6 for none.
	 */
	public int getDeviceLevel() {
		return getNetworkType().getLevel();
	}

	private static Context context() {
		// Until init runs with a context, the app runtime's context is used instead.
		return instance.context != null ? instance.context : AppRuntime.getAppContext();
	}

	private static NetworkInfo activeNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Stricter than isConnected: the network must also report itself available.
		return info != null && info.isAvailable() && info.isConnected();
	}

	public static boolean isNetworkAvailable() {
		return isNetworkAvailable(context());
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Does not require the Wi-Fi network to be connected, unlike isWifiConnected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static NetworkType getNetworkType() {
		NetworkInfo info = activeNetwork(context());
		if (info == null || !info.isConnected()) {
			return NetworkType.NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.WIFI;
		}
		// Connected networks that are neither Wi-Fi nor mobile fall into the generic MOBILE class,
		// level 5.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NetworkType.MOBILE;
		}
		// Mobile subtypes map by generation, e.g. LTE gives MOBILE_4G and level 2; any subtype not
		// listed gives MOBILE.
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NetworkType.MOBILE_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NetworkType.MOBILE_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NetworkType.MOBILE_4G;
			default:
				return NetworkType.MOBILE;
		}
	}
}
