/*
 * Carries a player's user id, app id and sign, which the controller puts into reward intents and
 * usage records. bindUser sends this user's id and sign together with another user's to the server
 * on a background thread.
 */
package com.dorrara.gameball;

import android.os.AsyncTask;

import com.dorrara.gameball.util.JSONParser;

import org.json.JSONObject;

public class GameBallUser {
	public static final String SIGN = "userSign";
	public static final String USER_ID = "userId";
	public static final String APP_ID = "appId";
	private String appId;
	private String userId;
	private String sign;
	private String email;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGameId() {
		return appId;
	}

	public void setGameId(String gameId) {
		appId = gameId;
	}

	public String getSign() {
		return sign;
	}

	public GameBallUser(String uId, String gId, String sig) {
		userId = uId;
		appId = gId;
		sign = sig;
	}

	public void bindUser(final GameBallUser nuser) {
		// Names and values alternate, and the array becomes the varargs params of doInBackground.
		String[] pairs = {
				"guestUserId", userId,
				"guestUserSign", sign, 
				"bindUserId",nuser.getUserId(),
				"bindUserSign",nuser.getSign(),
				"appId",nuser.getGameId()};
		// The request runs in doInBackground, so the network call stays off the UI thread.
		new AsyncTask<String, String, JSONObject>() {

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject json = new JSONParser().getJSONFromUrl(
						"https://gameball.example/user/bindGuest", params);			
				return json;
			}

		}.execute(pairs);

	}

}
