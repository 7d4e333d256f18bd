/*
 * Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier):
 * the device's advertising id. The id is one random UUID made on the first lookup and kept in the
 * app's SharedPreferences ("advertising_id", key "id"), so every lookup of the install answers the
 * same id. Limit ad tracking is the boolean "limit_ad_tracking" there, off unless the user set it.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final String PREFERENCES = "advertising_id";
	private static final String PROPERTY_ID = "id";
	private static final String PROPERTY_LIMIT = "limit_ad_tracking";

	public static final class Info {
		private final String mId;
		private final boolean mLimitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			mId = id;
			mLimitAdTracking = limitAdTracking;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTracking;
		}
	}

	// Synchronized: lookups run on several worker threads at once, and they must agree on one id.
	public static synchronized Info getAdvertisingIdInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = prefs.getString(PROPERTY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PROPERTY_ID, id).commit();
		}
		return new Info(id, prefs.getBoolean(PROPERTY_LIMIT, false));
	}
}
