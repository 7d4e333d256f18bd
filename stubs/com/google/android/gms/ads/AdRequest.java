/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): the request handed to
 * InterstitialAd.loadAd, made with new AdRequest.Builder().build(). It carries no options.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
