/*
 * Stand-in for Google Maps (Google Play services), which needs the Play services app and its
 * tiles from the network, neither of which is here. The map keeps its polylines, markers and
 * camera and draws them in its MapView; listeners are called on the main thread as the real
 * map does, after a layout or a camera move.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	final List<Polyline> polylines = new ArrayList<Polyline>();
	final List<Marker> markers = new ArrayList<Marker>();
	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMapClickListener mOnMapClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;

	GoogleMap(MapView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/** There is no location source behind the stand-in map, so no location dot is drawn. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		mView.invalidate();
		return polyline;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		mView.invalidate();
		return marker;
	}

	public void clear() {
		polylines.clear();
		markers.clear();
		mView.showInfoWindow(null);
		mView.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.position;
		notifyCameraChange();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
		if (listener != null && mView.getWidth() > 0) {
			notifyCameraChange();
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	/** Draws the map view into a bitmap and hands it to the callback. */
	public void snapshot(SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()),
				Bitmap.Config.ARGB_8888);
		mView.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}

	void notifyCameraChange() {
		mView.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCameraChangeListener != null) {
					mOnCameraChangeListener.onCameraChange(mCamera);
				}
			}
		});
	}

	void onTap() {
		if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(mCamera.target);
		}
	}

	/** Called by Marker.showInfoWindow. */
	public void showInfoWindow(Marker marker) {
		View view = null;
		if (mInfoWindowAdapter != null) {
			view = mInfoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				view = mInfoWindowAdapter.getInfoContents(marker);
			}
		}
		mView.showInfoWindow(view);
	}
}
