/*
 * Stand-in for Google Maps (Google Play services), which needs the Play services app and its
 * tiles from the network, neither of which is here. A plain map view without tiles: it draws
 * the polylines as straight lines and the markers' icons, scaled so that all of them fit into
 * the view, shows an info window on top, and reports a tap as a map click.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

public class MapView extends FrameLayout {

	private static final int PADDING = 16;

	private final GoogleMap mMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private View mInfoWindow;
	private double mMinLat, mMaxLat, mMinLng, mMaxLng;

	public MapView(Context context) {
		super(context);
		mMap = new GoogleMap(this);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
		// A tap reports the camera target, not the tapped point, unlike Google Maps, whose click
		// listener gets the LatLng under the touch.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.onTap();
			}
		});
	}

	public GoogleMap getMap() {
		return mMap;
	}

	void showInfoWindow(View view) {
		if (mInfoWindow != null) {
			removeView(mInfoWindow);
		}
		mInfoWindow = view;
		if (view != null) {
			addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			mMap.notifyCameraChange();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bounds come only from the polylines and markers, so drawing ignores the camera set
		// by moveCamera, unlike Google Maps, which draws what the camera shows.
		mMinLat = mMinLng = Double.MAX_VALUE;
		mMaxLat = mMaxLng = -Double.MAX_VALUE;
		for (Polyline line : mMap.polylines) {
			for (LatLng p : line.getPoints()) {
				extend(p);
			}
		}
		for (Marker marker : mMap.markers) {
			extend(marker.getPosition());
		}
		for (Polyline line : mMap.polylines) {
			mPaint.setColor(line.getColor());
			mPaint.setStrokeWidth(line.getWidth());
			LatLng last = null;
			for (LatLng p : line.getPoints()) {
				if (last != null) {
					canvas.drawLine(x(last), y(last), x(p), y(p), mPaint);
				}
				last = p;
			}
		}
		for (Marker marker : mMap.markers) {
			MarkerOptions o = marker.getOptions();
			if (o.getIcon() == null) {
				continue;
			}
			Drawable icon = getResources().getDrawable(o.getIcon().getResourceId());
			int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
			int left = (int) (x(o.getPosition()) - o.getAnchorU() * w);
			int top = (int) (y(o.getPosition()) - o.getAnchorV() * h);
			icon.setBounds(left, top, left + w, top + h);
			icon.draw(canvas);
		}
	}

	private void extend(LatLng p) {
		mMinLat = Math.min(mMinLat, p.latitude);
		mMaxLat = Math.max(mMaxLat, p.latitude);
		mMinLng = Math.min(mMinLng, p.longitude);
		mMaxLng = Math.max(mMaxLng, p.longitude);
	}

	private float x(LatLng p) {
		double span = mMaxLng - mMinLng;
		return span == 0 ? getWidth() / 2f
				: (float) (PADDING + (p.longitude - mMinLng) / span * (getWidth() - 2 * PADDING));
	}

	private float y(LatLng p) {
		double span = mMaxLat - mMinLat;
		return span == 0 ? getHeight() / 2f
				: (float) (PADDING + (mMaxLat - p.latitude) / span * (getHeight() - 2 * PADDING));
	}
}
