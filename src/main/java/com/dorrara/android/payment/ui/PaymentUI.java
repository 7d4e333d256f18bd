/*
 * Turns a payment-channel JSON document into channel names and per-channel product maps, and opens
 * one PaymentUIDialog over them. showDialog either hands this instance to
 * mDorrara.getPaymentUIInfo or, once JSON is cached in the static paymentInfo, calls show
 * directly. show parses the JSON through uiPaymentList and builds a dialog only while dialogShow
 * is false; the dialog's dismiss clears that flag again through setDialogShow. The caller's
 * listener is wrapped so that a completed payment is recorded as a "paid" action before it is
 * forwarded.
 */
package com.dorrara.android.payment.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentUI {
	private Activity act;
	private ArrayList<String> channelNames;
	private JSONArray channelList;
	private String displayName;
	private String userIdentity;
	private String itemId;
	private String serv = null;
	private String customId = null;
	private boolean consumable = true;
	private boolean dialogShow;
	private ArrayList<Map<String, String>> googleproducts;
	private ArrayList<Map<String, String>> smsproducts;
	private JSONObject productList;
	private PaymentUIDialog uiBuilder;
	private Rect showRect;
	private DorraraBase.DialogListener listener;
	private DorraraBase mDorrara;
	/**
	 * Static, so the JSON cached by any instance's show is reused by every later PaymentUI in the
	 * process.
	 */
	private static String paymentInfo;
	/**
	 * Keys copied from each product object into its map by getProducts; a missing key becomes an
	 * empty string through optString.
	 */
	public static String[] productInfoList = { "id", "gameItem", "quantity",
			"description" };
	
	public PaymentUI(Activity act, DorraraBase dorrara, String userIdentity,
			DorraraBase.DialogListener listener, String serv, String customId, Rect showRect) {
		this.act = act;
		this.userIdentity = userIdentity;
		this.listener = listener;
		this.serv = serv;
		this.customId = customId;
		this.mDorrara = dorrara;
		this.showRect = showRect;
		this.dialogShow = false;
		// Overwrites the field with a wrapper; the anonymous class captures the constructor
		// parameter, which is the caller's listener, so forwarding does not loop back into itself.
		this.listener = new DorraraBase.DialogListener(){
			@Override
			public void onComplete(Bundle values) {
				Bundle params=new Bundle();
				// The payment_sig value from the result travels to the recorded action under the
				// name data_sign.
				params.putString("data_sign",values.getString("payment_sig"));
				dorrara.recordAction("paid", params);
				listener.onComplete(values);
			}

			@Override
			public void onError(DorraraError e) {
				listener.onError(e);
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}};
	}
	
	/**
	 * These overloads delegate with null for serv and, here, customId as well.
	 */
	public PaymentUI(Activity act, DorraraBase dorrara, String userIdentity,
			DorraraBase.DialogListener listener, Rect showRect) {
		this(act, dorrara, userIdentity, listener, null, null, showRect);
	}

	
	public PaymentUI(Activity act, DorraraBase dorrara, String userIdentity,
			DorraraBase.DialogListener listener ,String serv, Rect showRect) {
		this(act, dorrara, userIdentity, listener, serv, null, showRect);
	}

	
	/**
	 * Without cached info this asks mDorrara to fetch it. Otherwise the cached JSON is reused.
	 */
	public void showDialog(){
		if (paymentInfo == null){
			mDorrara.getPaymentUIInfo(this);
		}else{
			show(paymentInfo);
		}
	}
	
	public void show(String paymentInfo) {
		// Writes the static cache, so a new string passed here replaces the JSON for all
		// instances.
		this.paymentInfo = paymentInfo;
		uiPaymentList(paymentInfo);
			// Parsing runs on every call, but a dialog is only built while none is marked as
			// showing.
			if(!dialogShow){
				dialogShow = true;
				uiBuilder = new PaymentUIDialog(act, showRect, this, mDorrara, channelNames, userIdentity, itemId, this.consumable, serv, customId, listener);
				uiBuilder.show();
				// This must follow uiBuilder.show(): show runs the dialog's onCreate, which sets
				// FLAG_NOT_TOUCH_MODAL for a positioned dialog, and this call clears it again.
				setDismissOnTouchOutside(true);
				// Only the googlewallet products are filled in; the dialog ignores other types.
				uiBuilder.showProductList("googlewallet");
			}
	}

	public void hideDialog(){
		if(uiBuilder != null && dialogShow){
			dialogShow = false;
			uiBuilder.dismiss();
		}
	}
	
	/**
	 * Needs uiBuilder, so it can only be called after show has created the dialog.
	 */
	public void setDismissOnTouchOutside(boolean value) {
		uiBuilder.setDismissOnTouchOutside(value);
	}
	
	public boolean isShow() {
		return dialogShow;
	}

	public void setDialogShow(boolean mode) {
		this.dialogShow = mode;
	}
	
	/**
	 * Example: {"channels":[{"name":"googlewallet"},{"name":"ios"},{"name":"sms"}]} gives
	 * channelNames [googlewallet, sms]. Null input leaves all earlier state untouched, and JSON
	 * errors are printed and swallowed.
	 */
	public void uiPaymentList(String channels) {
		try {
			if (channels != null){
				channelNames = new ArrayList<String>();
				JSONObject channelData= new JSONObject(channels);
				// A missing "channels" array leaves channelNames empty and channelList null, so
				// both product lookups below are skipped.
				channelList = channelData.optJSONArray("channels");
				if (channelList != null) {
					for (int i = 0; i < channelList.length(); i++) {
						String name = channelList.getJSONObject(i).optString(
								"name");
						// "ios" is left out of the names only; it stays in channelList, so
						// getChannels can still find it.
						if(!name.equals("ios"))
							channelNames.add(name);
					}
				}
				// The returned lists are discarded; the calls fill the googleproducts and
				// smsproducts caches, which later getProducts calls return.
				productList = getChannels("googlewallet");
				if (productList != null) {
					getProducts("googlewallet");
				}
				productList = getChannels("sms");
				if (productList != null) {
					getProducts("sms");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Linear scan that returns the first entry whose name matches; it returns null when
	 * channelList is unset or nothing matches.
	 */
	public JSONObject getChannels(String channel) throws JSONException {
		if (channelList != null) {
			JSONObject productList;
			for (int i = 0; i < channelList.length(); i++) {
				productList = channelList.getJSONObject(i);
				if (productList.optString("name").equals(channel)) {
					Util.log("JSON OBJ ITEM",productList.toString());
					return productList;
				}
			}
		}
		return null;
	}

	/**
	 * googlewallet and sms lists are cached on their first call and returned from then on, even
	 * after new JSON is parsed; any other channel gets a fresh, uncached list each time. The cache
	 * field is set before the list is filled, so a JSONException partway through leaves the partly
	 * filled list cached.
	 */
	public ArrayList<Map<String, String>> getProducts(String channel)
			throws JSONException {
		ArrayList<Map<String, String>> products = new ArrayList<Map<String, String>>();
		if (channel.equals("googlewallet")) {
			if (googleproducts != null) {
				return googleproducts;
			} else
				googleproducts = products;
		} else if (channel.equals("sms")) {
			if (smsproducts != null) {
				return smsproducts;
			} else
				smsproducts = products;
		}
		// Also overwrites the productList field with the channel object found.
		productList = getChannels(channel);
		if (productList != null) {
			JSONArray jsonproduct = productList.optJSONArray("items");
			for (int i = 0; i < jsonproduct.length(); i++) {
				Map<String, String> product = new HashMap<String, String>();
				JSONObject currentProduct = jsonproduct.getJSONObject(i);
				for (String itemName : productInfoList) {
					product.put(itemName, currentProduct.optString(itemName));
				}
				products.add(product);
			}
		}
		Util.log("NAME", products.toString());
		return products;
	}


	public String getDisplayName() {
		return displayName;
	}


}
