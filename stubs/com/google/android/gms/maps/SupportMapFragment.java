/*
 * Stand-in for Google Maps (Google Play services), which needs the Play services app and its
 * tiles from the network, neither of which is here. A plain map: see MapView.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private MapView mMapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapView = new MapView(inflater.getContext());
		return mMapView;
	}

	/** The map of this fragment's view, or null while the view does not exist. */
	public GoogleMap getMap() {
		return mMapView == null ? null : mMapView.getMap();
	}
}
