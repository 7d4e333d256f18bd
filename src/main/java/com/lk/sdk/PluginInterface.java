/*
 * A lazily created singleton that carries out the BasePluginInterface entry points by forwarding
 * each call to the PlatformState singleton. init must be forwarded first, because PlatformState
 * keeps the activity that the later calls use. The lifecycle hooks run the base implementation
 * before PlatformState's. The share and invite overloads log their inputs and then reach
 * PlatformState's share or invite.
 */
package com.lk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lk.sdk.facebook.listener.FBShareListener;

public class PluginInterface extends BasePluginInterface<PlatformState> {

	private static PluginInterface mInterface;

	/**
	 * Built on first call and reused afterwards.
	 */
	public static PluginInterface getInstance() {
		if (mInterface == null) {
			mInterface = new PluginInterface();
		}
		return mInterface;
	}

	@Override
	public void init(Activity activity) {
		PlatformState.getInstance().init(activity);
	}

	@Override
	public void login(Activity activity, String ext) {
		PlatformState.getInstance().login();
	}

	@Override
	public void userCenter(String ext) {
		PlatformState.getInstance().userCenter();
	}

	@Override
	public void logout(String ext) {
		PlatformState.getInstance().logout();
	}

	@Override
	public void pay(String orderID, String amount, String customInfo,
			String productName, String productDesc, String productID,
			String rate, String notifyURL, String ext) {

		// The argument order differs between the two signatures: rate moves first and orderID
		// third, so each value has to be matched by name when either signature changes.
		PlatformState.getInstance().pay(rate, productName, orderID,
				customInfo, amount, productID, productDesc, ext);
	}

	@Override
	public void enterGame(String sid, String ext) {
		// Only the server id is kept; PlatformState.pay later sends it with the payment dialog.
		PlatformState.getInstance().enterGame(sid);
	}

	@Override
	public void onResume() {
		// The base hook runs before PlatformState, which does nothing until init has set its
		// activity.
		super.onResume();
		PlatformState.getInstance().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		PlatformState.getInstance().onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		PlatformState.getInstance().onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void bindFB(LKBindListener listener) {
		PlatformState.getInstance().bindFB(listener);
	}

	/**
	 * 
	 * shareUrl 跳轉連結
	 * imgUrl 圖片網址
	 * title 內容標題
	 * subTitle 副標題
	 * 
	 */
	@Deprecated
	public void share(String shareUrl, String imgUrl, String title, String subTitle) {
		Log.d("LK_Platform", "shareUrl = " + shareUrl);
		Log.d("LK_Platform", "imageUrl = " + imgUrl);
		Log.d("LK_Platform", "title = " + title);
		Log.d("LK_Platform", "subTitle = " + subTitle);

		// Passes a null listener to the same share path as the overload below.
		PlatformState.getInstance().share(shareUrl, imgUrl, title, subTitle, null);
	}

	/**
	 * 
	 * shareUrl 跳轉連結
	 * imgUrl 圖片網址
	 * title 內容標題
	 * subTitle 副標題
	 * shareListener 分享結果事件監聽
	 */
	public void share(String shareUrl, String imgUrl, String title, String subTitle, FBShareListener shareListener) {
		Log.d("LK_Platform", "shareUrl = " + shareUrl);
		Log.d("LK_Platform", "imageUrl = " + imgUrl);
		Log.d("LK_Platform", "title = " + title);
		Log.d("LK_Platform", "subTitle = " + subTitle);

		PlatformState.getInstance().share(shareUrl, imgUrl, title, subTitle, shareListener);
	}

	@Override
	@Deprecated
	public void inviteFriend(String appRequestMessage) {
		Log.i("BasePluginInterface", "invite");
		PlatformState.getInstance().invite(appRequestMessage);
	}
	
	public void inviteFriend(String titleText, String previewImageUrl) {
		Log.i("BasePluginInterface", "inviteFriend");
		// An empty string is passed, and it opens the same "message" request dialog as the
		// deprecated overload.
		PlatformState.getInstance().invite("");
	}
	
	@Override
	public void deinit() {
		PlatformState.getInstance().deinit();
	}
}
