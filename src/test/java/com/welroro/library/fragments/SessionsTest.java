/*
 * Checks the My Sessions list, the description screen of a stored session and the route map. Runs
 * are recorded straight through SessionRecorder rather than through the screens. mySessions stores
 * First as session 1 and Second as session 2, gives session 2 a snapshot file and opens the list.
 * description then opens First from the subscriber list.
 */
package com.welroro.library.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welroro.library.AppHost;
import com.welroro.library.R;
import com.welroro.library.activities.DisplayMapActivity;
import com.welroro.library.activities.GoPremiumActivity;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.data.SessionRecorder;
import com.welroro.library.data.SessionsOpenHelper;
import com.welroro.library.inapputil.TestStore;
import com.welroro.library.util.AppInfo;
import com.welroro.library.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 12 and 13: stored sessions, their description and the route map. */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

	private final AppHost host;
	private MainActivity main;

	public SessionsTest() throws Exception {
		host = new AppHost();
	}

	@After
	public void unpaid() {
		TestStore.reset();
	}

	/** Records a run through the app's recorder, as the tracking screen does, and saves it. */
	private void storeRun(String name, float... speeds) {
		// stopRecording releases the singleton, so each stored run gets a fresh recorder.
		SessionRecorder recorder = SessionRecorder.getInstance(main);
		recorder.startRecording();
		for (int i = 0; i < speeds.length; i++) {
			// Fixes are 20 m apart and 3 m lower each time, at accuracy 8, so First covers 40 m
			// and drops 6 m.
			recorder.onLocationChanged(AppHost.gpsFix(i * 20, 500 - 3 * i, 8, speeds[i]));
		}
		// The 61000 ms become the stored time, shown later as 00:01:01.
		recorder.stopRecording(61000, name, "About " + name);
	}

	private ListView mySessions(boolean subscriber) throws Exception {
		if (subscriber) {
			TestStore.pay();
		}
		main = host.launchToMain(subscriber);
		storeRun("First", 5, 10, 8);
		storeRun("Second", 6, 7);
		// Three bytes are written as session 2's snapshot, so only the newer run gets a thumbnail
		// file and session 1 keeps the default icon.
		new FileOutputStream(FileUtils.sessionScreenshotDir + "session_2.jpg").write(new byte[] { 1, 2, 3 });
		host.openFromMenu("My Sessions");
		// Only the subscriber list is waited for; a non-subscriber sees the go-premium panel
		// instead.
		return subscriber ? loaded() : (ListView) main.findViewById(R.id.lv_session);
	}

	/** The subscriber's list of sessions once its background load has shown both. */
	private ListView loaded() throws Exception {
		ListView list = (ListView) main.findViewById(R.id.lv_session);
		// Waits up to 250 rounds, each a 20 ms sleep plus 100 ms of app time, until two rows are
		// laid out.
		for (int i = 0; i < 250 && list.getChildCount() < 2; i++) {
			Thread.sleep(20);
			host.run(100);
		}
		return list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private FragmentDescription description() throws Exception {
		ListView list = mySessions(true);
		// Child 1 is the older run, First, because the list is newest first.
		list.performItemClick(list.getChildAt(1), 1, 1);
		host.run(200);
		return (FragmentDescription) main.getSupportFragmentManager().findFragmentByTag("desc");
	}

	@Test
	public void subscribersSeeTheirSessionsNewestFirstAndOpenOne() throws Exception {
		ListView list = mySessions(true);
		assertEquals(2, list.getCount());
		View newest = list.getChildAt(0);
		assertEquals("Second", text(newest, R.id.tv_session_name));
		// Second's speeds of 6 and 7 leave no second best after the first fix, so its average of
		// 6.5 m/s shows as 23.4 km/h.
		assertEquals("23.4", text(newest, R.id.tv_speed));
		assertEquals("km/h", text(newest, R.id.tv_unit));
		assertEquals(10, text(newest, R.id.tv_date).length());
		View older = list.getChildAt(1);
		// First's speeds of 5, 10 and 8 give 8 m/s as second best after the first fix, which shows
		// as 28.8 km/h.
		assertEquals("28.8", text(older, R.id.tv_speed));
		ImageView thumb = (ImageView) newest.findViewById(R.id.iv_thumb);
		// The thumbnail starts as the default icon and is replaced once the snapshot loads in the
		// background.
		for (int i = 0; i < 250 && shadowOf(thumb.getDrawable()).getCreatedFromResId() == R.drawable.default_map_icon; i++) {
			Thread.sleep(20);
			host.run(100);
		}
		assertTrue(((BitmapDrawable) thumb.getDrawable()).getBitmap() != null);
		// A decoded bitmap has no resource id, so -1 marks the loaded file.
		assertEquals(-1, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.default_map_icon,
				shadowOf(((ImageView) older.findViewById(R.id.iv_thumb)).getDrawable()).getCreatedFromResId());

		list.performItemClick(older, 1, 1);
		host.run(200);
		assertEquals("First", main.getSupportActionBar().getTitle());
	}

	@Test
	public void othersSeeTheGoPremiumPanelUntilTheyBuy() throws Exception {
		mySessions(false);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_go_premium).getVisibility());
		// Paying first lets the go-premium screen's own button finish and return to the main
		// screen.
		TestStore.pay();
		main.findViewById(R.id.layout_go_premium).findViewById(R.id.btn_go_premium).performClick();
		host.idle();
		host.top().findViewById(R.id.btn_go_premium).performClick();
		host.run(200);

		assertEquals(main, host.top());
		assertEquals(View.GONE, main.findViewById(R.id.layout_go_premium).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_list_container).getVisibility());
		assertTrue(main.isUserSubscribed());
	}

	@Test
	public void descriptionShowsTheStatisticsAndStoresEditsWhenLeft() throws Exception {
		description();
		assertEquals("First", ((EditText) main.findViewById(R.id.editTrackName)).getText().toString());
		// 61000 ms reads as 00:01:01, and the vertical drop is 500 - 494 = 6 m.
		assertEquals("00:01:01", text(main.getWindow().getDecorView(), R.id.elapsedTimeValue));
		assertEquals("28.8", text(main.getWindow().getDecorView(), R.id.topSpeedValue));
		assertEquals("6.0", text(main.getWindow().getDecorView(), R.id.vertDropValue));
		assertEquals("m", text(main.getWindow().getDecorView(), R.id.vertDropValueUnit));

		((EditText) main.findViewById(R.id.editTrackName)).setText("Pass road");
		((EditText) main.findViewById(R.id.editTrackDescription)).setText("Wet");
		// Leaving through the menu stores the edited name and description.
		host.openFromMenu("Drop In");
		Cursor c = new SessionsOpenHelper(main).getReadableDatabase().rawQuery(
				"SELECT session_name, session_description FROM sessions WHERE session_id=?", new String[] { "1" });
		c.moveToFirst();
		assertEquals("Pass road", c.getString(0));
		assertEquals("Wet", c.getString(1));
		c.close();
	}

	@Test
	public void descriptionShowsAgainAfterTheMenuAndForTheOtherRun() throws Exception {
		description();
		host.openFromMenu("Settings");
		// Back from Settings returns to First's description.
		main.onBackPressed();
		host.run(200);
		assertEquals("First", ((EditText) main.findViewById(R.id.editTrackName)).getText().toString());

		host.openFromMenu("My Sessions");
		ListView list = loaded();
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.run(200);
		assertEquals("Second", ((EditText) main.findViewById(R.id.editTrackName)).getText().toString());
		assertEquals("23.4", text(main.getWindow().getDecorView(), R.id.topSpeedValue));
		// Back goes from Second's description to the reloaded list, and back again returns to
		// First's.
		main.onBackPressed();
		loaded();
		main.onBackPressed();
		host.run(200);
		assertEquals("First", ((EditText) main.findViewById(R.id.editTrackName)).getText().toString());
	}

	@Test
	public void aTapOnTheSmallMapOpensTheRouteMapAndTheEditsAreStillThereOnReturn() throws Exception {
		description();
		((EditText) main.findViewById(R.id.editTrackName)).setText("Not yet");
		((ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.mapviewSmall).getView()).getChildAt(0)
				.performClick();
		host.idle();
		assertEquals("1", host.top().getIntent().getStringExtra("session_id"));
		// Opening the map does not store the edited name yet.
		assertEquals("First", new SessionsOpenHelper(main).getSessionMap().get("1"));

		host.top().onBackPressed();
		host.idle();
		// Back from the map keeps the unsaved edit in the field, and leaving through the menu then
		// stores it.
		assertEquals("Not yet", ((EditText) main.findViewById(R.id.editTrackName)).getText().toString());
		host.openFromMenu("Drop In");
		assertEquals("Not yet", new SessionsOpenHelper(main).getSessionMap().get("1"));
	}

	@Test
	public void deleteAsksAndYesRemovesTheSessionWhileNoKeepsIt() throws Exception {
		description();
		main.findViewById(R.id.deleteTrack).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idle();
		// No keeps both sessions.
		assertEquals(2, new SessionsOpenHelper(main).getSessionList().size());

		main.findViewById(R.id.deleteTrack).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(200);
		SessionsOpenHelper soh = new SessionsOpenHelper(main);
		// Yes removes session 1 and its points, which leaves Second.
		assertEquals(1, soh.getSessionList().size());
		assertEquals(0, soh.getSessionLatLong("1").length);
		assertEquals("Second", soh.getSessionList().get(0).getSessionName());
	}

	@Test
	public void mapShowsTheRouteTopSpeedAndSharesASnapshot() throws Exception {
		description();
		// Premium is set before opening the map, so the map hides its ad.
		AppInfo.getSharedPreference(main).setPremium(true);
		main.findViewById(R.id.shareTrack).performClick();
		host.idle();
		DisplayMapActivity map = (DisplayMapActivity) host.top();
		assertEquals("1", map.getIntent().getStringExtra("session_id"));
		assertEquals("28.8 km/h", text(map.getWindow().getDecorView(), R.id.mapTopSpeed));
		assertEquals("40.0 m", text(map.getWindow().getDecorView(), R.id.mapDistance));
		ViewGroup mapView = (ViewGroup) ((ViewGroup) map.getSupportFragmentManager()
				.findFragmentById(R.id.mapviewRelease).getView()).getChildAt(0);
		// The map label shows First's highest speed, 10 m/s, as 36.0 km/h, while the header shows
		// the stored 28.8.
		assertEquals("Top speed 36.0 km/h", ((TextView) mapView.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, map.findViewById(R.id.adView).getVisibility());

		map.findViewById(R.id.mapShare).performClick();
		host.idle();
		assertTrue(new File(FileUtils.sessionScreenshotDir + "session_1.jpg").length() > 0);
		// Sharing writes a non-empty snapshot for session 1 and leaves the app through a chooser.
		assertEquals(Intent.ACTION_CHOOSER, host.leftApp.get(0).getAction());
	}

	@Test
	public void aSessionWithoutPointsCannotBeShown() throws Exception {
		main = host.launchToMain(false);
		// Session 9 was never stored, so the map has no route points to show and reports this in a
		// toast.
		host.start(new Intent(RuntimeEnvironment.getApplication(), DisplayMapActivity.class).putExtra("session_id", "9"));
		assertEquals("Can not display route", ShadowToast.getTextOfLatestToast());
	}
}
