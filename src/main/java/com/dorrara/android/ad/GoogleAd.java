/*
 * Keeps one image and one video interstitial from the Google Mobile Ads SDK preloaded and shows
 * them on request. Each ad's SDK listener forwards open, click and close events to the listener
 * from the latest showAd call for that type. It also schedules a reload after the ad closes or
 * fails to load. Load completions go to the load listener; if none is set yet, they are remembered
 * in a flag and replayed once one is set. Every load request waits 30 seconds first, the initial
 * ones too.
 */
package com.dorrara.android.ad;

import android.os.AsyncTask;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.ad.DorraraAdListener.MAdListerer;
import com.dorrara.android.ad.DorraraAdListener.MAdLoadListener;

public class GoogleAd {
	/**
	 * Type codes, also passed to getAdKey to pick each ad unit id.
	 */
	public static final int IMAGE_AD = 0, VIDEO_AD = 1;
	private DorraraBase mDorrara;

	private boolean isEnable;
	private InterstitialAd imageAd, videoAd;
	private MAdLoadListener adLoadListener;
	private MAdListerer imageAdListener, videoAdListener;
	/**
	 * Set when an ad loads before any load listener exists; setAdLoadListener replays and clears
	 * them.
	 */
	private boolean imageAdLoad, videoAdLoad;

	public GoogleAd(DorraraBase dorrara) {
		mDorrara = dorrara;
		isEnable = true;
		imageAd = new InterstitialAd(mDorrara.getActivity());
		imageAd.setAdUnitId(dorrara.getAdKey(IMAGE_AD));
		videoAd = new InterstitialAd(mDorrara.getActivity());
		videoAd.setAdUnitId(dorrara.getAdKey(VIDEO_AD));
		imageAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// 廣告播完後load下一則廣告
				if (imageAdListener != null)
					imageAdListener.onAdFinished();
				// The closed ad is no longer loaded, so this schedules the next one.
				requestNewInterstitial(imageAd);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				requestNewInterstitial(imageAd);
			}

			@Override
			public void onAdLeftApplication() {
				if (imageAdListener != null)
					imageAdListener.onAdClicked();
			}

			@Override
			public void onAdLoaded() {
				if (adLoadListener != null)
					adLoadListener.onAdLoaded(IMAGE_AD);
				else
					imageAdLoad = true;
			}

			@Override
			public void onAdOpened() {
				if (imageAdListener != null)
					imageAdListener.onAdShowed();
			}

		});
		videoAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				if (videoAdListener != null)
					videoAdListener.onAdFinished();
				requestNewInterstitial(videoAd);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				requestNewInterstitial(videoAd);
			}

			@Override
			public void onAdLeftApplication() {
				if (videoAdListener != null)
					videoAdListener.onAdClicked();
			}

			@Override
			public void onAdLoaded() {
				if (adLoadListener != null)
					adLoadListener.onAdLoaded(VIDEO_AD);
				else
					videoAdLoad = true;
			}

			@Override
			public void onAdOpened() {
				if (videoAdListener != null)
					videoAdListener.onAdShowed();
			}

		});

		requestNewInterstitial(imageAd);
		requestNewInterstitial(videoAd);
	}

	/**
	 * When false, showAd returns without showing anything or calling the listener.
	 */
	public void setIsEnable(boolean enable) {
		this.isEnable = enable;
	}

	public void setAdLoadListener(MAdLoadListener listener) {
		this.adLoadListener = listener;
		if (imageAdLoad)
			listener.onAdLoaded(IMAGE_AD);
		if (videoAdLoad)
			listener.onAdLoaded(VIDEO_AD);
		imageAdLoad = false;
		videoAdLoad = false;
	}

	public void showAd(int adType, MAdListerer listener) {
		if (isEnable) {
			InterstitialAd selectedAd = null;
			switch (adType) {
			case IMAGE_AD:
				selectedAd = imageAd;
				// The listener is stored before the readiness check, so later open, click and
				// close events for this ad type go to it.
				imageAdListener = listener;
				break;
			case VIDEO_AD:
				selectedAd = videoAd;
				videoAdListener = listener;
				break;
			default:
				// An unknown type reports finished at once instead of showing anything.
				listener.onAdFinished();
				return;
			}
			if (selectedAd != null && selectedAd.isLoaded()) {
				final InterstitialAd ad = selectedAd;
				// show() is posted to the activity's UI thread, as the SDK's show must run there.
				mDorrara.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ad.show();
					}
				});
			} else {
				listener.onNotReady();
			}
		}
	}

	// Waits 30 seconds before loading the next ad
	private void requestNewInterstitial(final InterstitialAd ad) {
		// Skips scheduling when a load is already running or a loaded ad is waiting to be shown.
		if (!ad.isLoading() && !ad.isLoaded()) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						// The wait runs on the thread-pool executor; onPostExecute then calls
						// loadAd on the main thread.
						Thread.sleep(30000l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void param) {
					AdRequest adRequest = new AdRequest.Builder().build();
					ad.loadAd(adRequest);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
