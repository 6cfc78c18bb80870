/*
 * Shows a title-less, transparent dialog that either starts tracking or opens a store page in the
 * browser or store app. Each time it resumes, it checks the GPS provider. If GPS is off, it shows
 * a DialogFragmentGpsAlert whose dismissal also closes this dialog. The "lets go" text tells
 * MainActivity to switch to tracking start and closes the dialog. The "find hills" text fires an
 * ACTION_VIEW intent for APP_URL and leaves the dialog open.
 */
package com.welroro.library.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.welroro.library.R;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.listener.GpsDialogDismissListener;

public class DialogFragmentLetsGo extends DialogFragment {
	private static final String APP_URL = "https://play.google.com/store/apps/details?id=com.longboard.SpotFinder";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature has to be requested before the content is set, which is why it happens
		// here, ahead of returning the inflated layout.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return inflater.inflate(R.layout.fragment_lets_go, container);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		// The alert gets a listener that dismisses this dialog, so closing the GPS alert also
		// closes the start choice.
		final DialogFragmentGpsAlert dfGps = new DialogFragmentGpsAlert(new GpsDialogDismissListener() {
			
			@Override
			public void onGpsDialogDismissed() {
				DialogFragmentLetsGo.this.dismiss();
				
			}
		});
		 final LocationManager locationManager = (LocationManager)getView().getContext().getSystemService(Context.LOCATION_SERVICE);
         // Because this runs in onResume, the check repeats on every resume, and each time GPS is
         // still off a new alert is shown.
         if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
         	 dfGps.show(getActivity().getSupportFragmentManager(), "gps");
         }
		TextView tv_LetsGo = (TextView)getView().findViewById(R.id.tvletsgo);

		tv_LetsGo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This depends on the static MainActivity.instance being set while the dialog is
				// visible.
				MainActivity.instance.switchToStartTracking();
				dismiss();

			}
		});

		TextView tv_FindHills = (TextView)getView().findViewById(R.id.findhills);

		tv_FindHills.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent has no explicit target, so the system picks whichever app handles the
				// URL.
				Intent intent = new Intent(Intent.ACTION_VIEW);
       			intent.setData(Uri.parse(APP_URL));
       			startActivity(intent);
			}
		});
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
