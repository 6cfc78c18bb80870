package com.welroro.library.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welroro.library.R;
import com.welroro.library.listener.DeleteSessionDialogListener;

/**
 * Asks whether the running session shall be deleted. Only yes is reported to the listener.
 */
public class DialogFragmentDeleteSession extends DialogFragment {

	private DeleteSessionDialogListener mDeleteSessionDialogListener = null;

	/** Used when the system recreates the dialog, which then has no listener to tell. */
	public DialogFragmentDeleteSession() {
	}

	public DialogFragmentDeleteSession(DeleteSessionDialogListener mDeleteSessionDialogListener) {
		this.mDeleteSessionDialogListener = mDeleteSessionDialogListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.questionDeleteSession))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (mDeleteSessionDialogListener != null)
							mDeleteSessionDialogListener.onSessionDelete();
					}
				})
				.setNegativeButton(getString(R.string.no), null)
				.create();
	}
}
