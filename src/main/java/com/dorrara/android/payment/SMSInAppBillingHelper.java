/*
 * Pays by SMS: asks the payment server for an order, then opens the messaging app with the number
 * and text the server returns. The constructor registers the helper on its DorraraBase. startFlow
 * makes a per-call remark, and prePostToServer signs it with the product and server into a GET
 * request run as an AsyncTask. The reply is handled on the main thread. Success starts the SMS
 * activity with REQUEST_CODE_SMS, and failure shows a toast and goes to the constructor's
 * DialogListener.
 */
package com.dorrara.android.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSInAppBillingHelper {

	public interface OnFinishedListener {
		public void onFinished();
	}

	private final static String TAG = "dorrara";
	/**
	 * The request code the messaging app is started with. It is public so that code receiving
	 * activity results can compare against it.
	 */
	public final static int REQUEST_CODE_SMS = 10067;
	private String mCustomId;
	private String mServ;
	private String mSnid;
	private DorraraBase mDorrara;
	private DorraraBase.DialogListener mDialogListener;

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
	public SMSInAppBillingHelper(DorraraBase dorrara, String snid, String serv, String customId,
			DorraraBase.DialogListener dialogListener) {
		this.mDorrara = dorrara;
		this.mSnid = snid;
		this.mServ = serv;
		this.mCustomId = customId;
		this.mDialogListener = dialogListener;

		// The DorraraBase now holds this helper.
		dorrara.setSMSInAppBillingHelper(this);
	}

	/**
	 * start transaction flow: order the item from the payment server, then open the messaging
	 * app with the number and text of the order.
	 * 
	 * @param itemId
	 *            : product id
	 * @param serv
	 *            : server id
	 * @param customId
	 *            : custom id
	 */
	public void startFlow(final String itemId, final String serv, final String customId, final OnFinishedListener listener) {
		Util.log(TAG, "start sms payment flow");

		// An MD5 hex of the user, the item and the current millisecond, so two calls in different
		// milliseconds get different remarks.
		final String remark = Util.md5(mSnid + itemId + System.currentTimeMillis());
		prePostToServer(itemId, serv, customId, remark, new DorraraBase.DialogListener() {

			// Errors reach only the constructor's listener, if there is one; startFlow's listener
			// isn't called.
			public void onError(DorraraError e) {
				Util.log(TAG, "Dorrara SMS prePostToServer Failed: " + e.getErrorType());
				if (mDialogListener != null)
					mDialogListener.onError(e);
			}

			public void onComplete(Bundle values) {
				// An smsto: URI fills in the recipient and sms_body the message. onFinished runs
				// as soon as the app is launched, not once the SMS is sent.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + values.getString("number")));
				intent.putExtra("sms_body", values.getString("text"));
				mDorrara.getActivity().startActivityForResult(intent, REQUEST_CODE_SMS);
				if (listener != null)
					listener.onFinished();
			}

			// prePostToServer never calls onCancel.
			public void onCancel() {

			}
		});
	}

	private void prePostToServer(String productId, String serv, String customId, String remark,
			final DorraraBase.DialogListener prePostListener) {
		Util.log(TAG, "SMSInAppBillingHelper start pre-post to Dorrara server");
		// productId, remark and serv are signed with the secret key, while snid and customId
		// travel in plain text. If signing fails, the signedRequest is null and encodeUrl leaves
		// it out.
		Bundle SignedRequestParams = new Bundle();
		SignedRequestParams.putString("productId", productId);
		SignedRequestParams.putString("remark", remark);
		SignedRequestParams.putString("serv", serv);
		String SignedRequest = Util.generateSignedRequest(SignedRequestParams, mDorrara.getSecretKey());

		// The sandbox flag picks the base URL, and the app id and "/sms/prePayment" are appended
		// to it.
		String url = (DorraraBase.paymentSandBox ? Payment.PAYMENT_URL_SANDBOX : Payment.PAYMENT_URL)
				+ mDorrara.getAppId() + "/sms/prePayment";
		Bundle params = new Bundle();
		params.putString("snid", mSnid);
		params.putString("signedRequest", SignedRequest);
		params.putString("customId", customId);

		new AsyncRequest(url, Util.Method.get, params) {
			// onPostExecute runs on the main thread, where the Toast can be shown and the activity
			// started. A null result means the request failed.
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Util.log(TAG, "SMSInAppBillingHelper response from payment server prePostToServer : " + result);
				String errorMsg = MText.getText("Transaction order generates failed. Pleasing try again later");
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						// A reply without "error" counts as success. If it then lacks "number" or
						// "text", getString throws and the failure path below runs.
						if (!json.optBoolean("error")) {
							Bundle values = new Bundle();
							values.putString("number", json.getString("number"));
							values.putString("text", json.getString("text"));
							prePostListener.onComplete(values);
							return;
						}
						// A server error_msg replaces the default message, e.g.
						// {"error":true,"error_msg":"x"} passes "x" on.
						errorMsg = json.optString("error_msg", errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The toast always shows the localized default text, whatever message the listener
				// receives.
				Toast.makeText(mDorrara.getActivity(),
						MText.getText("Transaction order generates failed. Pleasing try again later"),
						Toast.LENGTH_LONG).show();
				prePostListener.onError(new DorraraError(errorMsg));
			};
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
