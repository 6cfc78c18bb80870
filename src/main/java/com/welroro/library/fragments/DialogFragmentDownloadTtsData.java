/*
 * Builds a two-button dialog: Install starts the platform's action for installing text-to-speech
 * voice data, and Cancel only closes the dialog.
 */
package com.welroro.library.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;

/**
 * Offers to install the voice data that text to speech is missing.
 */
public class DialogFragmentDownloadTtsData extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage("The voice for spoken sound is missing. Install it now?")
				.setPositiveButton("Install", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The intent names only an action, so the system picks an activity that
						// handles installing voice data.
						startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
	}
}
