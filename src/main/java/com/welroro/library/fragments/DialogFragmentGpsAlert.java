package com.welroro.library.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.welroro.library.listener.GpsDialogDismissListener;

/**
 * Tells that GPS is off and offers the location settings. Its dismissal is reported to the
 * listener.
 */
public class DialogFragmentGpsAlert extends DialogFragment {

	private GpsDialogDismissListener mGpsDialogDismissListener = null;

	/** Used when the system recreates the dialog, which then has no listener to tell. */
	public DialogFragmentGpsAlert() {
	}

	public DialogFragmentGpsAlert(GpsDialogDismissListener mGpsDialogDismissListener) {
		this.mGpsDialogDismissListener = mGpsDialogDismissListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage("GPS is switched off. Switch it on to record your runs.")
				.setPositiveButton("Location settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mGpsDialogDismissListener != null)
			mGpsDialogDismissListener.onGpsDialogDismissed();
	}
}
