/*
 * A singleton that connects the Dorrara SDK to the login, payment, logout and leave callbacks
 * inherited from BasePlatformState. init stores the activity, then on the UI thread creates the
 * Dorrara instance and tries to resume a saved session. login either reports that resumed session
 * or shows an auth panel whose buttons come back to onClick, which starts Facebook or guest login
 * with the shared listener. Most SDK calls are posted to the UI thread through mActivity, so init
 * must run first, and mDorrara exists only after its posted runnable has run. enterGame stores the
 * server id that pay later passes to the payment dialog.
 */
package com.lk.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.AppEventsLogger;
import com.lk.sdk.facebook.listener.FBShareListener;
import com.dorrara.android.DorraraBase.DialogListener;
import com.dorrara.android.DorraraError;
import com.dorrara.android.payment.chooser.PaymentOption;
import com.dorrara.sdk.Dorrara;
import com.dorrara.sdk.DorraraAgent;

public class PlatformState extends BasePlatformState implements View.OnClickListener {
	private String TAG = "LK_Platform";
	/**
	 * Created eagerly, so every caller of getInstance shares one state object.
	 */
	private static final PlatformState _instance = new PlatformState();
	private Dorrara mDorrara;
	private String serverID;
	/**
	 * Set only in init from the session-resume result; login trusts it only if a player id and sig
	 * are also present.
	 */
	private boolean isLogin;
	/**
	 * Created by login's fallback branch and dismissed in onClick, so onClick depends on login
	 * having shown the panel.
	 */
	private AlertDialog dialog = null;
	/**
	 * Stays null until init; the lifecycle forwarders check for null and do nothing before then,
	 * but the other methods assume it is set.
	 */
	public Activity mActivity = null;

	public static PlatformState getInstance() {
		return _instance;
	}

	public void init(Activity activity) {
		mActivity = activity;
		// Create dorrara
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				String sandbox = getMeteDataByKey(mActivity, "sandbox");

				// Sandbox mode is on only when the meta-data value equals "true" in any case; a
				// missing or other value turns it off. It is set before the Dorrara instance is
				// built.
				Dorrara.setSandBox("true".equalsIgnoreCase(sandbox));

				mDorrara = new Dorrara(mActivity);

				isLogin = mDorrara.resumeSessionIfPossible();

				Log.i(TAG, "isLogin : " + isLogin);
			}
		});

	}

	public void login() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String playerId = mDorrara.getPlayerId();
				String sig = mDorrara.getSig();

				// A resumed session is reported straight away only when id and sig are both
				// non-empty; otherwise the user chooses a login method.
				if (isLogin && !TextUtils.isEmpty(playerId) && !TextUtils.isEmpty(sig)) {
					Log.i(TAG, "playerId : " + playerId + "sig : " + sig);
					onLoginFinish(playerId, sig);
				} else {
					// The layout is looked up by name at runtime. Its buttons are found by tag,
					// and those tags must match the strings onClick compares.
					int rid = mActivity.getResources().getIdentifier("lk_auth_panel", "layout", mActivity.getPackageName());

					View view = View.inflate(mActivity, rid, null);

					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

					dialog = builder.create();
					dialog.show();
					dialog.setContentView(view);

					View btn_facebook = view.findViewWithTag("ib_auth_fb");
					btn_facebook.setOnClickListener(PlatformState.this);

					View btn_onekey = view.findViewWithTag("ib_auth_onekey");
					btn_onekey.setOnClickListener(PlatformState.this);
				}
			}
		});

	}

	public void pay(final String rate, final String productName,
			final String orderId, final String customInfo, final String amount,
			final String productId, final String productDesc, final String ext) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The stored serverID from enterGame and customInfo go with the payment request;
				// before enterGame, serverID is null.
				PaymentOption paymentOption = new PaymentOption(
						mDorrara.getActivity(), mDorrara,
						mDorrara.getPlayerId(), new DialogListener() {
							@Override
							public void onError(DorraraError e) {
								e.printStackTrace();
								onPayFinish(PAY_STATUS.FAILED);
							}

							@Override
							public void onComplete(Bundle values) {
								// Success is reported only after payment_sig is parsed with the
								// secret key from meta-data and its "error" entry reads "false";
								// any other value reports nothing.
								String mplusSecretKey = getMeteDataByKey(mActivity, "mplus_secretkey");

								Bundle result = Dorrara.parseSingedRequest(
										values.getString("payment_sig"),
										mplusSecretKey);
								
								if (result.getString("error").equals("false")) {
									onPayFinish(PAY_STATUS.SUCCESS);
								}
							}

							@Override
							public void onCancel() {
								onPayFinish(PAY_STATUS.CANCEL);
							}
						}, serverID, customInfo);
				paymentOption.showDialog();
			}

		});

	}

	public void userCenter() {
		// Unlike most methods here, this calls the base hook on the caller's thread.
		onUserCenter();
	}

	public void logout() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only completion reports onLogoutFinish; error and cancel report nothing.
				mDorrara.logout(new DialogListener() {

					@Override
					public void onError(DorraraError e) {
					}

					@Override
					public void onComplete(Bundle values) {
						onLogoutFinish();
					}

					@Override
					public void onCancel() {
					}
				});
			}
		});

	}

	public void deinit() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DorraraAgent.onDestroy(mActivity);
				onLeavePlatform();
			}
		});

	}

	public void onResume() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DorraraAgent.onResume(mActivity, mDorrara);
					AppEventsLogger.activateApp(mActivity, "YOUR_FACEBOOK_APP_ID");
				}
			});
		}
	}

	public void onPause() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DorraraAgent.onPause(mActivity);
					AppEventsLogger.deactivateApp(mActivity, "YOUR_FACEBOOK_APP_ID");
				}
			});
		}
	}

	public void onStop() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread and needs mDorrara, which exists only after init's
					// runnable has run.
					mDorrara.handleActivityResult(requestCode, resultCode, data);
				}
			});
		}
	}

	public void enterGame(String serverID) {
		this.serverID = serverID;
	}

	public void bindFB(final LKBindListener listener) {
			// This runs on the caller's thread, and each outcome is only logged.
			mDorrara.login(Dorrara.FB_BIND, new DialogListener() {

			@Override
			public void onError(DorraraError e) {
				e.printStackTrace();
				Log.d(TAG, "bindFB onError");
			}

			@Override
			public void onComplete(Bundle values) {
				Log.d(TAG, "bindFB onComplete");
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "bindFB onCancel");
			}

		});
	}

	public void share(String shareUrl, String imgUrl, String title,
			String subTitle, final FBShareListener listener) {
		Bundle params = new Bundle();
		params.putString("name", title);
		params.putString("caption", subTitle);
		// The description is always sent empty; the other four values come from the caller.
		params.putString("description", "");
		params.putString("link", shareUrl);
		params.putString("picture", imgUrl);
		mDorrara.publishStory(params, new DialogListener() {
			@Override
			public void onError(DorraraError e) {
			}

			@Override
			public void onComplete(Bundle values) {

				String postId = values.getString("postId");
				String status = values.getString("status");

				Log.i(TAG, "postId : " + postId + "  ,status : " + status);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 
	 * inviteStr: 無用
	 * 
	 */
	public void invite(String inviteStr) {
		// Opens the "message" request dialog; every callback is empty, so no result is reported.
		mDorrara.requestDialog("message", new DialogListener() {

			@Override
			public void onError(DorraraError e) {
			}

			@Override
			public void onComplete(Bundle values) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Shared by both login buttons, so Facebook and guest login end in the same callbacks.
	 */
	private DialogListener listener = new DialogListener() {

		@Override
		public void onError(DorraraError error) {
			error.printStackTrace();
			// 登入失敗
			onLoginFailed();
		}

		@Override
		public void onComplete(Bundle value) {

			String playerId = mDorrara.getPlayerId();
			String sig = mDorrara.getSig();

			Log.i(TAG, "loging playerId: " + playerId + "  ,sig : " + sig);
			// A completed login without both id and sig is reported as a logout, not as a failure.
			if (!TextUtils.isEmpty(playerId) && !TextUtils.isEmpty(sig)) {
				onLoginFinish(playerId, sig);
			} else {
				onLogoutFinish();
			}
		}

		@Override
		public void onCancel() {
			onLoginFailed();
		}
	};

	@Override
	public void onClick(View v) {
		// Tags are compared without regard to case. An unknown tag starts no login, but the dialog
		// is still dismissed.
		String tag = (String) v.getTag();

		if ("ib_auth_fb".equalsIgnoreCase(tag)) {
			Log.d(TAG, "facebook login method access");
			mDorrara.login(Dorrara.FB_LOGIN, listener);
		} else if ("ib_auth_onekey".equalsIgnoreCase(tag)) {
			Log.d(TAG, "onekey login method access");
			mDorrara.login(Dorrara.GUEST_LOGIN, listener);
		}

		dialog.dismiss();
	}
}
