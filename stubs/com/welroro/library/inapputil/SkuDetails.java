/*
 * Stand-in for the in-app billing helper, which talks to the store's billing service; that
 * service is not here. See IabHelper.
 */
package com.welroro.library.inapputil;

public class SkuDetails {

	private final String mSku;
	private final String mPrice;

	SkuDetails(String sku, String price) {
		mSku = sku;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
