/*
 * Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads): a full-screen ad
 * for one ad unit, loaded once and shown once.
 *
 * loadAd answers on the main looper: with no ad unit id the load fails (onAdFailedToLoad with
 * error code 1, an invalid request), with one it loads (onAdLoaded); isLoading is true until then.
 * show() on a loaded ad opens a plain ad Dialog (the ad unit's text, and a "Close" button) and
 * answers onAdOpened; the ad is used up (no longer loaded) once shown. Clicking the ad's text
 * answers onAdLeftApplication; closing the dialog answers onAdClosed. show() on an ad that is not
 * loaded does nothing.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class InterstitialAd {
	private static final int ERROR_CODE_INVALID_REQUEST = 1;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAdUnitId;
	private AdListener mAdListener;
	private volatile boolean mLoading, mLoaded;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public boolean isLoading() {
		return mLoading;
	}

	public void loadAd(AdRequest adRequest) {
		mLoading = true;
		final boolean hasAdUnit = !TextUtils.isEmpty(mAdUnitId);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoading = false;
				if (hasAdUnit) {
					mLoaded = true;
					if (mAdListener != null)
						mAdListener.onAdLoaded();
				} else if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public void show() {
		if (!mLoaded)
			return;
		mLoaded = false;

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView adView = new TextView(mContext);
		adView.setText("Ad: " + mAdUnitId);
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdListener != null)
					mAdListener.onAdLeftApplication();
			}
		});
		layout.addView(adView);

		Button closeButton = new Button(mContext);
		closeButton.setText("Close");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(closeButton);

		dialog.setContentView(layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (mAdListener != null)
					mAdListener.onAdClosed();
			}
		});
		dialog.show();
		if (mAdListener != null)
			mAdListener.onAdOpened();
	}
}
