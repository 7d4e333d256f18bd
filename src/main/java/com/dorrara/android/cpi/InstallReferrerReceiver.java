/*
 * Receives install broadcasts and collects device and package data. When the device is online, it
 * fires two GET requests in parallel on the thread pool, one to SDK_REFERRER2 and one to
 * SDK_REFERRER. Neither request is awaited before the intent is passed on. The request fields are
 * built once in a shared bundle, and the first request gets a copy of it.
 */
package com.dorrara.android.cpi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.DataCollection;
import com.dorrara.android.Util;
import com.dorrara.sdk.Dorrara;

/**
 * Handles install broadcasts. When online it reports them to the Dorrara server, and it always
 * hands the same intent on to the SponsorPay receiver afterwards.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Util.log("dorrara", "InstallReferrerReceiver");
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		
		// send to dorrara server
		Dorrara.setAllData(context);
		if (Util.isOnline(context)){
			Bundle bundle = new Bundle();
			bundle.putString("imei", Util.getIMEI(context));
			bundle.putString("package_id", context.getApplicationContext()
					.getPackageName());
			bundle.putString("device", "android");
			String url;
			// A Play Store referrer broadcast sends its referrer extra; any other action sends the
			// action name instead, and both branches use the same URL. A null action makes equals
			// throw before anything is sent.
			if (action.equals("com.android.vending.INSTALL_REFERRER")) {
				url = Dorrara.SDK_REFERRER;
				String referrer = extras.getString("referrer");
				bundle.putString("referrer", referrer);
				Util.log("dorrara", "Referrer is: " + referrer);
			} else {
				url = Dorrara.SDK_REFERRER;
				bundle.putString("action", action);
				Util.log("dorrara", "Action is: " + action);
			}
			
			// This request gets a copy of the bundle because its doInBackground adds google_ad_id
			// on a worker thread; the second request keeps its own bundle object.
			new AsyncRequest(Dorrara.SDK_REFERRER2, Util.Method.get, new Bundle(bundle)) {
				protected String doInBackground(Void... params) {
					mBundle.putString("google_ad_id", DataCollection.getGAID(context));
					return super.doInBackground(params);
				};
				
				protected void onPostExecute(String res) {
					Util.log("dorrara", "SENT TO SERVER");
				};
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			new AsyncRequest(url, Util.Method.get, bundle) {
				protected void onPostExecute(String res) {
					Util.log("dorrara", "SENT TO SERVER");
				};
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// send to sponsorpay
		com.sponsorpay.advertiser.InstallReferrerReceiver spInstallReferrerReceiver =
		    new com.sponsorpay.advertiser.InstallReferrerReceiver();
		spInstallReferrerReceiver.onReceive(context, intent);

	}
}
