/*
 * Sets up in-app billing when created, and on successful setup queries the inventory with one
 * extra SKU. It then logs that SKU's price. The helper lives from onCreate until onDestroy, where
 * it is disposed.
 */
package com.welroro.library.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.welroro.library.R;
import com.welroro.library.inapputil.IabHelper;
import com.welroro.library.inapputil.IabResult;
import com.welroro.library.inapputil.Inventory;

import java.util.ArrayList;
import java.util.List;

public class InAppImplementationActivity extends Activity {

	private static final String TAG = InAppImplementationActivity.class
			.getSimpleName();
	/**
	 * The single SKU added to the inventory query and then looked up for its price.
	 */
	private static final String SKU_TEST_PURCHASED = "temp";

	private IabHelper mHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_in_app_test);

		Log.i(TAG, "onCreate()");

		mHelper = new IabHelper(this, "sfjoskfoskflo");
		mHelper.startSetup(mOnIabSetupFinishedListener);
	}

	IabHelper.OnIabSetupFinishedListener mOnIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			if (!result.isSuccess()) {
				// Oh noes, there was a problem.

				Log.i(TAG, "Problem setting up In-app Billing: " + result);
			} else {
				// Hooray, IAB is fully set up!
				Log.i(TAG, "in app billing setup success");

				List<String> additionalSkuList = new ArrayList<String>();
				additionalSkuList.add(SKU_TEST_PURCHASED);
				// Adding the SKU to the query list asks for it to be included, so its details can
				// be read from the inventory in the listener below.
				mHelper.queryInventoryAsync(true, additionalSkuList,
						mQueryInventoryFinishedListener);
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.i(TAG, "onQueryInventoryFinished() >>");

			// check for purchase
			if (result.isSuccess()) {
				Log.i(TAG, "IabResult success");
				String applePrice = inventory
						.getSkuDetails(SKU_TEST_PURCHASED).getPrice();
				Log.i(TAG, "applePrice is" + applePrice);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Disposes the helper and then clears the field, so listeners that run after destruction
		// see no helper.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

}
