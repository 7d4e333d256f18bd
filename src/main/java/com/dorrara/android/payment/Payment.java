/*
 * Opens the Dorrara payment web pages in a WebViewDialog and verifies transactions with the
 * payment server. The constructor fixes the app id, the user id and the page language.
 * showPayDialog and showEnterCodeDialog assemble query parameters, each time including lang from
 * getBaseParams, and choose the page path, while getBaseUrl picks the sandbox or production host
 * from isSandbox. verifyTransaction is static and works only from its arguments. WebViewDialog
 * also reads the static path strings to detect the completion page and to build the verify
 * request.
 */
package com.dorrara.android.payment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;

import java.util.Locale;

import org.json.JSONObject;

public class Payment {

	private DorraraBase mDorrara;

	public static final String PAYMENT_URL = "https://payment-m.paysite.example/";
	public static final String PAYMENT_URL_SANDBOX = "https://payment-test.paysite.example/";
	public static final String DIRECT_CHARGE = "0";
	public static final String SHOW_CODE = "1";
	private String mAppId;
	private String mSnid;
	private Locale mLocale;
	public static String mCheckTransaction = "payment/transactionsList";
	/**
	 * Appended to a payment base URL to form the verify endpoint, both here and in WebViewDialog.
	 */
	public static String mVerify = "payment/verify";
	/**
	 * WebViewDialog treats any loaded URL containing this path as the end of payment and reads its
	 * query as the result.
	 */
	public static String mComplete = "payment/complete";
	/**
	 * Values for the callback_type key: normal marks a result from the completion page or a record
	 * reply, and checking marks a result confirmed through the verify request.
	 */
	public static String CallBackType_Normal = "0";
	public static String CallBackType_Checking = "1";

	/**
	 * Read only by getBaseUrl; the Google Play helper uses DorraraBase.paymentSandBox instead.
	 */
	boolean isSandbox = false;

	public interface Callback {
		public void onComplete(Bundle values);

		public void onError(String dialogError, String failingUrl);

		public void onCancel();
	}

	/**
	 * @param dorrara
	 *            the {@link DorraraBase mDorrara} object
	 * @param snid
	 *            user account identity
	 */
	public Payment(DorraraBase dorrara, String snid) {
		this.mDorrara = dorrara;
		mAppId = mDorrara.getAppId();
		// With a valid session, the player id replaces the snid argument.
		if (mDorrara.isSessionValid())
			mSnid = mDorrara.getPlayerId();
		else
			mSnid = snid;

		// A string with an underscore becomes a language plus an upper-cased country, so zh_tw
		// gives lang zh_TW in requests. Without an underscore, the whole string is used as the
		// language.
		if (mDorrara.getLocale().contains("_")) {
			String[] locale = mDorrara.getLocale().split("_");
			String language = locale[0];
			String country = locale[1];
			mLocale = new Locale(language, country.toUpperCase());
		} else
			mLocale = new Locale(mDorrara.getLocale());
	}

	/**
	 * show payment dialog. (PaymentCode is 0, direct charge)
	 * 
	 * @param callback
	 *            : the callback interface
	 */
	public void showPayDialog(Callback callback) {
		// Direct charge with an empty payment type loads the app page with no action path: base
		// URL, app id, a slash, then the query.
		showPayDialog(DIRECT_CHARGE, "", null, null, null, callback);
	}

	/**
	 * show payment dialog.
	 * 
	 * @param showcode
	 *            SHOW_CODE / DIRECT_CHARGE
	 * @param paymentType
	 *            "cs", "unfinishTransaction", an empty string or a payment
	 *            type path
	 * 
	 */
	public void showPayDialog(String showcode, String paymentType, String productId, String serv, String customId,
			Callback callback) {
		Bundle params = getBaseParams();
		params.putString("showcode", showcode);
		params.putString("snid", mSnid);
		params.putString("appUniqueName", mAppId);
		params.putString("productId", productId);
		params.putString("serv", serv);
		params.putString("customId", customId);
		String url = getBaseUrl();
		// cs switches to another host and resets params to lang alone; with no appUniqueName, the
		// dialog URL is that host plus site/service. Any other non-empty type gets /index appended
		// under the app id, so xyz becomes xyz/index.
		if (paymentType.equals("cs")) {
			paymentType = "site/service";
			url = "http://mobile.helpsite.example/";
			params = getBaseParams();
		} else if (paymentType.equals("unfinishTransaction")) {
			paymentType = "payment/unfinishTransaction";
			url = getBaseUrl();
		} else if (!paymentType.equals("")) {
			paymentType += "/index";
			url = getBaseUrl();
		}

		WebViewDialog dialog = new WebViewDialog(mDorrara, mSnid, url, paymentType, params, callback);

		Log.i("payment", "params: " + params.toString());
		dialog.show();
	}

	/**
	 * show enter code dialog.
	 * 
	 * @param callback
	 *            : the callback interface
	 */
	public void showEnterCodeDialog(Callback callback) {
		// No appUniqueName is set, so the dialog URL is the base plus payment/entercode, without
		// an app id path segment.
		Bundle params = getBaseParams();
		params.putString("appid", mAppId);
		params.putString("snid", mSnid);

		WebViewDialog dialog = new WebViewDialog(mDorrara, mSnid, getBaseUrl(), "payment/entercode", params, callback);
		dialog.show();
	}

	/**
	 * set language
	 * 
	 * @param locale
	 *            language
	 */
	public void setLocale(Locale locale) {
		mLocale = locale;
	}

	/**
	 * set payment mode sand box or production.
	 * 
	 * @param isSandBox
	 *            sand box
	 */
	public void setIsSandBox(boolean isSandBox) {
		isSandbox = isSandBox;
	}

	/**
	 * verify transaction.
	 * 
	 * @param appId
	 *            game app ID
	 * @param secretKey
	 *            secret key for game app
	 * @param snid
	 *            user account identity
	 * @param baseUrl
	 *            payment base url
	 * @param sig
	 *            signed request
	 */
	public static void verifyTransaction(final String appId, final String secretKey, final String snid,
			final String baseUrl, final String sig) {

		// Acts only when the decoded signature's error field is the string false. The
		// transactionId from the JSON payload is re-signed together with snid and sent to the
		// verify endpoint with transfer set to 1. The reply is only logged, and a payload that is
		// not valid JSON is caught and printed.
		Bundle payment_sig = Util.decodeSignedRequest(sig, secretKey);
		if (payment_sig.getString("error").equals("false")) {
			String payload = payment_sig.getString("payload");

			String transactionId;
			try {
				JSONObject json = new JSONObject(payload);
				transactionId = json.optString("transactionId");
				Bundle SignedRequestParams = new Bundle();
				SignedRequestParams.putString("transactionId", transactionId);
				SignedRequestParams.putString("snid", snid);
				String SignedRequest = Util.generateSignedRequest(SignedRequestParams, secretKey);
				// Request params
				Bundle params = new Bundle();
				params.putString("transfer", "1");
				params.putString("appId", appId);
				params.putString("signedRequest", SignedRequest);

				new AsyncRequest(baseUrl + mVerify, Util.Method.get, params) {
					protected void onPostExecute(String res) {
						Util.log("PaymentVerify", "actionVerify: " + res);
					};
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private Bundle getBaseParams() {
		Bundle params = new Bundle();
		// Falls back to the device default when no locale is set, for instance after
		// setLocale(null), and keeps that value for later calls.
		if (mLocale == null)
			mLocale = Locale.getDefault();

		params.putString("lang", mLocale.toString());
		return params;
	}

	private String getBaseUrl() {
		return (isSandbox ? Payment.PAYMENT_URL_SANDBOX : Payment.PAYMENT_URL);
	}

}
