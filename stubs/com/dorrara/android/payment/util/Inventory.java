/*
 * Stand-in for Google Play in-app billing's Inventory (the IabHelper utility of the billing v3
 * sample): the purchases the user owns (paid and not yet consumed) when the inventory was queried.
 */
package com.dorrara.android.payment.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	private final List<Purchase> mPurchases;

	Inventory(List<Purchase> purchases) {
		mPurchases = new ArrayList<Purchase>(purchases);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
