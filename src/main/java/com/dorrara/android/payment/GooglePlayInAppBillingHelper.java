/*
 * Runs a Google Play in-app purchase against the Dorrara payment server in three network steps.
 * startFlow first registers an order with the server's prePayment endpoint, then sets up IabHelper
 * and launches the purchase. The result returns through handleActivityResult,
 * mIabPurchaseFinishedListener consumes the purchase, and mConsumeFinishedListener posts the
 * signed receipt to the record endpoint, whose reply reaches mDialogListener. consumeOwnedItems
 * repeats the consume-and-record steps for every purchase already in the inventory. Every path
 * goes through mHelper, which dispose sets to null.
 */
package com.dorrara.android.payment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.android.payment.util.IabResult;
import com.dorrara.android.payment.util.Inventory;
import com.dorrara.android.payment.util.Purchase;

import java.util.List;

public class GooglePlayInAppBillingHelper {

	public interface OnFinishedListener {
		public void onFinished();
	}

	private final static String TAG = "dorrara";
	/**
	 * Set in the constructor and cleared by dispose; a null value is how startFlow and the
	 * prePayment reply detect that the helper has been disposed.
	 */
	IabHelper mHelper;
	private String mCustomId;
	private String mServ;
	private String mSnid;
	private DorraraBase mDorrara;
	private DorraraBase.DialogListener mDialogListener;
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Success hands the purchase to consumeAsync, and the record post happens only after
		// consumption succeeds, in mConsumeFinishedListener. Failure goes to
		// mDialogListener.onError with the IabResult message.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Util.log(TAG, "GooglePlayBillingHelper finished purchase flow: " + result);

			if (result.isSuccess()) {
				Util.log(TAG, "GooglePlayBillingHelper start consume");
				// mConsumeFinishedListener is declared further down, but all field initializers
				// run before the constructor body, so it is set by the time this callback fires.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else {
				if (mDialogListener != null)
					mDialogListener.onError(new DorraraError(result.getMessage()));
				Util.log(TAG, "purchase failed");
			}
		}
	};

	/**
	 * Construction method
	 * 
	 * @param dorrara
	 *            : the {@link DorraraBase} object
	 * @param snid
	 *            : user identity
	 * @param serv
	 *            : server id
	 * @param customId
	 *            : custom id
	 * @param dialogListener
	 *            : DialogListener
	 */
	public GooglePlayInAppBillingHelper(DorraraBase dorrara, String snid, String serv, String customId,
			DorraraBase.DialogListener dialogListener) {
		// Fails before any field is set when no public key is configured, because IabHelper is
		// built with this key.
		String base64PublicKey = dorrara.getBase64PublicKey();
		if (TextUtils.isEmpty(base64PublicKey))
			throw new IllegalArgumentException(
					"base64PublicKey is empty, please user Dorrara.setBase64PublicKey() set");
		this.mDorrara = dorrara;
		this.mSnid = snid;
		this.mServ = serv;
		this.mCustomId = customId;
		this.mDialogListener = dialogListener;
		mHelper = new IabHelper(mDorrara.getActivity(), base64PublicKey);
		if (Util.getDebug())
			mHelper.enableDebugLogging(true);

		// Registers this instance on the DorraraBase object; the purchase result still has to
		// reach handleActivityResult for the flow to finish.
		dorrara.setGooglePlayInAppBillingHelper(this);
	}

	/**
	 * start transaction flow.
	 * 
	 * @param sku
	 *            : product id
	 * @param serv
	 *            : server id
	 * @param customId
	 *            : custom id
	 */
	public void startFlow(final String sku, final String serv, final String customId, final OnFinishedListener listener) {
		if (mHelper == null) {
			Util.log(TAG, "GooglePlayBillingHelper can not start folw, because this has disposed");
			return;
		}

		Util.log(TAG, "start payment flow");

		Util.log(TAG, "start setup");
		// md5 of snid, sku and the current time in ms, so two purchases of the same sku by the
		// same user get different values. The same remark goes to prePayment and to
		// launchPurchaseFlow, tying the server order to this purchase.
		final String remark = Util.md5(mSnid + sku + System.currentTimeMillis());
		prePostToServer(sku, serv, customId, remark, new DorraraBase.DialogListener() {

			// A failed pre-order only logs: the purchase flow is not started and mDialogListener
			// is not called. prePostToServer has already shown a toast if the reply was null.
			public void onError(DorraraError e) {
				Util.log(TAG, "Dorrara prePostToServer Failed: " + e.getErrorType());
			}

			public void onComplete(Bundle values) {
				// Checked again because the prePayment reply arrives asynchronously and dispose
				// may have run in the meantime.
				if (mHelper != null) {
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							Util.log(TAG, "GooglePlayBillingHelper finished setup: " + result);
							if (result.isSuccess()) {
								Util.log(TAG, "GooglePlayBillingHelper launch purchase flow");
								// The purchase result comes back as an activity result with
								// REQUEST_CODE_GOOGLE_BILLING, and that result must be passed to
								// handleActivityResult.
								mHelper.launchPurchaseFlow(mDorrara.getActivity(), sku, DorraraBase.REQUEST_CODE_GOOGLE_BILLING,
										mIabPurchaseFinishedListener, remark);
							} else if (mDialogListener != null) {
								mDialogListener.onError(new DorraraError(result.getMessage()));
							}
						}
					});
				}

			}

			public void onCancel() {

			}
		});

	}

	/**
	 * handle activity result.
	 * 
	 * @return boolean
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Delegates to IabHelper, which finishes the purchase flow and fires
		// mIabPurchaseFinishedListener for its request code. It must not be called after dispose,
		// because mHelper is null then.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * dispose object
	 */
	public void dispose() {
		if (mHelper != null) {
			mHelper.dispose();
			// Nulling the field makes later startFlow calls return early and makes a pending
			// prePayment reply skip setup.
			mHelper = null;
		}
	}

	/**
	 * consume owned items
	 */
	public void consumeOwnedItems() {
		// Setup, then an inventory query, then one consumeAsync over every owned purchase. Each
		// purchase that consumes successfully is posted to the record endpoint by
		// mConsumeMultFinishedListener. A failed setup or query ends the chain without notifying
		// any listener.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Util.log(TAG, "GooglePlayBillingHelper finished setup: " + result);
				if (result.isSuccess()) {
					Util.log(TAG, "GooglePlayBillingHelper launch purchase flow");
					mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							if (result.isSuccess()) {
								Util.log(TAG, "GooglePlayBillingHelper finished consume: " + result.getMessage());
								mHelper.consumeAsync(inv.getAllPurchases(), mConsumeMultFinishedListener);
							}
						}
					});

				}
			}
		});
	}

	/**
	 * Signs productId, remark and serv with the app secret key, then GETs the prePayment endpoint
	 * with snid, the signed request and customId. The sandbox or production base comes from
	 * DorraraBase.paymentSandBox, not from a Payment instance.
	 */
	private void prePostToServer(String productId, String serv, String customId, String remark,
			final DorraraBase.DialogListener prePostListener) {
		Util.log(TAG, "GooglePlayBillingHelper start pre-post to Dorrara server");
		Bundle SignedRequestParams = new Bundle();
		SignedRequestParams.putString("productId", productId);
		SignedRequestParams.putString("remark", remark);
		SignedRequestParams.putString("serv", serv);
		String SignedRequest = Util.generateSignedRequest(SignedRequestParams, mDorrara.getSecretKey());

		String url = (DorraraBase.paymentSandBox ? Payment.PAYMENT_URL_SANDBOX : Payment.PAYMENT_URL)
				+ mDorrara.getAppId() + "/googlewallet/prePayment";
		Bundle params = new Bundle();
		params.putString("snid", mSnid);
		params.putString("signedRequest", SignedRequest);
		params.putString("customId", customId);

		new AsyncRequest(url, Util.Method.get, params) {
			// Runs on the UI thread after the background request, so the toast and the listener
			// calls are made there. A null response means the request failed; any other response
			// is passed on under the key result.
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					Toast.makeText(mDorrara.getActivity(),
							MText.getText("Transaction order generates failed. Pleasing try again later"),
							Toast.LENGTH_LONG).show();
					prePostListener.onError(new DorraraError());
				} else {
					Bundle values = new Bundle();
					values.putString("result", result);
					prePostListener.onComplete(values);
					Util.log(TAG, "GooglePlayBillingHelper response from payment server prePostToServer : " + result);
				}
			};
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Signs the receipt's signature and original JSON with the secret key, then GETs the record
	 * endpoint with snid. Only a non-null reply reaches mDialogListener, as payment_sig with
	 * callback_type normal; a null reply is only logged.
	 */
	private void postToPaymentServer(Purchase purchase) {
		Util.log(TAG, "GooglePlayBillingHelper start post result to Dorrara server");
		Bundle SignedRequestParams = new Bundle();
		// 收據上原先的簽章
		SignedRequestParams.putString("signature", purchase.getSignature());
		SignedRequestParams.putString("json", purchase.getOriginalJson());
		String SignedRequest = Util.generateSignedRequest(SignedRequestParams, mDorrara.getSecretKey());

		String url = (DorraraBase.paymentSandBox ? Payment.PAYMENT_URL_SANDBOX : Payment.PAYMENT_URL)
				+ mDorrara.getAppId() + "/googlewallet/record";
		Bundle params = new Bundle();
		params.putString("snid", mSnid);
		params.putString("signedRequest", SignedRequest);

		new AsyncRequest(url, Util.Method.get, params) {
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Util.log(TAG, "GooglePlayBillingHelper response from payment server : " + result);
				if (result != null) {
					Bundle bundle = new Bundle();
					bundle.putString("payment_sig", result);
					bundle.putString("callback_type", Payment.CallBackType_Normal);

					if (mDialogListener != null)
						mDialogListener.onComplete(bundle);
				}
			};
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// Listener that's called when consuming a single purchase finishes
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// A failed consume is dropped: nothing is posted and no listener is told.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				Util.log(TAG, "GooglePlayBillingHelper finished consume: " + result);
				postToPaymentServer(purchase);
			}
		}
	};

	// Listener that's called when consuming several purchases finishes
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchase, List<IabResult> result) {
			// The two lists are index-aligned, one result per purchase, and each success is
			// recorded separately. With three purchases and one failed consume, two record
			// requests go out.
			for (int i = 0; i < purchase.size(); i++) {
				if (result.get(i).isSuccess()) {
					Util.log(TAG, "GooglePlayBillingHelper finished consume: " + result.get(i));
					postToPaymentServer(purchase.get(i));
				}
			}
		}
	};

}
