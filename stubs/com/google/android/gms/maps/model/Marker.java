/*
 * Stand-in for Google Maps (Google Play services), which needs the Play services app and its
 * tiles from the network, neither of which is here.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap mMap;
	private final MarkerOptions mOptions;

	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mOptions = options;
	}

	public MarkerOptions getOptions() {
		return mOptions;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	/** Shows the view of the map's info window adapter for this marker. */
	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}
}
