/*
 * Premium upsell screen with a paged set of slides and a circle indicator. Tapping the buy button
 * sets up in-app billing, and on successful setup it launches the purchase flow for the premium
 * SKU. The billing result comes back through onActivityResult, which hands it to the helper, and
 * the helper then calls the purchase listener. A verified purchase of the premium SKU stores the
 * premium flag, returns result code 801 to the caller and closes the screen. Setup and purchase
 * failures show a toast and close the screen.
 */
package com.welroro.library.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;
import com.welroro.library.R;
import com.welroro.library.adapter.ViewPagerAdapter;
import com.welroro.library.inapputil.IabHelper;
import com.welroro.library.inapputil.IabResult;
import com.welroro.library.inapputil.Purchase;
import com.welroro.library.util.AppInfo;

public class GoPremiumActivity extends FragmentActivity {

	private static final String TAG = GoPremiumActivity.class.getSimpleName();

	/**
	 * Request code for launchPurchaseFlow; the helper uses it in onActivityResult to recognise the
	 * purchase result.
	 */
	private static final int RC_REQUEST = 10001;

	private IabHelper mHelper = null;
	private Context mContext = null;
	private ViewPager viewPager = null;
	private ViewPagerAdapter adapter = null;

	private ImageView m_btnClose = null;

	private Button m_btnGoPremium = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_go_premium);
		mContext = this;

		m_btnClose = (ImageView) findViewById(R.id.btn_close_go_premium);
		m_btnClose.setOnClickListener(mClickListener);

		m_btnGoPremium = (Button) findViewById(R.id.btn_go_premium);
		m_btnGoPremium.setOnClickListener(mClickListener);

		adapter = new ViewPagerAdapter(getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.pager);

		viewPager.setAdapter(adapter);

		CirclePageIndicator cicleIndicator = (CirclePageIndicator) findViewById(R.id.cicles);

		cicleIndicator.setFillColor(getResources().getColor(
				R.color.orange));

		cicleIndicator.setViewPager(viewPager);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_close_go_premium) {
				Log.i(TAG, "normal finish");
				finish();
			} else if (v.getId() == R.id.btn_go_premium) {

				// The helper is created only when buy is tapped, so mHelper stays null until then;
				// onActivityResult and the purchase listener both check for that.
				mHelper = new IabHelper(mContext,
						getString(R.string.base64EncodedPublicKey));
				mHelper.startSetup(mOnIabSetupFinishedListener);
			}
		}
	};

	/**
	 * On success this immediately starts the purchase, passing a developer payload that
	 * verifyDeveloperPayload later compares against the returned purchase.
	 */
	IabHelper.OnIabSetupFinishedListener mOnIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			if (!result.isSuccess()) {
				// Oh noes, there was a problem.
				Log.i(TAG, "Problem setting up In-app Billing: " + result);
				Toast.makeText(GoPremiumActivity.this,
						"Problem setting up In-app Billing : "
								+ result.getMessage(), Toast.LENGTH_LONG)
						.show();
				GoPremiumActivity.this.finish();
			} else {
				// Hooray, IAB is fully set up!
				Log.i(TAG, "in app billing setup success");
				// after setup purchase
				mHelper.launchPurchaseFlow(
						GoPremiumActivity.this,
						"sku_speedmeter_premium",
						RC_REQUEST,
						mPurchaseFinishedListener,
						"g1ios2h4o62dtopvnhqud869h1u");
			}
		}
	};

	/**
	 * Checks run in order: billing failure, then payload mismatch, then SKU. Each of the first two
	 * shows a toast and finishes the activity.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// quit if there is no billing helper
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				Log.i(TAG, "Error purchasing. " + result);
				Toast.makeText(GoPremiumActivity.this,
						"Error purchasing." + result.getMessage(),
						Toast.LENGTH_LONG).show();
				GoPremiumActivity.this.finish();
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Log.i(TAG, "Error purchasing. Authenticity verification failed.");
				Toast.makeText(GoPremiumActivity.this,
						"Error purchasing. Authenticity verification failed.",
						Toast.LENGTH_LONG).show();
				GoPremiumActivity.this.finish();
				return;
			}

			Log.i(TAG, "Purchase successful.");
			Toast.makeText(GoPremiumActivity.this, "Purchase successful.",
					Toast.LENGTH_LONG).show();

			// Only the premium SKU triggers performSuccessAction; any other SKU is logged and the
			// activity stays open.
			if (purchase.getSku().equals("sku_speedmeter_premium")) {
				Log.i(TAG, "Purchase is premium upgrade. Congratulating user.");
				Toast.makeText(GoPremiumActivity.this,
						"Thank you for upgrading to premium!", Toast.LENGTH_LONG)
						.show();
				performSuccessAction();

			} else {
				Log.i(TAG, "SKU not matching...");
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// Results are passed on only once a helper exists; anything the helper does not claim goes
		// to the default handling.
		if (mHelper != null) {
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
		// The literal here must match the payload passed to launchPurchaseFlow, otherwise every
		// purchase fails this check.
		return p.getDeveloperPayload().equals("g1ios2h4o62dtopvnhqud869h1u");
	}

	/**
	 * Persists premium status in AppInfo preferences, which DisplayMapActivity reads to decide
	 * about ads and the top-speed marker, and returns 801 with is_subscribed_user set for the
	 * caller.
	 */
	private void performSuccessAction() {
		AppInfo.getSharedPreference(this).setPremium(true);
		Intent mIntent = new Intent();
		mIntent.putExtra("is_subscribed_user", true);
		setResult(801, mIntent);
		finish();
	}

}
