package com.dorrara.android.tool;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Close cross of the ad and payment dialogs: a small square with an "X" that carries its own
 * RelativeLayout.LayoutParams.
 */
public class CloseButton extends TextView {

	private static final int SIZE_DP = 30;

	public CloseButton(Context context) {
		super(context);
		setText("X");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setLayoutParams(new RelativeLayout.LayoutParams(dp2px(SIZE_DP), dp2px(SIZE_DP)));
	}

	public int dp2px(int dp) {
		float d = getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * d);
	}
}
