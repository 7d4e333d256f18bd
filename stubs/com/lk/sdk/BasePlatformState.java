/*
 * Stand-in for the game platform's com.lk.sdk.BasePlatformState: what a plug-in's state (PlatformState)
 * reports to the game. Each report goes to the one Listener the game sets with setListener (none set:
 * the report is dropped). getMeteDataByKey reads the application's manifest meta-data.
 */
package com.lk.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public abstract class BasePlatformState {

	public enum PAY_STATUS {
		SUCCESS, FAILED, CANCEL
	}

	public interface Listener {
		void onLoginFinish(String playerId, String sig);

		void onLoginFailed();

		void onLogoutFinish();

		void onPayFinish(PAY_STATUS status);

		void onUserCenter();

		void onLeavePlatform();
	}

	private static Listener listener;

	public static void setListener(Listener gameListener) {
		listener = gameListener;
	}

	public void onLoginFinish(String playerId, String sig) {
		if (listener != null) {
			listener.onLoginFinish(playerId, sig);
		}
	}

	public void onLoginFailed() {
		if (listener != null) {
			listener.onLoginFailed();
		}
	}

	public void onLogoutFinish() {
		if (listener != null) {
			listener.onLogoutFinish();
		}
	}

	public void onPayFinish(PAY_STATUS status) {
		if (listener != null) {
			listener.onPayFinish(status);
		}
	}

	public void onUserCenter() {
		if (listener != null) {
			listener.onUserCenter();
		}
	}

	public void onLeavePlatform() {
		if (listener != null) {
			listener.onLeavePlatform();
		}
	}

	/**
	 * The meta-data value as text (aapt stores "true" as a Boolean), or null when it is absent.
	 */
	public String getMeteDataByKey(Activity activity, String key) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null || !metaData.containsKey(key)) {
				return null;
			}
			return String.valueOf(metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
