/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): the callbacks an
 * InterstitialAd reports to. Every callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	/** The shown ad was closed. */
	public void onAdClosed() {
	}

	/** A load failed; errorCode 1 means the request was invalid (no ad unit id). */
	public void onAdFailedToLoad(int errorCode) {
	}

	/** The user clicked the ad, which takes them out of the app. */
	public void onAdLeftApplication() {
	}

	/** A load finished: the ad can be shown. */
	public void onAdLoaded() {
	}

	/** The ad opened on screen. */
	public void onAdOpened() {
	}
}
