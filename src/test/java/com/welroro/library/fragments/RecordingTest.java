/*
 * Drives the recording flow through MainActivity and AppHost: the let's-go and start-tracking
 * dialogs, the countdown, live tracking, pause and resume, ending, saving and discarding. The
 * helpers build on each other: record needs letsGo's dialog and returns the tracking fragment,
 * then ride feeds three moving fixes one second apart. Speeds shown in km/h are m/s times 3.6, so
 * 12 m/s shows as 43.2.
 */
package com.welroro.library.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welroro.library.AppHost;
import com.welroro.library.R;
import com.welroro.library.activities.DisplayMapActivity;
import com.welroro.library.activities.GoPremiumActivity;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.data.SessionsOpenHelper;
import com.welroro.library.data.Settings;
import com.welroro.library.inapputil.TestStore;
import com.welroro.library.util.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 10: from the let's-go dialog through recording a run to saving or discarding it. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	private final AppHost host;
	/**
	 * Set by letsGo or launchToMain and replaced after a process restore, so fragment and text
	 * look at the current activity.
	 */
	private MainActivity main;

	public RecordingTest() throws Exception {
		host = new AppHost();
	}

	@After
	public void unpaid() {
		// Clears the purchase after each test so the next one starts as a non-subscriber.
		TestStore.reset();
	}

	private LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private Fragment fragment(String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** A view of the main screen or of a dialog on top of it. */
	private TextView text(int id) {
		View view = main.findViewById(id);
		// Only the first match is kept, so the main screen wins over dialogs and earlier dialogs
		// win over later ones.
		for (Dialog dialog : AppHost.showingDialogs()) {
			if (view == null) {
				view = dialog.findViewById(id);
			}
		}
		return (TextView) view;
	}

	private int count(String sql, String... values) {
		Cursor c = new SessionsOpenHelper(main).getReadableDatabase().rawQuery(sql, values);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private void letsGo(boolean subscriber) throws Exception {
		if (subscriber) {
			// The purchase must be made before launch, since launchToMain also takes the
			// subscriber flag.
			TestStore.pay();
		}
		main = host.launchToMain(subscriber);
		((DialogFragment) fragment("tag")).getView().findViewById(R.id.tvletsgo).performClick();
		host.run(1000);
	}

	/** Starts a run as a user does: let's go, an accurate fix, the countdown. */
	private FragmentTracking record(boolean subscriber) throws Exception {
		letsGo(subscriber);
		// An accurate fix at rest lets the countdown begin.
		host.gps(0, 500, 8, 0);
		// Allows up to 6 s of app time; the countdown test below needs 4.5 s after the accurate
		// fix.
		for (int i = 0; i < 60 && fragment("tracking") == null; i++) {
			host.run(100);
		}
		return (FragmentTracking) fragment("tracking");
	}

	/** Three fixes 20 m apart, going downhill at 10 m/s. */
	private void ride() throws Exception {
		// Positions 0, 20 and 40 m at altitudes 500, 498 and 496, with speeds 10, 10 and 12 m/s,
		// all at accuracy 8.
		host.gps(0, 500, 8, 10);
		host.run(1000);
		host.gps(20, 498, 8, 10);
		host.run(1000);
		host.gps(40, 496, 8, 12);
		host.run(1000);
	}

	@Test
	public void letsGoOpensStartTrackingAndFindHillsTheStore() throws Exception {
		main = host.launchToMain(false);
		((DialogFragment) fragment("tag")).getView().findViewById(R.id.findhills).performClick();
		host.idle();
		// The click leaves the app with an intent for a store page, which the host records.
		assertEquals("https://play.google.com/store/apps/details?id=com.longboard.SpotFinder",
				host.leftApp.get(0).getDataString());

		((DialogFragment) fragment("tag")).getView().findViewById(R.id.tvletsgo).performClick();
		host.idle();
		assertTrue(fragment("tag") instanceof DialogFragmentStartTrackingStyled);
	}

	@Test
	public void gpsOffShowsTheAlertAndDismissingItDismissesBoth() throws Exception {
		// GPS is off before launch, so the main screen opens with the alert tagged "gps".
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		main = host.launchToMain(false);
		DialogFragment alert = (DialogFragment) fragment("gps");
		assertTrue(alert instanceof DialogFragmentGpsAlert);

		// Dismissing the alert's dialog also removes the let's-go dialog beneath it.
		alert.getDialog().dismiss();
		host.idle();
		assertNull(fragment("gps"));
		assertNull(fragment("tag"));
	}

	@Test
	public void startTrackingWaitsForAccuracyThenCountsDownAloudAndStartsARun() throws Exception {
		// Sound is turned on and saved before launch so that the countdown is spoken.
		Settings.init(new SessionsOpenHelper(RuntimeEnvironment.getApplication()));
		Settings.setSound("on");
		Settings.saveSettings();
		letsGo(false);
		// An accuracy of 23.5 m keeps the dialog waiting and shows that value.
		host.gps(0, 500, 23.5f, 0);
		host.run(1000);
		assertEquals("Waiting for Location Accuracy\n(may not work indoors)\n23.5m",
				text(R.id.tv_waiting_for_accurecy).getText().toString());

		// An accuracy of 8 ends the wait, and the countdown then moves one step per second: 3 with
		// Ready, then Set, then Go!.
		host.gps(0, 500, 8, 0);
		host.run(1000);
		assertEquals("3", text(R.id.tv_countdown).getText().toString());
		assertEquals("Ready", text(R.id.tv_countdown_state).getText().toString());
		host.run(1000);
		assertEquals("Set", text(R.id.tv_countdown_state).getText().toString());
		host.run(1000);
		assertEquals("Go!", text(R.id.tv_countdown_state).getText().toString());
		host.run(1500);

		// Only the numbers are spoken, not the labels.
		assertEquals(Arrays.asList("3", "2", "1"), shadowOf(MainActivity.mTts).getSpokenTextList());
		assertNotNull(fragment("tracking"));
		Cursor c = new SessionsOpenHelper(main).getReadableDatabase().rawQuery(
				"SELECT session_name, session_description FROM sessions", null);
		assertTrue(c.moveToFirst());
		// The session row exists as soon as the run starts, with a default name and description.
		assertEquals("Run 1", c.getString(0));
		assertEquals("Enter a description", c.getString(1));
		c.close();
	}

	@Test
	public void trackingStoresMovingFixesAndShowsLiveValuesWithUnits() throws Exception {
		record(false);
		ride();
		host.gps(60, 495, 8, 0);
		host.run(200);

		// Only the three moving fixes are stored. The fix at speed 0 is not stored, and the
		// current speed still shows 43.2 from the last moving fix.
		assertEquals(3, count("SELECT count(*) FROM session_coords WHERE session_id=?", "1"));
		assertEquals("00:00:03", text(R.id.elapsedTimeValue).getText().toString());
		assertEquals("43.2", text(R.id.currentSpeedValue).getText().toString());
		assertEquals("km/h", text(R.id.currentSpeedValueUnit).getText().toString());
		// The average of 32/3 m/s over the moving fixes, times 3.6, is 38.4.
		assertEquals("38.4", text(R.id.averageSpeedValue).getText().toString());
		assertEquals("43.2", text(R.id.topSpeedValue).getText().toString());
		assertEquals("40.0", text(R.id.distanceValue).getText().toString());
		assertEquals("m", text(R.id.distanceValueUnit).getText().toString());
		// The current elevation is the last moving fix's 496.
		assertEquals("496.0", text(R.id.curElevationValue).getText().toString());
		assertEquals("8.0", text(R.id.accuracyValue).getText().toString());
	}

	@Test
	public void pauseHoldsTimerAndFixesUntilResume() throws Exception {
		record(false);
		ride();
		main.findViewById(R.id.buttonPause).performClick();
		host.idle();
		assertTrue(fragment("pause") instanceof DialogFragmentPaused);
		// The time on screen is captured at the pause. Three seconds later it has not moved, and
		// the fix sent meanwhile is not stored.
		String held = text(R.id.elapsedTimeValue).getText().toString();
		host.gps(60, 494, 8, 10);
		host.run(3000);
		assertEquals(held, text(R.id.elapsedTimeValue).getText().toString());
		assertEquals(3, count("SELECT count(*) FROM session_coords"));

		text(R.id.btn_resume).performClick();
		host.run(2000);
		assertNull(fragment("pause"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.buttonPause).getVisibility());
		// The clock reads 5 s: 3 s before the pause plus 2 s after the resume.
		assertEquals("00:00:05", text(R.id.elapsedTimeValue).getText().toString());
	}

	@Test
	public void endShowsTheRouteSavesASnapshotAndOpensTheMapOnATap() throws Exception {
		record(false);
		ride();
		main.findViewById(R.id.buttonEndSession).performClick();
		host.idle();
		assertEquals("Advertisement", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// The end summary shows the top speed and hides the current speed.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rowTopSpeed).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layout_current_speed).getVisibility());
		View map = ((ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.mapviewSmall).getView())
				.getChildAt(0);
		assertTrue(map.isShown());

		// After 2.5 s the route snapshot of session 1 is on disk.
		host.run(2500);
		assertTrue(new File(FileUtils.sessionScreenshotDir + "session_1.jpg").exists());
		map.performClick();
		host.idle();
		assertTrue(host.top() instanceof DisplayMapActivity);
		assertEquals("1", host.top().getIntent().getStringExtra("session_id"));
		assertEquals("43.2 km/h", ((TextView) host.top().findViewById(R.id.mapTopSpeed)).getText().toString());
	}

	@Test
	public void endWithoutFixesDeletesTheRunAndGoesBackToDropIn() throws Exception {
		record(false);
		main.findViewById(R.id.buttonEndSession).performClick();
		// Only the resting fix came in and nothing was stored, so ending deletes the session and
		// returns to Drop In.
		host.run(200);
		assertEquals("No coordinates recorded", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT count(*) FROM sessions"));
		assertTrue(fragment("dropin") instanceof FragmentDropIn);
	}

	@Test
	public void subscribersSaveTheRunWithItsStatisticsAndSeeTheirSessions() throws Exception {
		record(true);
		ride();
		main.findViewById(R.id.buttonEndSession).performClick();
		host.idle();
		main.findViewById(R.id.buttonSaveSession).performClick();
		host.idle();
		text(R.id.btn_dialog_save).performClick();
		// An empty name is refused and the save dialog stays open.
		assertEquals("Session name is empty", ShadowToast.getTextOfLatestToast());
		assertTrue(fragment("save").isVisible());

		text(R.id.tv_session_name).setText("Morning 'run'");
		text(R.id.tv_desc_session).setText("Hill");
		text(R.id.btn_dialog_save).performClick();
		host.run(200);
		assertTrue(fragment("mysessions") instanceof FragmentMySessions);
		Cursor c = new SessionsOpenHelper(main).getReadableDatabase().rawQuery("SELECT session_name, "
				+ "session_description, time, top_speed, avg_speed, distance, avg_accuracy, min_elevation, max_elevation "
				+ "FROM sessions WHERE session_id=?", new String[] { "1" });
		assertTrue(c.moveToFirst());
		assertEquals("Morning 'run'", c.getString(0));
		assertEquals("Hill", c.getString(1));
		// The time is 3000 ms within 200, because ride spans three seconds.
		assertEquals(3000, c.getDouble(2), 200);
		// The stored top speed is 10, the second best of 10, 10 and 12, while the screen showed
		// 12.
		assertEquals(10, c.getDouble(3), 0.01);
		// The stored values are an average of 32/3, a distance of 40 m, an accuracy of 8 and
		// altitudes from 496 to 500.
		assertEquals(32 / 3.0, c.getDouble(4), 0.01);
		assertEquals(40, c.getDouble(5), 0.1);
		assertEquals(8, c.getDouble(6), 0.01);
		assertEquals(496, c.getDouble(7), 0.01);
		assertEquals(500, c.getDouble(8), 0.01);
		c.close();
	}

	@Test
	public void othersAreSentToGoPremiumWhenSaving() throws Exception {
		record(false);
		ride();
		main.findViewById(R.id.buttonPause).performClick();
		// Pause and save are clicked back to back; for a non-subscriber, saving leads to
		// GoPremiumActivity.
		main.findViewById(R.id.buttonSaveSession).performClick();
		host.idle();
		assertTrue(host.top() instanceof GoPremiumActivity);
	}

	@Test
	public void backWhileRecordingAsksToDiscardNoKeepsItPausedYesDeletesIt() throws Exception {
		record(false);
		ride();
		main.onBackPressed();
		host.idle();
		AlertDialog ask = (AlertDialog) ((DialogFragment) fragment("delete")).getDialog();
		// No keeps the run paused, so resume shows and the session stays.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.buttonResume).getVisibility());
		assertEquals(1, count("SELECT count(*) FROM sessions"));

		main.onBackPressed();
		host.idle();
		ask = (AlertDialog) ((DialogFragment) fragment("delete")).getDialog();
		// Yes deletes the session and its points and goes back to Drop In.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(200);
		assertEquals(0, count("SELECT count(*) FROM sessions"));
		assertEquals(0, count("SELECT count(*) FROM session_coords"));
		assertTrue(fragment("dropin") instanceof FragmentDropIn);
	}

	@Test
	public void aStartTrackingDialogThatWasPausedLeavesNoTimerBehind() throws Exception {
		letsGo(false);
		// The screen going off and on pauses and resumes the start-tracking dialog while it is
		// still searching.
		host.screenOffAndOn();
		// The progress bar is taken now, while the dialog is still showing, because text looks
		// only in showing dialogs.
		ProgressBar bar = (ProgressBar) text(R.id.tv_countdown).getRootView().findViewById(R.id.progressbarlocating);
		AppHost.showingDialogs().get(0).onBackPressed();
		host.idle();
		assertNull(fragment("tag"));
		int progress = bar.getProgress();
		// The bar has not moved in the three seconds after the dialog closed, so no timer left
		// over from the pause is still stepping it.
		host.run(3000);
		assertEquals(progress, bar.getProgress());
	}

	@Test
	public void theTrackingScreenEndsItsRefreshWhenTheActivityGoes() throws Exception {
		FragmentTracking tracking = record(false);
		ride();
		main.finish();
		host.idle();
		// mHandler is private, so reflection reads it to check that no timer update is still
		// queued after the activity finished.
		Field refresh = FragmentTracking.class.getDeclaredField("mHandler");
		refresh.setAccessible(true);
		assertFalse(((Handler) refresh.get(tracking)).hasMessages(FragmentTracking.MSG_UPDATE_TIMER));
	}

	@Test
	public void closingStartTrackingOverARunningRecordingKeepsItsFixesComing() throws Exception {
		record(false);
		ride();
		// Drop In is opened over the running recording, and start-tracking is then opened and
		// closed with back.
		host.openFromMenu("Drop In");
		((DialogFragment) fragment("tag")).getView().findViewById(R.id.tvletsgo).performClick();
		host.idle();
		assertTrue(fragment("tag") instanceof DialogFragmentStartTrackingStyled);
		AppHost.showingDialogs().get(0).onBackPressed();
		host.idle();
		host.gps(60, 494, 8, 10);
		// A fourth stored point shows the recorder still gets fixes after that dialog closed.
		assertEquals(4, count("SELECT count(*) FROM session_coords"));
	}

	@Test
	public void pauseAndSaveDialogsComeBackWhenTheProcessIsRestored() throws Exception {
		record(true);
		ride();
		main.findViewById(R.id.buttonPause).performClick();
		main.findViewById(R.id.buttonSaveSession).performClick();
		host.idle();
		// restoreProcess returns the new activity, and main is replaced so that fragment and text
		// look at it.
		main = (MainActivity) host.restoreProcess();
		assertTrue(fragment("pause") instanceof DialogFragmentPaused);
		assertTrue(fragment("save") instanceof DialogFragmentSaveSession);
		// The save is cancelled before resuming, and both dialogs must then be gone.
		text(R.id.btn_dialog_cancel).performClick();
		text(R.id.btn_resume).performClick();
		host.idle();
		assertNull(fragment("save"));
		assertNull(fragment("pause"));
	}
}
