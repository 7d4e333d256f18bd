/*
 * Draws the ball as a floating overlay window and turns touches on it into drags, menu toggles and
 * button actions. createView builds every view and adds the window, which stays hidden until
 * showBall places and reveals it. Each button's onTouch handles the whole gesture: a press records
 * the start point, moves drag the window, and a release that barely moved counts as a click before
 * relocateView slides the ball back to the right edge.
 */
package com.dorrara.gameball;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrara.android.R;
import com.dorrara.android.Util;

import java.util.ArrayList;

public class GameBallView implements View.OnTouchListener {
	/**
	 * Zero until the first showBall reads the display size, so drag clamping depends on showBall
	 * having run.
	 */
	private int screenWidth;
	private int screenHeight;

	private int buttonWidthPx;
	private int buttonHeightPx;
	/**
	 * In dp; createView converts them to buttonWidthPx and buttonHeightPx, which bound the drag
	 * area and the snap position.
	 */
	private static final int buttonHeight = 50;
	private static final int buttonWidth = 50;
	private WindowManager windowManager;

	private LinearLayout buttonsview;
	private LinearLayout homebuttonview;
	private LinearLayout gameballview;
	private WindowManager.LayoutParams windowManagerParams;

	private TextView infoview;
	private boolean isBallShow;
	/**
	 * True while the function row and info line are shown; drags then move the ball only
	 * vertically.
	 */
	private boolean isBallMenuShow;
	private int buttonNum;
	private String message;
	private String messageLink;

	private ImageButton homeButton;

	private ArrayList<ImageButton> gameballButtons;

	private GameBallSrc gameballSrc;

	private GameBallController gameballCon;

	private float tempX;
	private float tempY;

	private Context mContext;
	/**
	 * Lets showBall place the window just once, so later shows keep the position the user dragged
	 * to.
	 */
	private boolean isFirstShow;
	private ObjectAnimator animX;
	private ObjectAnimator animY;
	private int originalX;
	private int originalY;

	public GameBallView(Context context, GameBallController controller, GameBallSrc src) {
		gameballCon = controller;
		gameballSrc = src;
		mContext = context;
		Bundle gameballSetting = src.getSettings();

		message = gameballSetting.getString("message");
		this.messageLink = gameballSetting.getString("messageLink");
		isBallShow = false;
		isBallMenuShow = false;
		isFirstShow = true;
		gameballButtons = new ArrayList<ImageButton>();
		createView();
		gameballview.setVisibility(View.GONE);

		Log.d("gameball", screenWidth + "," + screenHeight);

	}

	public void setInfo(String gballinfo) {
		this.message = gballinfo;
		infoview.setText(gballinfo);
	}

	/**
	 * Rebuilds the function buttons, pairing image i with function id i, so the function list must
	 * be at least as long as the image list. Each button uses this view as its touch listener, so
	 * drags and clicks behave alike on every button.
	 */
	public void updateFromSrc() {
		gameballButtons.clear();
		buttonsview.removeAllViews();
		LinearLayout.LayoutParams imgButtonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgButtonParams.setMargins(0, 0, 0, 0);
		ArrayList<Integer> resid = gameballSrc.getImgsSrc();
		ArrayList<Integer> ids = gameballSrc.getFunctionList();
		buttonNum = resid.size();
		for (int i = 0; i < resid.size(); i++) {
			ImageButton button = new ImageButton(mContext);
			button.setImageResource(resid.get(i));
			button.setBackgroundDrawable(null);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setLayoutParams(imgButtonParams);
			button.setAdjustViewBounds(true);
			button.setScaleType(ImageView.ScaleType.CENTER_CROP);
			button.setPadding(0, 0, 0, 0);
			// onButtonClick reads the function code from this id, and 0 would be taken as the home
			// button.
			button.setId(ids.get(i));
			button.setOnTouchListener(this);
			gameballButtons.add(button);
			buttonsview.addView(button);
		}
	}

	public void showBall() {
		// On a 1080 x 1920 display the ball first appears at x 1055, y 960: 25 pixels from the
		// right edge, halfway down.
		if (isFirstShow) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			windowManagerParams.x = screenWidth - 25;
			windowManagerParams.y = screenHeight / 2;
			windowManager.updateViewLayout(gameballview, windowManagerParams);
			isFirstShow = false;
		}
		isBallShow = true;
		gameballview.setVisibility(View.VISIBLE);
	}

	public void hideBall() {
		isBallShow = false;
		gameballview.setVisibility(View.GONE);

	}

	/**
	 * Builds a vertical window: a row with the home button followed by the hidden function row,
	 * and below it, only when the settings held a message, a tappable info line. The window is
	 * added to the WindowManager at the end, after which other methods move it with
	 * updateViewLayout.
	 */
	public void createView() {
		buttonWidthPx = Util.dip2px(mContext, buttonWidth);
		buttonHeightPx = Util.dip2px(mContext, buttonHeight);

		LinearLayout.LayoutParams wrapLayPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams rowLayPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				buttonHeightPx);
		gameballview = new LinearLayout(mContext);
		gameballview.setLayoutParams(wrapLayPar);
		gameballview.setOrientation(LinearLayout.VERTICAL);

		homebuttonview = new LinearLayout(mContext);
		homebuttonview.setLayoutParams(rowLayPar);
		homebuttonview.setOrientation(LinearLayout.HORIZONTAL);

		buttonsview = new LinearLayout(mContext);
		buttonsview.setLayoutParams(rowLayPar);
		buttonsview.setOrientation(LinearLayout.HORIZONTAL);
		buttonsview.setVisibility(View.GONE);

		LinearLayout.LayoutParams imgButtonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgButtonParams.setMargins(0, 0, 0, 0);
		homeButton = new ImageButton(mContext);
		homeButton.setBackgroundDrawable(null);
		homeButton.setBackgroundColor(Color.TRANSPARENT);
		homeButton.setImageResource(R.drawable.gameballicon);
		if (homeButton.getDrawable() instanceof AnimationDrawable) {
			AnimationDrawable gameballanim = (AnimationDrawable) homeButton
					.getDrawable();
			gameballanim.start();
		}
		homeButton.setLayoutParams(imgButtonParams);
		homeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		homeButton.setAdjustViewBounds(true);
		homeButton.setPadding(0, 0, 0, 0);
		homeButton.setId(0);
		homeButton.setOnTouchListener(this);
		gameballButtons.add(homeButton);
		homebuttonview.addView(homeButton, imgButtonParams);
		updateFromSrc();

		gameballview.addView(homebuttonview);
		homebuttonview.addView(buttonsview);

		infoview = new Util.ScrollingTextView(mContext);
		if (message != null) {
			infoview.setVisibility(View.GONE);
			LinearLayout.LayoutParams infoLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, buttonHeightPx);
			infoview.setBackgroundResource(R.drawable.gameballinfores);

			infoview.setTextColor(Color.WHITE);
			infoview.setGravity(Gravity.CENTER);
			infoview.setTextSize(20);
			infoview.setText(message);

			gameballview.addView(infoview, infoLayout);
			infoview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (messageLink != null) {
						GameBallController.recordAction("ClickMessage");
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(messageLink)));

					}

				}
			});
		}

		windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		windowManagerParams = new AnimLayoutParams(windowManager, gameballview);
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 設置window type
		windowManagerParams.format = PixelFormat.RGBA_8888; // 設置圖片格式，效果為背景透明
		// Not focusable keeps key input with the window below; not touch modal lets touches
		// outside the ball reach other windows.
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 設置Window flag

		// Top-left gravity makes x and y offsets from the screen's top-left corner, which the
		// clamp and snap math assume.
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		windowManager.addView(gameballview, windowManagerParams);

	}

	/**
	 * Id 0 toggles the menu: opening shows the function row and info line, swaps in the back icon
	 * and counts "OpenMenu"; closing hides them and restores the ball icon, restarting its
	 * animation because setImageResource installs a fresh drawable.
	 */
	private void onButtonClick(View v) {

		switch (v.getId()) {
		case 0:
			if (isBallMenuShow) {
				buttonsview.setVisibility(View.GONE);
				infoview.setVisibility(View.GONE);
				isBallMenuShow = false;
				homeButton.setImageResource(R.drawable.gameballicon);
				if (homeButton.getDrawable() instanceof AnimationDrawable) {
					AnimationDrawable gameballanim = (AnimationDrawable) homeButton
							.getDrawable();
					gameballanim.start();
				}

			} else {
				GameBallController.recordAction("OpenMenu");
				buttonsview.setVisibility(View.VISIBLE);
				infoview.setVisibility(View.VISIBLE);
				isBallMenuShow = true;
				homeButton.setImageResource(R.drawable.gameballback);

			}
			break;
		default:
			gameballCon.onGameBallButtonClick(v.getId());
			break;

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A window at x 500 with a touch that began at raw x 700 and is now at 650 moves to
			// 450, before clamping.
			updateViewPosition(originalX + event.getRawX() - tempX, originalY
					+ event.getRawY() - tempY);
			break;

		case MotionEvent.ACTION_DOWN:

			tempX = event.getRawX();
			tempY = event.getRawY();
			originalX = windowManagerParams.x;
			originalY = windowManagerParams.y;

			break;

		case MotionEvent.ACTION_UP:
			// a touch that barely moved counts as a click
			if (Math.abs(event.getRawX() - tempX) < Util.dip2px(mContext, 5)
					&& Math.abs(event.getRawY() - tempY) < Util.dip2px(mContext, 5)) {
				onButtonClick(v);
			}
			// Runs after every release, taps included, so the ball always returns to the right
			// edge.
			relocateView();
			break;

		}
		return false;
	}

	/**
	 * Keeps the ball's top-left within the screen less one button size; with screenWidth 1080 and
	 * buttonWidthPx 100, an x of 1200 becomes 980, and while the menu is open x is pinned to 980.
	 */
	private void updateViewPosition(float x, float y) {

		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		if (y > screenHeight - buttonHeightPx) {
			y = screenHeight - buttonHeightPx;
		}
		if (x > screenWidth - buttonWidthPx) {
			x = screenWidth - buttonWidthPx;
		}

		if (isBallMenuShow) {
			x = screenWidth - buttonWidthPx;
		}
		Log.d("gameball", screenWidth + "," + screenHeight);
		windowManagerParams.x = (int) x;
		windowManagerParams.y = (int) y;
		windowManager.updateViewLayout(gameballview, windowManagerParams);
	}

	// animates the ball back to the right screen edge
	private void relocateView() {
		int h = gameballview.getWidth() / 2;
		int destX = screenWidth - buttonWidthPx;

		Log.d("gameball", h + "," + screenWidth / 2);
		if (animX != null && animX.isRunning()) {
			animX.end();
		}
		if (animY != null && animY.isRunning()) {
			animY.end();
		}
		// ObjectAnimator reaches the "x" property through AnimLayoutParams.setX(int), which writes
		// x and calls updateViewLayout on every frame, so the window slides; y stays where the
		// drag left it.
		animX = ObjectAnimator.ofInt(windowManagerParams, "x", new int[] {
				destX });
		animX.setDuration(300);
		animX.setInterpolator(new DecelerateInterpolator());
		animX.start();
	}

	/**
	 * Layout params with int x and y accessors that ObjectAnimator can drive; each setter pushes
	 * the new position to the WindowManager at once.
	 */
	public class AnimLayoutParams extends WindowManager.LayoutParams {
		private WindowManager winManager;
		private ViewGroup view;

		public AnimLayoutParams(WindowManager winManager, ViewGroup view) {
			this.winManager = winManager;
			this.view = view;
		}

		public int getX() {
			return x;
		}

		public void setX(int newX) {
			x = newX;
			winManager.updateViewLayout(view, this);
		}

		public int getY() {
			return y;
		}

		public void setY(int newY) {
			y = newY;
			winManager.updateViewLayout(view, this);
		}
	}

}
