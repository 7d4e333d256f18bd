/*
 * Stand-in for the SponsorPay SDK's SponsorPay (com.sponsorpay): starting the SDK for an app. It
 * reaches no server; what start was told is kept in the public static fields below, where a run can
 * read (and reset) it.
 */
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay {
	/** The app id, user id and security token of the last start. */
	public static String appId, userId, securityToken;
	/** How many times start was called. */
	public static int starts;

	public static void start(String appId, String userId, String securityToken, Activity activity) {
		SponsorPay.appId = appId;
		SponsorPay.userId = userId;
		SponsorPay.securityToken = securityToken;
		starts++;
	}
}
