/*
 * Stand-in for the SponsorPay SDK's install receiver (com.sponsorpay.advertiser): it takes the
 * install broadcast and keeps what it carried in the public static fields below, where a run can
 * read (and reset) it. It reaches no server.
 */
package com.sponsorpay.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
	/** How many broadcasts were received, and the action and "referrer" extra of the last one. */
	public static int received;
	public static String lastAction, lastReferrer;

	@Override
	public void onReceive(Context context, Intent intent) {
		received++;
		lastAction = intent.getAction();
		lastReferrer = intent.getStringExtra("referrer");
	}
}
