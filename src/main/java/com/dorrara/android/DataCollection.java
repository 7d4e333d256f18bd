/*
 * Gathers app, device and player identifiers into a Bundle and posts it to the path built from
 * DorraraBase.getBaseUrl() plus DEVICE_UPLOAD_URL. collection() starts a background task that
 * builds the Bundle with getAppDeviceData and then uploads it. The static helpers read the MAC
 * address, IMEI and advertising ID, and each returns null when a permission is missing or the
 * lookup throws.
 */
package com.dorrara.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dorrara.android.Util.Method;

import java.util.Locale;
import java.util.UUID;

public class DataCollection {

	private String mAppId;

	private String mPlayerId;

	private Activity mActivity;
	
	private DorraraBase mDorrara;

	/**
	 * The app ID, player ID and activity are read from the base only once, here, so a player ID
	 * set on the base afterwards is not sent by this instance.
	 */
	public DataCollection(DorraraBase dorrara) {
		mDorrara = dorrara;
		mActivity = dorrara.getActivity();
		mAppId = dorrara.getAppId();
		mPlayerId = dorrara.getPlayerId();
	}

	public void collection() {
		// Nothing is uploaded without an app ID. The thread-pool executor lets the upload run
		// alongside other AsyncTasks instead of queuing behind them on the default serial
		// executor.
		if (mAppId != null) {
			new CollectionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
	}

	public Bundle getAppDeviceData() {
		Bundle bundle = new Bundle();
		Point size = new Point();
		mActivity.getWindowManager().getDefaultDisplay().getSize(size);

		// If the package lookup fails, the version fields are sent as "0" and an empty string.
		int versionCode = 0;
		String versionName = "";
		try {
			versionCode = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0).versionCode;
			versionName = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// The UUID is generated on first use and stored under key_uuid, so later uploads from the
		// same install reuse it; commit writes it synchronously.
		String uuid = prefs.getString("key_uuid", null);
		if(uuid == null) {
			uuid = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("key_uuid", uuid);
			editor.commit();
		}
		bundle.putString("app_version_code", versionCode+"");
		bundle.putString("app_version_name", versionName);
		bundle.putString("device_language", Locale.getDefault().toString());
		bundle.putString("app_language", mDorrara.getLocale());
		bundle.putString("uuid", uuid);
		bundle.putString("game_id", mAppId);
		// Optional fields are added only when they are non-null, so the server sees them as absent
		// rather than empty.
		if (mPlayerId != null) {
			bundle.putString("player_id", mPlayerId);
		}
		bundle.putString("device_platform", "android");
		String imei = getIMEI(mActivity);
		if (imei != null){
			bundle.putString("imei", imei);
		}
		String mac = getMacAddress(mActivity);
		if (mac != null) {
			bundle.putString("device_mac", mac);
        }
		bundle.putString("device_brand", Build.BRAND);
		bundle.putString("device_model", Build.MODEL);
		// Width and height are joined by an uppercase X; for example, a 1080 by 1920 display gives
		// "1080X1920".
		bundle.putString("device_resolution", size.x + "X" + size.y);
		bundle.putString("device_system_version", Build.VERSION.RELEASE);
		return bundle;
	}


	public static String getGAID(Context context){
		String id=null;
		try{
			// Any exception from the Play services lookup is printed, and the method returns null.
			AdvertisingIdClient.Info idInfo=AdvertisingIdClient.getAdvertisingIdInfo(context);
			id=idInfo.getId();
			idInfo.isLimitAdTrackingEnabled();
			Log.i("GOOGLE AD ID: ",id);
	    }
		catch(Exception e){
			e.printStackTrace();
	    }
		return id;
	}

	public static final String getMacAddress(Activity activity) {
		String mac = null;
		try {
			// The result stays null without the ACCESS_WIFI_STATE permission or without connection
			// info.
			if ((activity.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE")) == PackageManager.PERMISSION_GRANTED) {
				WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					mac = info.getMacAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac;
	}

	public static String getIMEI(Context context) {
		String imei = null;
		try {
			// Returns null unless READ_PHONE_STATE is granted; a failing lookup is printed and
			// also yields null.
			if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	private class CollectionTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Both the data gathering and the POST run here on the worker thread, and the response
			// is discarded.
			Bundle params = getAppDeviceData();
			Util.openUrl(DorraraBase.getBaseUrl() + DorraraBase.DEVICE_UPLOAD_URL, Method.post, params);
			return null;
		}

	}
}
