/*
 * Checks the arithmetic of LiveSession and the lifecycle of the SessionRecorder singleton. Fixes
 * come from AppHost.gpsFix, whose arguments the assertions read as position along a line in
 * metres, altitude, accuracy and speed in m/s. Stored results are read back through Session.
 */
package com.welroro.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.location.Location;

import com.welroro.library.AppHost;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the recording jobs rest on: live statistics, altitude smoothing, recorder state. */
@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	public RecorderRulesTest() throws Exception {
		new AppHost();
	}

	/** Feeds the fixes as the recorder does: statistics first, then the last known location. */
	private static LiveSession ride(Location... fixes) {
		LiveSession live = new LiveSession();
		for (Location location : fixes) {
			// Statistics are updated before lastKnownLocation moves on, the order the recorder
			// uses, so with a single fix the distance and top speed stay 0.
			live.updateCurrentStats(location);
			live.lastKnownLocation = location;
		}
		return live;
	}

	@Test
	public void topSpeedNeedsTwoAccurateFixesAndKeepsTheSecondBest() {
		// The speeds are 10, 12, 11, 20 and 9. The 20 comes with accuracy 20 and the first fix has
		// nothing before it, so the top speed is 12 and the second best 11. The average 62/5 =
		// 12.4 still counts all five speeds, and the distance runs from 0 to 40.
		LiveSession live = ride(AppHost.gpsFix(0, 100, 8, 10), AppHost.gpsFix(10, 100, 8, 12), AppHost.gpsFix(20, 100, 8, 11), AppHost.gpsFix(30, 100, 20, 20),
				AppHost.gpsFix(40, 100, 8, 9));
		assertEquals(12, live.topSpeed, 0);
		assertEquals(11, live.secondBestSpeed, 0);
		assertEquals(62 / 5f, live.averageSpeed, 0.001);
		assertEquals(40, live.distance, 0.1);

		LiveSession first = ride(AppHost.gpsFix(0, 100, 8, 15));
		assertEquals(0, first.topSpeed, 0);
		assertEquals(0, first.distance, 0);
	}

	@Test
	public void elevationsBelowZeroCountAsZero() {
		// An altitude of -5 counts as 0, so the minimum is 0 and the maximum 40.
		LiveSession live = ride(AppHost.gpsFix(0, -5, 8, 5), AppHost.gpsFix(10, 40, 8, 5));
		assertEquals(0, live.minElevation, 0);
		assertEquals(40, live.maxElevation, 0);
	}

	@Test
	public void moreThanSixFixesGetTheirElevationRangeFromMeansOfThree() {
		Vector<DatabaseLocation> points = new Vector<DatabaseLocation>();
		for (int i = 0; i < 7; i++) {
			// Seven stored altitudes, from 112 down to 100 in steps of 2.
			points.add(new DatabaseLocation(AppHost.gpsFix(0, 112 - 2 * i, 8, 5), 0));
		}
		// The live fixes set a first range of 100 to 112, which parseAltitudes replaces only when
		// it gets more than six points.
		LiveSession live = ride(AppHost.gpsFix(0, 112, 8, 5), AppHost.gpsFix(0, 100, 8, 5));
		live.distance = 300;
		live.parseAltitudes(points);
		assertEquals(102, live.minElevation, 0.001);
		assertEquals(108, live.maxElevation, 0.001);
		// The smoothed range of 102 to 108 is a drop of 6 m over the 300 m distance set above,
		// which is 2 per cent.
		assertEquals(2, live.avgDecline, 0.001);

		LiveSession few = ride(AppHost.gpsFix(0, 112, 8, 5), AppHost.gpsFix(0, 100, 8, 5));
		// With only six points the live range of 100 to 112 stays and the decline stays 0.
		few.parseAltitudes(new Vector<DatabaseLocation>(points.subList(0, 6)));
		assertEquals(100, few.minElevation, 0.001);
		assertEquals(112, few.maxElevation, 0.001);
		assertEquals(0, few.avgDecline, 0);
	}

	@Test
	public void aRunWithoutAQualifyingTopSpeedStoresItsAverage() {
		SessionRecorder recorder = SessionRecorder.getInstance(context);
		recorder.startRecording();
		recorder.onLocationChanged(AppHost.gpsFix(0, 100, 8, 5));
		recorder.stopRecording(1000, "Run", "");
		// One fix gives no top speed, so the stored top speed is that fix's average, 5, read back
		// as session 1.
		assertEquals(5, new Session(1, context).getTopSpeed(), 0.001);
		// stopRecording drops the singleton, so the next getInstance builds a new recorder.
		assertNotSame(recorder, SessionRecorder.getInstance(context));
	}

	@Test
	public void aNewRunStartsWithFreshStatisticsAfterADiscardedOne() {
		SessionRecorder recorder = SessionRecorder.getInstance(context);
		recorder.startRecording();
		recorder.onLocationChanged(AppHost.gpsFix(0, 100, 8, 5));
		recorder.onLocationChanged(AppHost.gpsFix(50, 100, 8, 9));
		// The first run is thrown away by stopping it and deleting its session, without calling
		// stopRecording.
		recorder.setRecording(false);
		recorder.getSoh().deleteSession(String.valueOf(recorder.getCurrentID()));

		recorder.startRecording();
		// This fix is 450 m from the last fix of the discarded run. A distance of 0, a top speed
		// of 0 and an average of 4 show that none of that run carried over.
		recorder.onLocationChanged(AppHost.gpsFix(500, 100, 8, 4));
		assertEquals(0, recorder.getLiveSession().distance, 0);
		assertEquals(0, recorder.getLiveSession().topSpeed, 0);
		assertEquals(4, recorder.getLiveSession().averageSpeed, 0.001);
	}
}
