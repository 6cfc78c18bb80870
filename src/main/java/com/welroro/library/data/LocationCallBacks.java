package com.welroro.library.data;

import android.location.Location;

/**
 * This Interface is Used by other Class to Listen For Location Changes
 *
 */
public interface LocationCallBacks {
	
	
	
	/**
	 * Called with each new location passed to the listener.
	 */
	public void onLocationChanged(Location location);
	
	
}
