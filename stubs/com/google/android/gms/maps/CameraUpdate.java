/*
 * Stand-in for Google Maps (Google Play services), which needs the Play services app and its
 * tiles from the network, neither of which is here. A plain map: see MapView.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
