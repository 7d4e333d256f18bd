/*
 * Stand-in for Google Play in-app billing (the IabHelper utility of the billing v3 sample, which
 * talks to the Play Store's billing service). There is no Play Store here, so this helper plays its
 * part, and it answers UNPAID:
 *
 *   - startSetup succeeds.
 *   - launchPurchaseFlow ends in a failed result (IABHELPER_USER_CANCELLED, "Purchase not paid"),
 *     with no purchase, unless a test handed it a payment (below).
 *   - queryInventoryAsync answers the owned purchases: none, unless a paid one was not consumed.
 *   - consumeAsync succeeds only for a purchase that is owned, and then it is owned no more.
 *
 * Test hook, for tests only (nothing in the SDK calls it): IabHelper.payNextPurchase(PrivateKey).
 * The next purchase flow is then paid: Google Play's part, played here, makes the purchase JSON
 *   {"orderId":"GPA.<digits>","packageName":<package>,"productId":<sku>,"purchaseTime":<ms>,
 *    "purchaseState":0,"developerPayload":<payload>,"purchaseToken":<random>}
 * and signs it with the given key (SHA1withRSA, base64). As the real helper does, the purchase is
 * then checked against the base64 public key this helper was made with: if the signature holds the
 * flow succeeds and the purchase is owned until consumed; if not, it fails with
 * IABHELPER_VERIFICATION_FAILED. So the key must be the private half of the public key the SDK
 * gave the helper (Dorrara.setBase64PublicKey). A payment is used by one purchase flow only. A flow
 * for a sku that is owned and not yet consumed fails with ITEM_ALREADY_OWNED and leaves the payment
 * for the next flow.
 *
 * Every listener is called before the method returns, on the caller's thread. No Play Store
 * screen is opened, so handleActivityResult has nothing to handle.
 */
package com.dorrara.android.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public static final String ITEM_TYPE_INAPP = "inapp";

	private static final String TAG = "IabHelper";

	// The user's owned purchases (paid, not yet consumed), as the Play Store keeps them for the
	// account: shared by every helper.
	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	// The key a test handed to payNextPurchase; null means the next purchase flow is not paid.
	private static PrivateKey sNextPayment;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private Context mContext;
	private final String mSignatureBase64;
	private boolean mDebugLog;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Test hook: the next purchase flow is paid, its purchase signed with googlePlayKey. Only
	 * tests call this.
	 */
	public static synchronized void payNextPurchase(PrivateKey googlePlayKey) {
		sNextPayment = googlePlayKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("setup");
		if (listener != null)
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("purchase flow for " + sku);
		IabResult result;
		Purchase purchase = null;
		PrivateKey payment;
		synchronized (IabHelper.class) {
			if (findOwned(sku) != null) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned: " + sku);
				payment = null;
			} else {
				payment = sNextPayment;
				sNextPayment = null;
				result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase not paid");
			}
		}
		if (payment != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("orderId", "GPA." + (1000000000L + new SecureRandom().nextInt(1000000000)));
				json.put("packageName", mContext.getPackageName());
				json.put("productId", sku);
				json.put("purchaseTime", System.currentTimeMillis());
				json.put("purchaseState", 0);
				json.put("developerPayload", extraData);
				json.put("purchaseToken", UUID.randomUUID().toString());
				String originalJson = json.toString();
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(payment);
				signer.update(originalJson.getBytes("UTF-8"));
				String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
				purchase = new Purchase(ITEM_TYPE_INAPP, originalJson, signature);
				if (verifyPurchase(originalJson, signature)) {
					synchronized (IabHelper.class) {
						sOwned.add(purchase);
					}
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} else {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + sku);
				}
			} catch (Exception e) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase could not be signed: " + e);
			}
		}
		logDebug("purchase flow finished: " + result);
		if (listener != null)
			listener.onIabPurchaseFinished(result, result.isSuccess() ? purchase : null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// No Play Store screen was started for a result, so no result belongs to this helper.
		return false;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv;
		synchronized (IabHelper.class) {
			inv = new Inventory(sOwned);
		}
		logDebug("inventory: " + inv.getAllPurchases().size() + " owned");
		if (listener != null)
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		IabResult result = consume(purchase);
		if (listener != null)
			listener.onConsumeFinished(purchase, result);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases)
			results.add(consume(purchase));
		if (listener != null)
			listener.onConsumeMultiFinished(purchases, results);
	}

	public void dispose() {
		logDebug("disposing");
		mContext = null;
	}

	private IabResult consume(Purchase purchase) {
		synchronized (IabHelper.class) {
			for (int i = 0; i < sOwned.size(); i++) {
				if (sOwned.get(i).getToken().equals(purchase.getToken())) {
					sOwned.remove(i);
					logDebug("consumed " + purchase.getSku());
					return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				}
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
	}

	private static Purchase findOwned(String sku) {
		for (Purchase purchase : sOwned) {
			if (purchase.getSku().equals(sku))
				return purchase;
		}
		return null;
	}

	// Google Play's signature of the purchase JSON must verify with the app's public key.
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("signature check failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
