/*
 * Wires the floating ball menu to its actions and counts what the player taps. The constructor
 * builds a GameBallView that calls back into onGameBallButtonClick, which opens the home page, a
 * web service page or a reward screen, or passes other ids to the listener. recordAction and
 * sendActionRecord work on static state shared by all instances: counts in actionData are uploaded
 * with the recordData bundle that setGbuser fills, so nothing is sent until a non-null user has
 * been set.
 */
package com.dorrara.gameball;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.Util;
import com.dorrara.gameball.task.RewardActivity;
import com.dorrara.gameball.task.WebViewServiceActivity;
import com.dorrara.gameball.util.GameBallTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameBallController {
	/**
	 * Checked only by sendActionRecord; while it is false, actions are still counted and nothing
	 * is uploaded.
	 */
	public static boolean logEnable = true;
	public static String customData = null;
	public static Bundle recordData = null;
	/**
	 * Maps action name to tap count, e.g. {"ClickGiftList": 2} after two gift taps; null before
	 * the first recordAction and again after each upload.
	 */
	public static Map<String, Integer> actionData = null;
	private GameBallSrc gbsrc;
	private GameBallUser gbuser;
	private GameBallView gbview;
	private String homePageUrl;
	private String csServiceUrl;
	private Context mContext;
	private GameBallListener listener;
	private boolean userRegistered;

	public GameBallController(Context context, GameBallSrc src) {
		mContext = context;
		gbsrc = src;
		// The view adds its window during construction but keeps it hidden until showBall.
		gbview = new GameBallView(mContext, this, gbsrc);
		homePageUrl = gbsrc.getHomeLink();
		csServiceUrl = "http://mobile.helpsite.example/" + "site/service";
		userRegistered = false;
	}

	public void setGbuser(GameBallUser user) {
		if (user != null) {
			gbuser = user;
			// The time stamp is the moment of this call, not of the upload, and client_app_id
			// takes whatever customData holds now, so customData must be set before the user.
			recordData = new Bundle();
			recordData.putString("user_id", gbuser.getUserId());
			recordData.putString("app_id", gbuser.getGameId());
			recordData
					.putString(
							"time",
							Util.getDateWithFormat(System.currentTimeMillis(),
									"yyyy-MM-dd HH:mm:ss"));
			recordData.putString("client_app_id", customData);
			connectToTapjoy();
		} else {
			// Passing null clears the user and the record bundle, and also hides the ball.
			gbuser = null;
			recordData = null;
			hideBall();
		}
	}

	public void setUserRegistered(boolean userRegistered) {
		this.userRegistered = userRegistered;
	}

	public void connectToTapjoy() {
		GameBallTool.connectToTapjoy(mContext, gbuser, false);
	}

	public void setListener(GameBallListener listener) {
		this.listener = listener;
	}

	public void showBall() {
		gbview.showBall();
	}

	public void hideBall() {
		gbview.hideBall();
	}

	/**
	 * Matches GameBallSrc's four button ids; id 0 never arrives here because the view handles its
	 * home button itself.
	 */
	public void onGameBallButtonClick(int id) {
		switch (id) {
		case GameBallSrc.MAIN_PAGE:
			recordAction("ClickHomePage");
			try {
				Intent myIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(homePageUrl));
				mContext.startActivity(myIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GameBallSrc.CS_SYSTEM:
			recordAction("ClickCsSystem");
			Intent csIntent = new Intent(mContext, WebViewServiceActivity.class);
			// With no user set, the player id falls back to an empty string. GIFT_GET below opens
			// nothing without a user.
			csIntent.putExtra("playerId", gbuser == null ? "" : gbuser
					.getUserId());
			csIntent.putExtra("csUrl", csServiceUrl);
			// NEW_TASK lets the activity start even when mContext is not an Activity.
			csIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(csIntent);
			break;
		case GameBallSrc.TAPJOY_AD:
			recordAction("ClickTapjoyAdWall");
			GameBallTool.connectToTapjoy(mContext, gbuser, true);
			break;
		case GameBallSrc.GIFT_GET:
			recordAction("ClickGiftList");
			// The tap is still counted here, since recordAction runs before this check.
			if (gbuser == null)
				break;
			Intent rewardIntent = new Intent(mContext, RewardActivity.class);
			rewardIntent.putExtra(GameBallUser.USER_ID, gbuser.getUserId());
			rewardIntent.putExtra(GameBallUser.APP_ID, gbuser.getGameId());
			rewardIntent.putExtra(GameBallUser.SIGN, gbuser.getSign());
			rewardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(rewardIntent);
			break;
		default:
			if (listener != null) {
				listener.onGameBallButtonClick(id);
			}
			break;

		}

	}

	/**
	 * Adds one to the action's count, creating the map on first use; two calls with "OpenMenu"
	 * leave {"OpenMenu": 2}.
	 */
	public static void recordAction(String action) {
		if (actionData == null) {
			actionData = new HashMap<String, Integer>();

		}
		if (actionData.containsKey(action)) {
			actionData.put(action, actionData.get(action) + 1);
		} else {
			actionData.put(action, 1);
		}

	}

	/**
	 * The counts become a JSON string under action_data in recordData itself, the request gets a
	 * copy of the bundle, and actionData is reset so each upload carries only the counts since the
	 * previous one.
	 */
	public static void sendActionRecord() {
		if (recordData != null && actionData != null && !actionData.isEmpty()
				&& logEnable) {
			JSONObject json = new JSONObject(actionData);
			recordData.putString("action_data", json.toString());
			new AsyncRequest(
					"https://gameball.example/user/actionRecord",
					Util.Method.get, new Bundle(recordData)) {
			}.execute();
			actionData = null;
		}

	}

	/**
	 * Asks ouser to bind nuser on the server and keeps ouser as the current user; recordData stays
	 * as setGbuser left it.
	 */
	public void bindUser(GameBallUser ouser, GameBallUser nuser) {
		ouser.bindUser(nuser);
		gbuser = ouser;
	}

	public static interface GameBallListener {

		public void onGameBallButtonClick(int id);
	}
}
