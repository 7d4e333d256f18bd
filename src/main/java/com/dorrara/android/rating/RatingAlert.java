package com.dorrara.android.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

/**
 * Asks the player to rate the app once every enterCount starts. Each check() counts one start.
 * Yes opens the store page and stops asking; No starts the count again.
 */
public class RatingAlert {
	private static final String TAG = "dorrara";
	private static final String RATING_SHAREPREF = "dorrara_rating";
	private static final String ENTER_COUNT = "enter_count";
	private static final String RATED = "rated";

	private Activity mActivity;
	private String mPackageId;
	private int mEnterCount;

	public RatingAlert(Activity activity, String packageId, int enterCount) {
		mActivity = activity;
		mPackageId = packageId;
		mEnterCount = enterCount;
	}

	public void check() {
		final SharedPreferences sharedPref = mActivity.getSharedPreferences(RATING_SHAREPREF, Context.MODE_PRIVATE);
		if (sharedPref.getBoolean(RATED, false)) {
			return;
		}
		int count = sharedPref.getInt(ENTER_COUNT, 0) + 1;
		sharedPref.edit().putInt(ENTER_COUNT, count).commit();
		Util.log(TAG, "RatingAlert enter count " + count + "/" + mEnterCount);
		if (count < mEnterCount) {
			return;
		}
		// A dialog closed by back leaves the count as it is, so the next start asks again.
		new AlertDialog.Builder(mActivity).setTitle(MText.getText("Rate"))
				.setMessage(MText.getText("If you enjoy this game, would you take a moment to rate it?"))
				.setPositiveButton(MText.getText("Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sharedPref.edit().putBoolean(RATED, true).commit();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackageId));
						mActivity.startActivity(intent);
					}
				})
				.setNegativeButton(MText.getText("No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sharedPref.edit().putInt(ENTER_COUNT, 0).commit();
					}
				})
				.show();
	}

}
