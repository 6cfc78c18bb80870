package com.welroro.library.data;

import android.location.Location;

/**
 * A fix stored in the current session, with the time it was stored.
 */
public class DatabaseLocation {

	private Location location = null;
	private long timestamp = 0;

	public DatabaseLocation(Location location, long timestamp) {
		this.location = location;
		this.timestamp = timestamp;
	}

	public double getAltitude() {
		return location.getAltitude();
	}
}
