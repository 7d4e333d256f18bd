/*
 * Stand-in for the game platform's com.lk.sdk.BasePluginInterface: the face that the platform calls on
 * a plug-in (PluginInterface). The platform's lifecycle hooks onResume, onPause and onStop do nothing
 * here; every other call is the plug-in's to answer.
 */
package com.lk.sdk;

import android.app.Activity;
import android.content.Intent;

public abstract class BasePluginInterface<T> {

	public abstract void init(Activity activity);

	public abstract void login(Activity activity, String ext);

	public abstract void userCenter(String ext);

	public abstract void logout(String ext);

	public abstract void pay(String orderID, String amount, String customInfo,
			String productName, String productDesc, String productID,
			String rate, String notifyURL, String ext);

	public abstract void enterGame(String sid, String ext);

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void inviteFriend(String appRequestMessage);

	public abstract void deinit();
}
