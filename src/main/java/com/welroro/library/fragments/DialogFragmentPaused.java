/*
 * Shows a title-less, transparent dialog while a session is paused, with a single resume button.
 * Clicking it calls onResume on the PauseSessionDialogListener passed to the constructor, if there
 * is one, and then dismisses the dialog. A dialog built with the no-argument constructor only
 * closes itself.
 */
package com.welroro.library.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.welroro.library.R;
import com.welroro.library.listener.PauseSessionDialogListener;

public class DialogFragmentPaused extends DialogFragment {

	/**
	 * This stays null for dialogs built with the no-argument constructor, so the click handler
	 * checks it before use.
	 */
	PauseSessionDialogListener mPauseSessionDialogListener = null;
	/**
	 * Used when the system recreates the dialog, which then has no listener to tell.
	 */
	public DialogFragmentPaused() {
	}

	public DialogFragmentPaused(PauseSessionDialogListener mPauseSessionDialogListener) {
		this.mPauseSessionDialogListener = mPauseSessionDialogListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return inflater.inflate(R.layout.fragment_paused, container);
	}

	@Override
	public void onResume() {
		super.onResume();

		Button btn_Resume = (Button)getView().findViewById(R.id.btn_resume);
		// The listener is attached in onResume, so it is set again on every resume, replacing the
		// previous one.
		btn_Resume.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPauseSessionDialogListener != null)
					mPauseSessionDialogListener.onResume();
				dismiss();
			}
		});
	}

}
