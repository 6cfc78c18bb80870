/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: ads "load" at once
 * without any network and show as a plain placeholder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: empty until an ad is loaded, then a grey bar that says so. */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.DKGRAY);
		setPadding(0, 16, 0, 16);
		setText("Advertisement");
	}
}
