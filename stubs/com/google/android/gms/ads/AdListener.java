/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: ads "load" at once
 * without any network and show as a plain placeholder.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	/** Called when a shown interstitial has been closed. */
	public void onAdClosed() {
	}
}
