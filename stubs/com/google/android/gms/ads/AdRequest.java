/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: ads "load" at once
 * without any network and show as a plain placeholder.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
