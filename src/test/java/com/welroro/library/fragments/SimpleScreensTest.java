/*
 * Robolectric tests that open MainActivity's settings, why and about screens from the menu and
 * click their buttons. JUnit builds a new instance for each test, so each test gets its own
 * AppHost with MainActivity already launched. The checks read values back through Settings and
 * UnitSystem, compare button colours, look up dialog fragments by tag and inspect the intents
 * recorded in host.leftApp.
 */
package com.welroro.library.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welroro.library.AppHost;
import com.welroro.library.R;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.data.Settings;
import com.welroro.library.util.UnitSystem;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Jobs 14, 15 and 16 offline: the settings, why and about screens. */
@RunWith(RobolectricTestRunner.class)
public class SimpleScreensTest {

	private final AppHost host;
	private final MainActivity main;

	public SimpleScreensTest() throws Exception {
		host = new AppHost();
		main = host.launchToMain(false);
	}

	/**
	 * Throws ClassCastException unless the background is a ColorDrawable; a chosen button is
	 * compared with buttonBackgroundBo and one not chosen with defaultGrayPixel.
	 */
	private int background(int id) {
		return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void milesAreStoredAndComeBackAtTheNextStart() throws Exception {
		host.openFromMenu("Settings");
		main.findViewById(R.id.buttonMiles).performClick();
		assertEquals("mph", UnitSystem.getSpeedUnit());
		assertEquals(main.getResources().getColor(R.color.buttonBackgroundBo), background(R.id.buttonMiles));

		// A second AppHost plays the next start, so the unit system and the Miles button's colour
		// must come back in the restarted activity, not only in main.
		AppHost next = new AppHost();
		MainActivity restarted = next.launchToMain(false);
		assertEquals("miles", Settings.getUnitSystem());
		assertEquals("ft", UnitSystem.getDistanceUnit());
		next.openFromMenu("Settings");
		assertEquals(main.getResources().getColor(R.color.buttonBackgroundBo),
				((ColorDrawable) restarted.findViewById(R.id.buttonMiles).getBackground()).getColor());
	}

	@Test
	public void soundOnOffersTheVoiceDownloadWhenTheVoiceIsMissing() throws Exception {
		// No language is registered with ShadowTextToSpeech here, so the voice is missing: the
		// dialog tagged TTS must open and sound must stay off.
		host.openFromMenu("Settings");
		main.findViewById(R.id.buttonSoundOn).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test fires the captured init listener with SUCCESS itself so that the click's
		// handling can go on.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		host.idle();

		assertTrue(main.getSupportFragmentManager().findFragmentByTag("TTS") instanceof DialogFragmentDownloadTtsData);
		assertEquals("off", Settings.getSound());
	}

	@Test
	public void soundOnIsStoredOnceTheVoiceIsThere() throws Exception {
		// Registering Locale.US as available gives the case where the voice is there.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		host.openFromMenu("Settings");
		main.findViewById(R.id.buttonSoundOn).performClick();
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		assertEquals("on", Settings.getSound());
		assertEquals(main.getResources().getColor(R.color.buttonBackgroundBo), background(R.id.buttonSoundOn));
		main.findViewById(R.id.goToPlay).performClick();
		host.idle();
		// The first intent recorded as leaving the app after goToPlay must be a view intent.
		assertEquals(Intent.ACTION_VIEW, host.leftApp.get(0).getAction());
	}

	@Test
	public void whyLoadsItsPageAndHandsVideosToAPlayer() throws Exception {
		host.openFromMenu("Why");
		assertEquals("Why", main.getSupportActionBar().getTitle());
		WebView web = (WebView) main.findViewById(R.id.webviewExplore);
		// The shadow records the last URL given to the WebView, so the address is checked without
		// any page being fetched.
		assertEquals("http://pins.example/demoboards/longboard/", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		main.findViewById(R.id.buttonAbout).performClick();
		assertEquals(main.getResources().getColor(R.color.buttonBackgroundBo), background(R.id.buttonAbout));
		assertEquals(main.getResources().getColor(R.color.defaultGrayPixel), background(R.id.buttonExplore));

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://pins.example/a.mp4"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://pins.example/a.html"));
		host.idle();
		assertEquals("video/*", host.leftApp.get(0).getType());
	}

	@Test
	public void aboutKeepsTheContactTextWhenTheTextServerIsUnreachable() throws Exception {
		host.openFromMenu("About");
		// After host.run(1000) the inner layout must still hold its two children, with the contact
		// text first.
		host.run(1000);
		LinearLayout inner = (LinearLayout) main.findViewById(R.id.aboutLayoutInner);
		assertEquals(2, inner.getChildCount());
		assertEquals("Please contact : contact@mail.example", ((TextView) inner.getChildAt(0)).getText().toString());
	}
}
