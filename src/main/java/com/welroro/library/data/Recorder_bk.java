/*
 * Records location tracks into a session store, keeping all state in static fields that every
 * caller shares. init must run first: it builds the store helper, picks a provider from a
 * Criteria, creates the location and GPS status listeners, and starts updates. startRecording
 * opens a new session id and resets the statistics. While recording and not pausing, each fix
 * farther than DISTANCE_THRESHOLD from the last kept fix is buffered, written as a comma-separated
 * row, and added into running speed, accuracy, elevation and distance totals. stopRecording
 * smooths the buffered altitudes, then writes the final totals back to the session row with UPDATE
 * statements.
 */
package com.welroro.library.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.welroro.library.R;
import com.welroro.library.util.MathUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * All state is static, so there is one recorder per process; the setters write the fields directly
 * with no checks.
 */
@SuppressLint("SimpleDateFormat")
public class Recorder_bk {

	/**
	 * True between startRecording and stopRecording; the listener only stores fixes while this is
	 * set and pausing is clear.
	 */
	private static boolean recording = false;
	/**
	 * Set on the first GPS fix, then kept only while a location has arrived within
	 * SAT_FIX_MS_THRESHOLD of each satellite status event.
	 */
	private static boolean isGPSFix = false;
	/**
	 * Guards startGPS and stopGPS so the listeners are registered and removed only once.
	 */
	private static boolean gpsStarted = false;
	private static boolean pausing = false;
	private static boolean isLocationAvailable = false;

	/**
	 * Last fix kept for the session; the distance threshold and each distance step are measured
	 * from it.
	 */
	private static Location lastKnownLocation = null;
	private static Location currentBestLocation = null;
	/**
	 * Most recent fix from any provider, updated even when not recording, so startRecording can
	 * seed the session with it.
	 */
	private static Location currentLocation = null;
	/**
	 * Wall-clock milliseconds of the last fix or first GPS fix, held in a double.
	 */
	private static double mLastLocationMillis = 0;

	/**
	 * Session id of the recording in progress, one past the store's highest id when startRecording
	 * ran.
	 */
	private static int currentID;

	// Current speed in meters per second
	private static float currentSpeed = 0;
	// Average speed in meters per second
	private static float averageSpeed = 0;
	// Maximum speed in meters per second
	private static float topSpeed = 0;
	/**
	 * Reported as the top speed by getTopSpeed and stopRecording; topSpeed holds the single
	 * highest qualifying reading.
	 */
	private static float secondBestSpeed = 0;
	/**
	 * Sum of per-fix speeds, divided by steps to give averageSpeed.
	 */
	private static float aggregateSpeed = 0;
	/**
	 * Sum of the distances between successive kept fixes, in meters.
	 */
	private static float distance = 0;

	private static float currentAccuracy = 0;
	/**
	 * Sum of accuracy radii, divided by steps to give avgAccuracy.
	 */
	private static float aggregateAccuracy = 0;
	private static float avgAccuracy = 0;

	// Current elevation in meters
	private static double currentElevation = 0;
	// Maximum elevation in meters
	private static double maxElevation = Double.MIN_VALUE;
	// Minimum elevation in meters
	private static double minElevation = Double.MAX_VALUE;

	// Average incline
	private static double avgIncline = 0;
	// Maximum incline
	private static double maxIncline = 0;
	// Average decline
	private static double avgDecline = 0;
	// Maximum decline
	private static double maxDecline = 0;

	private static SessionsOpenHelper soh = null;
	private static Context context = null;

	/**
	 * A fix whose accuracy radius is this many meters or more cannot set a top speed.
	 */
	public static final int ACCURACY_THRESHOLD = 10;
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5; // in Meters
	private static final long MIN_TIME_BW_UPDATES = 1000; // in Milliseconds
	/**
	 * A satellite status event counts as a fix only if a location arrived within this many
	 * milliseconds.
	 */
	private static final int SAT_FIX_MS_THRESHOLD = 10000;

	/**
	 * Number of consecutive altitudes averaged per window in parseAltitudes.
	 */
	private static final int ALTITUDE_WINDOW_SIZE = 3;
	/**
	 * A new fix is kept only if it lies more than this far from the last kept fix.
	 */
	private static final int DISTANCE_THRESHOLD = 18; // in Meters

	private static double deltaDistance = 0;
	/**
	 * Number of fixes added into the running averages; the divisor for averageSpeed and
	 * avgAccuracy.
	 */
	private static int steps = 0;

	private static File root = Environment.getExternalStorageDirectory();
	private static File file = null;

	private static FileWriter filewriter = null;
	private static BufferedWriter out = null;

	/**
	 * Kept fixes of the current session, replaced with an empty vector at each startRecording and
	 * walked by parseAltitudes.
	 */
	private static Vector<DatabaseLocation> currentDatabaseLocationVector = null;
	private static DatabaseLocation currentDatabaseLocation = null;

	public static LocationManager locationManager;
	public static LocationListener locationListener;
	private static GpsStatus.Listener myGpsListener;

	/**
	 * Overwritten in init by the provider LocationManager picks from the criteria among enabled
	 * ones.
	 */
	private static String bestProvider = LocationManager.NETWORK_PROVIDER;

	/**
	 * When set before startRecording, SQL statements, errors and window means are also written to
	 * a text file named after the session.
	 */
	public static boolean writeLogfile = false;

	public static void init(Context ct) {
		soh = new SessionsOpenHelper(ct);
		context = ct;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(true);
		criteria.setSpeedRequired(true);
		criteria.setCostAllowed(true);
		criteria.setBearingRequired(true);

		criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setBearingAccuracy(Criteria.ACCURACY_LOW);
		criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);

		// The true argument restricts the choice to providers that are currently enabled.
		bestProvider = locationManager.getBestProvider(criteria, true);

		locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Stored before the null check, so a null fix clears currentLocation.
				currentLocation = location;
				if (location == null)
					return;
				Log.e("Location is :", location.toString());

				isLocationAvailable = true;

				mLastLocationMillis = System.currentTimeMillis();

				try {
					if (recording) {
						if (!pausing) {
							// The first fix when nothing was seeded, or any fix more than 18 m
							// away, is kept. Example: a fix 12 m from the last kept one is dropped
							// and adds nothing to distance or averages; one 20 m away is stored.
							if (lastKnownLocation == null || location.distanceTo(lastKnownLocation) > DISTANCE_THRESHOLD) {

								currentDatabaseLocation = new DatabaseLocation(location, System.currentTimeMillis());
								currentDatabaseLocationVector.add(currentDatabaseLocation);

								// Row layout after the session id: longitude, latitude, altitude,
								// timestamp, accuracy, bearing, speed.
								String zeile = location.getLongitude() + "," + location.getLatitude() + "," + location.getAltitude() + ","
										+ System.currentTimeMillis() + "," + location.getAccuracy() + "," + location.getBearing() + ","
										+ location.getSpeed();

								soh.insert(currentID + "," + zeile);
								// Runs before lastKnownLocation moves on, so updateCurrentStats
								// measures the step from the previous kept fix.
								updateCurrentStats(location);

								lastKnownLocation = location;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};

		myGpsListener = new GpsStatus.Listener() {

			@Override
			public void onGpsStatusChanged(int event) {
				switch (event) {

				// The first GPS fix restarts the freshness clock.
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					mLastLocationMillis = System.currentTimeMillis();
					isGPSFix = true;
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// Until a fix has been kept, status events leave isGPSFix unchanged.
					if (lastKnownLocation != null) {
						// Check for receipt of gps data within
						// SAT_FIX_MS_THRESHOLD
						// Only a location refreshes the timestamp, so status events alone let it age.
						if (System.currentTimeMillis() - mLastLocationMillis < SAT_FIX_MS_THRESHOLD) {
							isGPSFix = true;
						} else {
							// When a fix is lost, GPS updates are requested again for the same
							// listener before the flag drops.
							if (isGPSFix) {
								locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
							}
							isGPSFix = false;
						}
					}
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					// When the GPS engine stops, network updates are requested as a fallback and
					// the fix flag drops.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
					isGPSFix = false;
					break;
				}
			}
		};

		startGPS();
	}

	/**
	 * Registers the one listener with the chosen provider, GPS and network, at zero minimum time
	 * and distance, so fixes from all of them arrive interleaved.
	 */
	public static void startGPS() {
		if (!gpsStarted) {
			locationManager.requestLocationUpdates(bestProvider, 0, 0, locationListener);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			locationManager.addGpsStatusListener(myGpsListener);
			gpsStarted = true;
		}

	}

	public static void stopGPS() {
		if (gpsStarted) {
			// removeUpdates removes this listener from every provider it was registered with.
			locationManager.removeUpdates(locationListener);
			locationManager.removeGpsStatusListener(myGpsListener);
			gpsStarted = false;
		}
	}

	public static void startRecording() {
		// Increment for new id
		currentID = soh.getMaxSessionId();
		currentID = currentID + 1;

		// Reset values
		currentSpeed = 0;
		averageSpeed = 0;
		topSpeed = 0;
		secondBestSpeed = 0;
		aggregateSpeed = 0;
		distance = 0;
		currentAccuracy = 0;
		avgAccuracy = 0;
		aggregateAccuracy = 0;

		currentElevation = 0;
		// Sentinels chosen so the first altitude becomes both the minimum and the maximum.
		maxElevation = -Double.MAX_VALUE;
		minElevation = Double.MAX_VALUE;

		steps = 0;
		avgIncline = 0;
		maxIncline = 0;
		avgDecline = 0;
		maxDecline = 0;

		deltaDistance = 0;

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final Session session = new Session(currentID, context);
		session.setName("Run " + currentID);
		session.setDescription(context.getString(R.string.enterDescription));
		session.setSessionDate(df.format(new Date()));
		// The session row must exist before stopRecording, whose UPDATE statements match on
		// session_id.
		session.saveSession();

		currentDatabaseLocationVector = new Vector<DatabaseLocation>();

		recording = true;

		// A fix already on hand is written as the session's first row, but it is not added to the
		// vector.
		if (currentLocation != null) {

			String zeile = currentLocation.getLongitude() + "," + currentLocation.getLatitude() + "," + currentLocation.getAltitude() + ","
					+ System.currentTimeMillis() + "," + currentLocation.getAccuracy() + "," + currentLocation.getBearing() + ","
					+ currentLocation.getSpeed();

			soh.insert(currentID + "," + zeile);
		}

		// With the seed in place, the next kept fix must lie more than 18 m from it, and the first
		// distance step is measured from it.
		lastKnownLocation = currentLocation;

		if (writeLogfile) {
			try {
				// debug log file on external storage
				file = new File(root, "Session" + currentID + ".txt");

				// Without write access to the storage root, no writer is opened.
				if (root.canWrite()) {
					filewriter = new FileWriter(file);
					out = new BufferedWriter(filewriter);
				}
			} catch (IOException e) {
				Log.e("TAG", "Could not write file " + e.getMessage());
			}
		}
	}

	public static void updateCurrentStats(Location location) {

		if (location != null) {
			// steps counts every call, so the averages include the first fix even though it adds
			// no distance.
			steps++;
			currentSpeed = location.getSpeed();
			currentElevation = location.getAltitude();
			currentAccuracy = location.getAccuracy();

			aggregateSpeed += currentSpeed;
			// Example: speeds 2, 4 and 3 m/s give aggregateSpeed 9 and averageSpeed 3 once steps
			// reaches 3.
			averageSpeed = aggregateSpeed / steps;
			aggregateAccuracy += currentAccuracy;
			avgAccuracy = aggregateAccuracy / steps;

			// Elevation
			// min/max elevation
			if (currentElevation < minElevation) {
				minElevation = currentElevation;
			}
			if (currentElevation > maxElevation) {
				maxElevation = currentElevation;
			}

			// Distance traveled
			if (lastKnownLocation == null) {
				deltaDistance = 0;
			} else {
				try {
					deltaDistance = location.distanceTo(lastKnownLocation);
				} catch (Exception e) {
					deltaDistance = 0;
					e.printStackTrace();
				}
				distance += deltaDistance;

				// Top Speed
				// only count speeds where both fixes are within the accuracy threshold;
				// the reported top speed is the second best one
				if (lastKnownLocation.getAccuracy() < ACCURACY_THRESHOLD && location.getAccuracy() < ACCURACY_THRESHOLD
						&& currentSpeed > secondBestSpeed) {
					// Example: with top 5 and second 4, a reading of 6 makes them 6 and 5; 4.5
					// leaves top 5 and sets second to 4.5; 3 changes nothing.
					if (currentSpeed > topSpeed) {
						// Set new top speed
						secondBestSpeed = topSpeed;
						topSpeed = currentSpeed;
					} else {
						secondBestSpeed = currentSpeed;
					}
				}
			}
			// End Distance traveled
		}

	}

	/**
	 * Opens a writable database for each statement and closes it afterwards; failures are logged
	 * and swallowed, so stopRecording goes on to the next UPDATE.
	 */
	private static void updateDatabase(String query) {
		try {

			SQLiteDatabase db = soh.getWritableDatabase();
			// The writer is missing when the storage root was not writable; the query runs anyway.
			if (writeLogfile && out != null) {
				out.write(query + "\r\n");
			}
			db.execSQL(query);
			db.close();
		} catch (Exception e) {
			try {
				if (writeLogfile) {
					out.write(e.toString() + "\r\n");
				}
			} catch (Exception ew) {
				ew.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * time is written into the time column exactly as the caller passes it.
	 */
	public static void stopRecording(double time) {

		// Cleared first, so later fixes are not appended to the vector that parseAltitudes walks.
		recording = false;

		// Parse instantaneous altitudes to average altitude and incline/decline
		parseAltitudes();

		// fall back to the average speed if no top speed was recorded
		if (secondBestSpeed == 0) {
			// Example: if no two consecutive kept fixes were both under 10 m accuracy, the stored
			// top speed equals the average speed.
			secondBestSpeed = averageSpeed;
		}

		// update session
		String query = "UPDATE sessions set time=" + time + ", avg_speed=" + averageSpeed + ", top_speed=" + secondBestSpeed + ", distance="
				+ distance + ", avg_accuracy=" + avgAccuracy + " WHERE session_id=" + currentID;
		updateDatabase(query);
		query = "UPDATE sessions set min_elevation=" + minElevation + " WHERE session_id=" + currentID;
		updateDatabase(query);
		query = "UPDATE sessions set max_elevation=" + maxElevation + " WHERE session_id=" + currentID;
		updateDatabase(query);
		query = "UPDATE sessions set avg_decline=" + avgDecline + " WHERE session_id=" + currentID;
		updateDatabase(query);
		// end update session

		if (writeLogfile) {
			try {
				out.flush();
				filewriter.flush();
				out.close();
				filewriter.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Average the altitudes within a sliding window for a smoother min/max elevation and derive the average decline from it
	 */
	private static void parseAltitudes() {
		int count = 0;

		try {
			double[] altitudeWindow = new double[ALTITUDE_WINDOW_SIZE];
			Vector<Double> meanAltitudes = new Vector<Double>();

			// With more than six buffered fixes, the raw extremes are discarded and replaced by
			// window means; with six or fewer, the per-fix extremes stay and the means can only
			// widen them.
			if (currentDatabaseLocationVector.size() > ALTITUDE_WINDOW_SIZE * 2) {
				maxElevation = -Double.MAX_VALUE;
				minElevation = Double.MAX_VALUE;
			}

			// Average altitudes for window
			for (DatabaseLocation dl : currentDatabaseLocationVector) {
				double altitude = dl.getAltitude();

				// The array works as a ring, where index count mod 3 overwrites the oldest
				// altitude. Means start at the fourth altitude: for 100, 102, 104, 110, the first
				// mean is of 110, 102 and 104, about 105.3.
				altitudeWindow[count % ALTITUDE_WINDOW_SIZE] = altitude;
				if (count >= ALTITUDE_WINDOW_SIZE) {
					double mean = getArrayMean(altitudeWindow);
					if (mean < minElevation) {
						minElevation = mean;
					}
					if (mean > maxElevation) {
						maxElevation = mean;
					}
					meanAltitudes.add(mean);
				}
				count++;
			}

			// Passes the elevation range and total distance to MathUtils.getSingleSlope; an
			// exception anywhere above leaves avgDecline at its previous value.
			avgDecline = MathUtils.getSingleSlope(maxElevation - minElevation, distance);
		} catch (Exception e) {
		}
	}

	/**
	 * Plain arithmetic mean over the whole array. Example: 110, 102 and 104 give about 105.3. The
	 * mean is computed before the log write, so a failed write does not change the result.
	 */
	private static double getArrayMean(double[] toAverage) {
		double average = 0;

		try {
			for (double tmp : toAverage) {
				average += tmp;
			}
			average /= toAverage.length;
			out.write("mean: " + average + "\r\n");
		} catch (Exception e) {
		}

		return average;
	}

	public static boolean isRecording() {
		return recording;
	}

	public static void setRecording(boolean recording) {
		Recorder_bk.recording = recording;
	}

	/**
	 * Only this accessor pair reads or writes currentBestLocation.
	 */
	public static Location getCurrentBestLocation() {
		return currentBestLocation;
	}

	public static void setCurrentBestLocation(Location currentBestLocation) {
		Recorder_bk.currentBestLocation = currentBestLocation;
	}

	public static int getCurrentID() {
		return currentID;
	}

	public static void setCurrentID(int currentID) {
		Recorder_bk.currentID = currentID;
	}

	public static SessionsOpenHelper getSoh() {
		return soh;
	}

	public static void setSoh(SessionsOpenHelper soh) {
		Recorder_bk.soh = soh;
	}

	public static Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	public static void setLastKnownLocation(Location lastKnownLocation) {
		Recorder_bk.lastKnownLocation = lastKnownLocation;
	}

	public static boolean isGPSFix() {
		return isGPSFix;
	}

	public static boolean isGpsStarted() {
		return gpsStarted;
	}

	public static float getCurrentSpeed() {
		return currentSpeed;
	}

	public static void setCurrentSpeed(float currentSpeed) {
		Recorder_bk.currentSpeed = currentSpeed;
	}

	public static float getAverageSpeed() {
		return averageSpeed;
	}

	public static void setAverageSpeed(float averageSpeed) {
		Recorder_bk.averageSpeed = averageSpeed;
	}

	/**
	 * Returns secondBestSpeed, the value stopRecording also stores as top_speed.
	 */
	public static float getTopSpeed() {
		return secondBestSpeed;
	}

	/**
	 * Writes topSpeed, the highest qualifying reading, while getTopSpeed reads secondBestSpeed.
	 */
	public static void setTopSpeed(float topSpeed) {
		Recorder_bk.topSpeed = topSpeed;
	}

	public static float getDistance() {
		return distance;
	}

	public static void setDistance(float distance) {
		Recorder_bk.distance = distance;
	}

	public static double getCurrentElevation() {
		return currentElevation;
	}

	public static void setCurrentElevation(double currentElevation) {
		Recorder_bk.currentElevation = currentElevation;
	}

	public static double getMaxElevation() {
		return maxElevation;
	}

	public static void setMaxElevation(double maxElevation) {
		Recorder_bk.maxElevation = maxElevation;
	}

	public static double getMinElevation() {
		return minElevation;
	}

	public static void setMinElevation(double minElevation) {
		Recorder_bk.minElevation = minElevation;
	}

	public static double getAvgIncline() {
		return avgIncline;
	}

	public static void setAvgIncline(double avgIncline) {
		Recorder_bk.avgIncline = avgIncline;
	}

	public static double getMaxIncline() {
		return maxIncline;
	}

	public static void setMaxIncline(double maxIncline) {
		Recorder_bk.maxIncline = maxIncline;
	}

	public static double getAvgDecline() {
		return avgDecline;
	}

	public static void setAvgDecline(double avgDecline) {
		Recorder_bk.avgDecline = avgDecline;
	}

	public static double getMaxDecline() {
		return maxDecline;
	}

	public static void setMaxDecline(double maxDecline) {
		Recorder_bk.maxDecline = maxDecline;
	}

	public static boolean isPausing() {
		return pausing;
	}

	/**
	 * While true, fixes still update currentLocation but are neither stored nor counted.
	 */
	public static void setPausing(boolean pausing) {
		Recorder_bk.pausing = pausing;
	}

	public static Location getCurrentLocation() {
		return currentLocation;
	}

	public static void setCurrentLocation(Location currentLocation) {
		Recorder_bk.currentLocation = currentLocation;
	}

	public static float getCurrentAccuracy() {
		return currentAccuracy;
	}

	public static void setCurrentAccuracy(float currentAccuracy) {
		Recorder_bk.currentAccuracy = currentAccuracy;
	}

	public static float getAvgAccuracy() {
		return avgAccuracy;
	}

	public static void setAvgAccuracy(float avgAccuracy) {
		Recorder_bk.avgAccuracy = avgAccuracy;
	}

	/**
	 * Counts the fixes used in the averages, not distance steps.
	 */
	public static int getSteps() {
		return steps;
	}

	public static void setSteps(int steps) {
		Recorder_bk.steps = steps;
	}

	/**
	 * True once any non-null fix has arrived; nothing in this class sets it back to false.
	 */
	public static boolean isLocationAvailable() {
		return isLocationAvailable;
	}
}
