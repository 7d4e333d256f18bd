/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (com.appsflyer): install tracking. It reaches no
 * server; the key it is given and the tracking it is asked to send are kept in the public static
 * fields below, where a run can read (and reset) them.
 */
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
	/** The developer key last set. */
	public static String appsFlyerKey;
	/** How many trackings were sent, and the package name of the last one. */
	public static int trackingsSent;
	public static String lastTrackedPackage;

	public static void setAppsFlyerKey(String key) {
		appsFlyerKey = key;
	}

	public static void sendTracking(Context context) {
		trackingsSent++;
		lastTrackedPackage = context.getPackageName();
	}
}
