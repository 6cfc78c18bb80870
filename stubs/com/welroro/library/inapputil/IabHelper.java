/*
 * Stand-in for the in-app billing helper, which talks to the store's billing service; that
 * service is not here. The stand-in store answers on the main thread, as the helper does, and
 * unpaid: setup succeeds, the inventory owns nothing and a purchase ends with a failure. Only
 * a test in this package can make its account paid; then a purchase succeeds with the
 * requested SKU and developer payload, and later inventory queries return it.
 */
package com.welroro.library.inapputil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;

	/** The stand-in store's price list of the SKUs the app names. */
	private static final Map<String, String> PRICES = new HashMap<String, String>();
	static {
		PRICES.put("sku_speedmeter_premium", "EUR 1.99");
		PRICES.put("temp", "EUR 0.99");
	}

	/** Whether the store's account pays for purchases; unpaid unless a test sets it. */
	static boolean paid = false;
	/** The purchases the store's account owns, by SKU. */
	static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/** The public key would verify the store's signatures; the stand-in store signs nothing. */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (Purchase purchase : owned.values()) {
			inventory.addPurchase(purchase);
		}
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				if (PRICES.containsKey(sku)) {
					inventory.addSkuDetails(new SkuDetails(sku, PRICES.get(sku)));
				}
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String developerPayload) {
		final IabResult result;
		final Purchase purchase;
		if (paid) {
			purchase = new Purchase(sku, developerPayload);
			owned.put(sku, purchase);
			result = new IabResult(RESULT_OK, "Success");
		} else {
			purchase = null;
			result = new IabResult(RESULT_USER_CANCELED, "The purchase was not paid.");
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	/** The stand-in purchase flow starts no store activity, so no result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mDisposed = true;
	}

	private void post(final Runnable answer) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDisposed) {
					answer.run();
				}
			}
		});
	}
}
