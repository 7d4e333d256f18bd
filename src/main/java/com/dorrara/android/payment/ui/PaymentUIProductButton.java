/*
 * Holds one purchasable product's display strings and payment parameters, which the adapter reads
 * for its row. For a "googlewallet" entry that is not a placeholder, callback starts a Google Play
 * in-app billing flow.
 */
package com.dorrara.android.payment.ui;

import android.app.Activity;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;

import java.util.Map;

public class PaymentUIProductButton {

	private static final String TAG = "ListButton";
	private String name = "";
	private String paymentType;
	/**
	 * Keys read from this map are "id", "quantity", "gameItem" and "description".
	 */
	private Map<String, String> productUIInfo;
	private String itemId;
	private String userIdentity;
	private String serv;
	private Activity mActivity;
	private String customId;
	/**
	 * Public, so the adapter reads it directly to decide between a blank row and a product row.
	 */
	public boolean isPlaceholder;
	private DorraraBase mDorrara;
	private DorraraBase.DialogListener listener;

	public PaymentUIProductButton(Activity act, DorraraBase dorrara, String type,
			Map<String, String> productInfo, String userIdentity,
			boolean consumable, String serv, String customId,
			 DorraraBase.DialogListener listener) {
		this.paymentType = type;
		this.mDorrara = dorrara;
		this.listener = listener;
		// The billing item id comes from the "id" entry, so productInfo must not be null.
		this.itemId = productInfo.get("id");
		this.serv = serv;
		this.customId = customId;
		this.userIdentity = userIdentity;
		this.productUIInfo = productInfo;
		this.isPlaceholder = false;
		this.mActivity = act;
	}
	
	public void setIsPlaceHolder(boolean b){
		this.isPlaceholder = b;
	}

	public String getName() {
		// Copies the payment type into name on every call and returns it.
		this.name = paymentType;
		return name;
	}
	
	public String getProductString(){
		// Joins quantity and item name with no separator: quantity "100" and gameItem "Gems" give
		// "100Gems". A missing key becomes the text "null".
		return new StringBuilder(String.valueOf(productUIInfo.get("quantity"))).append(productUIInfo.get("gameItem")).toString();
	}
	
	public String getProductDescription(){
		return productUIInfo.get("description");
	}

	
	/**
	 * Acts only when the payment type is exactly "googlewallet" and the entry is not a
	 * placeholder. It builds a new billing helper for each call, and its finish listener does
	 * nothing.
	 */
	public void callback() {
		if (paymentType.equals("googlewallet")) {
			if (!isPlaceholder) {
			GooglePlayInAppBillingHelper helper = new GooglePlayInAppBillingHelper(mDorrara,userIdentity, serv, customId, listener);
			helper.startFlow(itemId, serv, customId, 
					new GooglePlayInAppBillingHelper.OnFinishedListener() {
				
				@Override
				public void onFinished() {
				}
			});
			}
		}
	}

}
