/*
 * Holds the IDs for several install-tracking and offerwall SDKs in static fields, and starts each
 * SDK whose ID is set. The setters must run before register, because register reads the fields
 * once and skips any SDK whose ID is still empty. The lifecycle methods are meant to be called
 * from the host activity, in order: onResume, then onPause, then onDestroy.
 */
package com.dorrara.android.cpi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.gameball.GameBallController;
import com.sponsorpay.SponsorPay;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import net.metaps.sdk.Factory;

public class DorraraAgentBase {
	/**
	 * An empty string means the SDK is not configured; register tests each field with
	 * TextUtils.isEmpty.
	 */
	public static String tapjoy_app_id = "";
	public static String tapjoy_secret = "";
	public static String appsflyer_dev_key = "";
	public static String sponsorpay_app_id = "";
	public static String metaps_app_id = "";

	public static void setTapjoy(String id, String secret) {
		tapjoy_app_id = id;
		tapjoy_secret = secret;
	}

	public static void setAppsFlyer(String id) {
		appsflyer_dev_key = id;
	}

	public static void setSponsorPay(String id) {
		sponsorpay_app_id = id;
	}

	public static void setMetaps(String id) {
		metaps_app_id = id;
	}

	public static void register(Context context) {
		Util.log("dorrara", "DorraraAgent register");
		// Tapjoy runs only when both the ID and the secret are set, though only the ID is passed
		// to connect. The session starts inside onConnectSuccess, so a failed connect starts none.
		if ((!TextUtils.isEmpty(tapjoy_app_id))
				&& (!TextUtils.isEmpty(tapjoy_secret))) {
			Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
			connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
			Tapjoy.connect(context, tapjoy_app_id, connectFlags,
					new TJConnectListener() {
						@Override
						public void onConnectSuccess() {
							Tapjoy.startSession();
						}

						@Override
						public void onConnectFailure() {
						}
					});
			Util.log("dorrara", "tapjoy");
		}

		if ((!TextUtils.isEmpty(appsflyer_dev_key))) {
			AppsFlyerLib.setAppsFlyerKey(appsflyer_dev_key);
			AppsFlyerLib.sendTracking(context);
			Util.log("dorrara", "appsflyer");
		}

		if ((!TextUtils.isEmpty(metaps_app_id))) {
			// Because of this cast, context must be an Activity whenever a metaps ID is set, or
			// the call throws ClassCastException.
			Factory.sendAction((Activity) context, metaps_app_id);
			Util.log("dorrara", "metaps");
		}
	}

	public static final void onResume(Context context, DorraraBase dorrara) {
		Util.log("dorrara", "onResume");
		Tapjoy.startSession();
		if ((!TextUtils.isEmpty(sponsorpay_app_id))) {
			// SponsorPay starts on every resume rather than in register, and it also needs context
			// to be an Activity.
			SponsorPay.start(sponsorpay_app_id, null, null, (Activity) context);
			Util.log("dorrara", "sponsorpay: "+sponsorpay_app_id);
		}
	}

	public static final void onPause(Context context) {
		Util.log("dorrara", "onPause");
	    // send gameball action records
	    GameBallController.sendActionRecord();	  
	}

	public static final void onDestroy(Context context) {
		Tapjoy.endSession();
		Util.log("dorrara", "onDestroy");
	}

}
