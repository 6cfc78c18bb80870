/*
 * Shows a static drop-in screen. It inflates its layout, and on start it locks the host activity
 * to portrait and sets the title to the dropIn string. The configuration-change and resume
 * overrides only delegate to the superclass.
 */
package com.welroro.library.fragments;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.welroro.library.R;
import com.welroro.library.activities.MainActivity;

@SuppressLint("HandlerLeak")
public class FragmentDropIn extends SherlockFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dropin, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Lock the app to portrait mode
		getSherlockActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		((MainActivity) getActivity())
				.switchTitle(R.string.dropIn);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
