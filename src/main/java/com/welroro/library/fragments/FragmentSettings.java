/*
 * Shows a settings screen with two pairs of toggle buttons, for unit system and sound, plus a
 * button that opens a store page. Each time the fragment starts, it reads the stored values from
 * Settings to colour the active button of each pair. It then wires click handlers that recolour
 * the pair, store the choice and save it. Turning sound on waits for a TextToSpeech engine to
 * initialise, and onInit then either records the choice or offers a data download. The engine is
 * stopped and shut down in onStop.
 */
package com.welroro.library.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.welroro.library.R;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.data.Settings;
import com.welroro.library.util.UnitSystem;

import java.util.Locale;

public class FragmentSettings extends SherlockFragment implements
		TextToSpeech.OnInitListener {

	Button buttonSoundOff;
	Button buttonSoundOn;
	/**
	 * Colour resource ids for the selected and unselected button of a pair, set in onStart before
	 * any listener can read them.
	 */
	int activeResource, passiveResource;
	private TextToSpeech mTts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Locks portrait orientation while this screen is shown.
		this.getSherlockActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		final Button buttonMeter = (Button) this.getView().findViewById(
				R.id.buttonMeter);
		final Button buttonMiles = (Button) this.getView().findViewById(
				R.id.buttonMiles);

		buttonSoundOff = (Button) this.getView().findViewById(
				R.id.buttonSoundOff);

		buttonSoundOn = (Button) this.getView().findViewById(R.id.buttonSoundOn);

		final Button goToPlay = (Button) this.getView().findViewById(
				R.id.goToPlay);

		activeResource = R.color.buttonBackgroundBo;
		passiveResource = R.color.defaultGrayPixel;

		// Any stored value other than exactly "meters", including null, highlights the miles
		// button.
		if ("meters".equals(Settings.getUnitSystem())) {
			buttonMeter.setBackgroundResource(activeResource);
			buttonMiles.setBackgroundResource(passiveResource);
		} else {
			buttonMeter.setBackgroundResource(passiveResource);
			buttonMiles.setBackgroundResource(activeResource);
		}

		// Only the exact value "on" highlights the sound-on button; anything else shows sound as
		// off.
		if ("on".equals(Settings.getSound())) {
			buttonSoundOff.setBackgroundResource(passiveResource);
			buttonSoundOn.setBackgroundResource(activeResource);
		} else {
			buttonSoundOff.setBackgroundResource(activeResource);
			buttonSoundOn.setBackgroundResource(passiveResource);
		}

		buttonMeter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonMeter.setBackgroundResource(getActiveResource());
				buttonMiles.setBackgroundResource(getPassiveResource());
				// Saving right after setting makes the choice persist even if the screen is left
				// at once; UnitSystem is then told, so unit conversions follow the new choice.
				Settings.setUnitSystem("meters");
				Settings.saveSettings();
				UnitSystem.setMetric(true);
			}
		});

		buttonMiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonMeter.setBackgroundResource(getPassiveResource());
				buttonMiles.setBackgroundResource(getActiveResource());
				Settings.setUnitSystem("miles");
				Settings.saveSettings();
				UnitSystem.setMetric(false);
			}
		});

		buttonSoundOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching sound off needs no engine, so it takes effect straight away, unlike
				// the sound-on button.
				buttonSoundOff.setBackgroundResource(getActiveResource());
				buttonSoundOn.setBackgroundResource(getPassiveResource());
				Settings.setSound("off");
				Settings.saveSettings();
			}
		});

		buttonSoundOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sound is only switched on once the TTS engine reports back in onInit. The engine
				// of an earlier tap is shut down first.
				if (mTts != null)
					mTts.shutdown();
				mTts = new TextToSpeech(MainActivity.instance,
						FragmentSettings.this);
			}
		});

		goToPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String SPEED_METER = "https://play.google.com/store/apps/details?id=com.example.otherapp";
				// The store page opens in whatever app handles ACTION_VIEW for that URI.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SPEED_METER));
				startActivity(i);
			}
		});

		((MainActivity) getActivity()).switchTitle(R.string.mySettings);

	}

	@Override
	public void onStop() {
		// mTts stays null if sound-on was never tapped, so there is nothing to stop in that case.
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		super.onStop();
	}

	@Override
	public void onInit(int status) {
		// If init fails, nothing changes: the buttons keep their colours and the stored sound
		// value stays as it was.
		if (status == TextToSpeech.SUCCESS) {
			int result = mTts.setLanguage(Locale.US);
			// If US English data is missing or unsupported, sound is left off and a dialog is
			// shown instead.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				DialogFragmentDownloadTtsData dialog = new DialogFragmentDownloadTtsData();
				dialog.show(getActivity().getSupportFragmentManager(), "TTS");
			} else {
				buttonSoundOff.setBackgroundResource(getPassiveResource());
				buttonSoundOn.setBackgroundResource(getActiveResource());
				Settings.setSound("on");
				Settings.saveSettings();
				MainActivity.instance.initTTS();
			}
		}
	}

	/**
	 * These getters give the anonymous click listeners and onInit the current colour ids.
	 */
	public int getActiveResource() {
		return activeResource;
	}

	public int getPassiveResource() {
		return passiveResource;
	}

}
