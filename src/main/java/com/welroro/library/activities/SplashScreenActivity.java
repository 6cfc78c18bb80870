/*
 * Shows a fullscreen splash while in-app billing decides whether the user owns the premium
 * subscription, then opens the next screen. When setup succeeds, inventory is queried for the
 * premium SKU. An owned purchase with a matching payload stores premium=true; no purchase stores
 * premium=false and opens GoPremiumActivity for a result. Setup failures and payload mismatches
 * open MainActivity with the stored flag after the splash delay. A failed query opens it at once.
 * MainActivity receives the flag as the is_subscribed_user extra. Delayed launches go through
 * mHandler, which onDestroy clears along with the billing helper.
 */
package com.welroro.library.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.welroro.library.R;
import com.welroro.library.inapputil.IabHelper;
import com.welroro.library.inapputil.IabResult;
import com.welroro.library.inapputil.Inventory;
import com.welroro.library.inapputil.Purchase;
import com.welroro.library.util.AppInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class SplashScreenActivity extends Activity{

	// Splash screen timer
	public static final long SPLASH_SCREEN_TIME_OUT = 3000;

	private static final String TAG = SplashScreenActivity.class.getSimpleName();

	// The helper object
	private IabHelper mHelper = null;

	// Runs the delayed start of the next screen; onDestroy removes what is still pending
	private Handler mHandler = new Handler();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.splash);

		// public key is read from the string resources
		mHelper = new IabHelper(this, getString(R.string.base64EncodedPublicKey));

		// Setup is asynchronous; the next step happens only in the listener below.
		mHelper.startSetup(mOnIabSetupFinishedListener);
		
	}

	// Listener that's called when in-app billing setup has finished
	IabHelper.OnIabSetupFinishedListener mOnIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result) {

			if (!result.isSuccess()) {
				Log.i(TAG, "Problem setting up In-app Billing: " + result);
				Log.i(TAG,"launching with previous state");
				Toast.makeText(SplashScreenActivity.this, "Problem setting up In-app Billing : "+result.getMessage(), Toast.LENGTH_LONG).show();
				pauseSplashAndShowMain();
			}else
			{
				Log.i(TAG,"in app billing setup success");
				List<String> skulist= new ArrayList<String>();
				skulist.add("sku_speedmeter_premium");
				// The true argument asks for item details as well as ownership, limited to the
				// single premium SKU.
				mHelper.queryInventoryAsync(true, skulist, mQueryInventoryFinishedListener);
			}

		}
	};

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.i(TAG,"onQueryInventoryFinished() >>");

			// Is it a failure?
			if (!result.isFailure()) {

				Log.i(TAG,"IabResult success");
				Purchase subscription = inventory.getPurchase("sku_speedmeter_premium");

				if(subscription!=null)
				{
					Log.i(TAG,"subscription is not null");
					// Premium is stored only when the purchase's developer payload equals the
					// fixed string in verifyDeveloperPayload.
					if(verifyDeveloperPayload(subscription)) {
						Log.i(TAG,"developer payload is verified");
						AppInfo.getSharedPreference(SplashScreenActivity.this).setPremium(true);
						pauseSplashAndShowMain();
					}
					else{
						// A mismatched payload leaves the stored premium flag unchanged.
						Log.i(TAG,"developer payload is not verified" );
						// maintain the previous state
						pauseSplashAndShowMain();
					}
				}
				else{
					Log.i(TAG,"subscription is null, launching go premium screen");
					// launch go premium activity
					AppInfo.getSharedPreference(SplashScreenActivity.this).setPremium(false);
					pauseSplashAndShowGoPremium();
				}

			}
			else{
				Log.i(TAG,"Query result is fail launching with previous state");
				Toast.makeText(SplashScreenActivity.this, " "+result.getMessage(), Toast.LENGTH_LONG).show();
				// Unlike the other paths, this one launches immediately without the splash delay.
				launchMainActivity(AppInfo.getSharedPreference(SplashScreenActivity.this).getPremium());
			}

		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by resultCode, not requestCode. Code 801 marks the user premium;
		// any other result, including leaving GoPremiumActivity, falls back to the stored flag.
		switch (resultCode) {
		case 801:
			AppInfo.getSharedPreference(SplashScreenActivity.this).setPremium(true);
			Intent mIntent = new Intent(this, MainActivity.class);
			mIntent.putExtra("is_subscribed_user", true);
			startActivity(mIntent);
			finish();
			break;
		default:
			Log.i(TAG, "onActivityResult default");
			launchMainActivity(AppInfo.getSharedPreference(SplashScreenActivity.this).getPremium());
			break;
		}


	}

	/**
	 * finish removes the splash so back from MainActivity does not return to it.
	 */
	private void launchMainActivity(boolean isPremiumUser){
		Intent mIntent = new Intent(this, MainActivity.class);
		mIntent.putExtra("is_subscribed_user", isPremiumUser);
		startActivity(mIntent);
		finish();
	}
	private boolean verifyDeveloperPayload(Purchase purchase) {
		return ( purchase.getDeveloperPayload().equals("g1ios2h4o62dtopvnhqud869h1u"));
	}

	private void pauseSplashAndShowMain(){
		// Handler to start the main Activity after Splash screen is ended
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				launchMainActivity(AppInfo.getSharedPreference(SplashScreenActivity.this).getPremium());
			}
		}, SPLASH_SCREEN_TIME_OUT);

	}

	private void pauseSplashAndShowGoPremium(){
		// Handler to start the Go Premium Activity after Splash screen is ended
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Starting Go Premium Activity
				startActivityForResult(new Intent(SplashScreenActivity.this, GoPremiumActivity.class), 200);
			}
		}, SPLASH_SCREEN_TIME_OUT);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending delayed launches are dropped so a destroyed splash never starts another screen;
		// the billing helper is then disposed and cleared.
		mHandler.removeCallbacksAndMessages(null);

		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}
}
