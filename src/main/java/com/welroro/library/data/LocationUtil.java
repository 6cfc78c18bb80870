/*
 * Registers one listener with the platform's location manager for GPS fixes and passes each fix
 * unchanged to the callbacks given at construction. init and stopLocationUpdates share the
 * requesting flag, so repeated init calls register the listener only once until the next stop.
 */
package com.welroro.library.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Requests GPS fixes from the platform's location manager and hands each one to the callbacks.
 */
public class LocationUtil {

	private static final long MIN_TIME_BW_UPDATES = 1000; // in milliseconds
	/**
	 * Zero meters means a fix is delivered however little the device has moved, so only the time
	 * interval limits updates.
	 */
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // in meters

	private LocationManager locationManager = null;
	private LocationCallBacks callBacks = null;
	private boolean requesting = false;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			callBacks.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationUtil(Context context, LocationCallBacks callBacks) {
		this.callBacks = callBacks;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Starts the updates; while they run, a second call changes nothing.
	 */
	public void init() {
		if (requesting) {
			return;
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
				MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
		// Set only after the request call returns, so if that call throws, a later init tries to
		// register again.
		requesting = true;
	}

	public void stopLocationUpdates() {
		locationManager.removeUpdates(locationListener);
		// Cleared so that a following init registers the listener again.
		requesting = false;
	}
}
