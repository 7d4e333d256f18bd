/*
 * Stand-in for the Tapjoy SDK's static face (com.tapjoy.Tapjoy): connect, sessions, the user id and
 * the offer wall. It reaches no server: connect succeeds when the SDK key is non-empty (then
 * isConnected() is true and the listener hears onConnectSuccess) and fails otherwise
 * (onConnectFailure). Everything it is told is kept in the public static fields below, where a run
 * can read (and reset) it.
 */
package com.tapjoy;

import android.content.Context;
import android.text.TextUtils;

import java.util.Hashtable;

public class Tapjoy {
	/** Whether the last connect succeeded. */
	public static boolean connected;
	/** The SDK key and flags of the last connect. */
	public static String sdkKey;
	public static Hashtable<String, Object> connectFlags;
	/** The last user id set. */
	public static String userId;
	/** How many times sessions were started and ended, and the offer wall was shown. */
	public static int sessionsStarted, sessionsEnded, offersShown;

	public static void connect(Context context, String key, Hashtable<String, Object> flags,
			TJConnectListener listener) {
		sdkKey = key;
		connectFlags = flags;
		connected = !TextUtils.isEmpty(key);
		if (listener != null) {
			if (connected)
				listener.onConnectSuccess();
			else
				listener.onConnectFailure();
		}
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void startSession() {
		sessionsStarted++;
	}

	public static void endSession() {
		sessionsEnded++;
	}

	public static void setUserID(String id) {
		userId = id;
	}

	public static void showOffers() {
		offersShown++;
	}
}
