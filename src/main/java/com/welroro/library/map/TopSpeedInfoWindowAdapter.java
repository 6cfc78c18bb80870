package com.welroro.library.map;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.welroro.library.util.UnitSystem;

/**
 * The info window of the top speed marker: the speed, given in meters per second, with its unit.
 */
public class TopSpeedInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private Context mContext = null;
	private Double mSpeed = null;

	public TopSpeedInfoWindowAdapter(Context context, Double speed) {
		mContext = context;
		mSpeed = speed;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		TextView textView = new TextView(mContext);
		textView.setText("Top speed " + UnitSystem.getSpeedFormated(mSpeed) + " " + UnitSystem.getSpeedUnit());
		return textView;
	}
}
