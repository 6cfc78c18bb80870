/*
 * Shows one fixed page of the go-premium screen, inflated from its layout, with no logic of its
 * own.
 */
package com.welroro.library.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welroro.library.R;

/**
 * A page of the go-premium screen.
 */
public class FragmentGoPremiumTopSpeed extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment manager.
		return inflater.inflate(R.layout.fragment_go_premium_top_speed, container, false);
	}
}
