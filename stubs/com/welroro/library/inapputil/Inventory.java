/*
 * Stand-in for the in-app billing helper, which talks to the store's billing service; that
 * service is not here. See IabHelper.
 */
package com.welroro.library.inapputil;

import java.util.HashMap;
import java.util.Map;

/** What a query found: the owned purchases and the details of the asked SKUs. */
public class Inventory {

	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
	private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(SkuDetails details) {
		mSkuDetails.put(details.getSku(), details);
	}

	/** The purchase of the SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	/** The details of the SKU, or null when it was not asked for or is not sold. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}
}
