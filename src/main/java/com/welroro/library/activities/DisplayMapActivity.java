/*
 * Shows a recorded session's route on a Google map. The session id comes in as an intent extra,
 * and SessionsOpenHelper supplies the route points, which are drawn as a polyline with a marker on
 * the last point. Top speed and distance come from intent extras when present, otherwise from a
 * Session loaded by id. Premium status, read from AppInfo preferences, decides whether a top-speed
 * marker is added and whether the banner ad is loaded or hidden. The camera is fitted to the route
 * once, and the share button snapshots the map to a JPEG file and offers it through a share
 * chooser.
 */
package com.welroro.library.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welroro.library.R;
import com.welroro.library.data.Session;
import com.welroro.library.data.SessionsOpenHelper;
import com.welroro.library.data.Settings;
import com.welroro.library.map.TopSpeedInfoWindowAdapter;
import com.welroro.library.util.AppInfo;
import com.welroro.library.util.FileUtils;
import com.welroro.library.util.UnitSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class DisplayMapActivity extends FragmentActivity implements
		GoogleMap.OnCameraChangeListener {

	private static final String TAG = DisplayMapActivity.class.getSimpleName();

	private Context mContext = null;
	/**
	 * Set only when the session has route points; the share button and camera listener that use it
	 * are wired up in that same branch.
	 */
	private GoogleMap map = null;
	private SupportMapFragment mapFragment = null;
	/**
	 * Kept after drawing so fixZoom can reuse the same route points for the camera bounds.
	 */
	private PolylineOptions polylineOptions = null;
	private String sessionId = null;
	private Button shareSession = null;

	private boolean isUserSubscribed = false;
	static final int ADS_REFRESH_RATE = 20000;
	static final int redirect_REFRESH_RATE = 500;

	/**
	 * Created in onCreate before showTopSpeedMarker runs, which reads the maximum-speed point
	 * through it.
	 */
	private SessionsOpenHelper soh;

	static final int MSG_START_TIMER = 0;
	static final int MSG_STOP_TIMER = 1;
	static final int MSG_UPDATE_TIMER = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (Settings.isFullscreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.map_release);
		mContext = this;
		// -1 means "not supplied"; the text views below compare against it and fall back to values
		// computed by Session.
		float mTopSpeed = -1, mDistance = -1;

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			sessionId = mBundle.getString("session_id");
			// Without a session id, setup stops here: the layout is shown but no route, stats,
			// share button or ad are set up.
			if (sessionId == null) {
				return;
			}

			if (mBundle.containsKey("top_speed"))
				mTopSpeed = mBundle.getFloat("top_speed");

			if (mBundle.containsKey("distance"))
				mDistance = mBundle.getFloat("distance");

			isUserSubscribed = AppInfo.getSharedPreference(this).getPremium();
		}

		soh = new SessionsOpenHelper(this);
		LatLng[] latlng = soh.getSessionLatLong(sessionId);
		// An empty route shows a toast and skips all map setup, so map, mapFragment and
		// polylineOptions stay null.
		if (latlng.length <= 0) {
			Toast.makeText(this, "Can not display route", Toast.LENGTH_LONG)
					.show();
		} else {
			mapFragment = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapviewRelease));
			map = mapFragment.getMap();

			map.setMyLocationEnabled(true);

			map.getUiSettings().setZoomControlsEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(true);
			map.getUiSettings().setCompassEnabled(true);
			map.getUiSettings().setRotateGesturesEnabled(true);
			map.getUiSettings().setZoomGesturesEnabled(true);

			// Draw polyline on map
			polylineOptions = new PolylineOptions().add(latlng).width(5)
					.color(getResources().getColor(R.color.buttonBackgroundBo));

			map.addPolyline(polylineOptions);

			if (isUserSubscribed) {
				showTopSpeedMarker();
			}
			// Registered once; onCameraChange removes it after its first call so the fit-to-route
			// happens a single time.
			map.setOnCameraChangeListener(this);
			// The last recorded point marks where the session ended; the anchor puts the bottom of
			// the icon, 20% in from its left edge, on that point.
			LatLng lastLatLng = latlng[latlng.length - 1];
			MarkerOptions markerOptions = new MarkerOptions().position(
					lastLatLng).anchor(0.2f, 1.0f).icon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.longboard_marker));
			map.addMarker(markerOptions);

			Session session = new Session(sessionId, this);

			TextView mapTopSpeed = (TextView) findViewById(R.id.mapTopSpeed);
			// For example, an intent carrying top_speed shows that value directly, while one
			// without it falls back to session.getTopSpeed().
			if (mTopSpeed != -1)
				mapTopSpeed.setText(UnitSystem.getSpeedFormated(mTopSpeed)
						+ " " + UnitSystem.getSpeedUnit());
			else
				mapTopSpeed.setText(UnitSystem.getSpeedFormated(session
						.getTopSpeed()) + " " + UnitSystem.getSpeedUnit());


			TextView mapDistance = (TextView) findViewById(R.id.mapDistance);
			if (mDistance != -1)
				mapDistance.setText(UnitSystem.formatDistance(mDistance) + " "
						+ UnitSystem.getDistanceUnit());
			else
				mapDistance.setText(UnitSystem.formatDistance(session.getDistance()) + " "
						+ UnitSystem.getDistanceUnit());


			shareSession = (Button) findViewById(R.id.mapShare);
			shareSession.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					shareSession();
				}
			});

			AdView mAdView = (AdView) findViewById(R.id.adView);
			// Premium users get no ad request and the ad view is removed from the layout entirely.
			if (!isUserSubscribed) {
				AdRequest adRequest = new AdRequest.Builder().build();

				mAdView.loadAd(adRequest);
			} else
				mAdView.setVisibility(View.GONE);

		}
	}

	/**
	 * Expects getSessionMaxSpeedLatLong to return the position at index 0 and the speed as a
	 * Double at index 1. The info window adapter is set on the whole map and carries this speed,
	 * and showInfoWindow opens the window at once instead of waiting for a tap.
	 */
	private void showTopSpeedMarker() {

		Object[] maxData = soh.getSessionMaxSpeedLatLong(sessionId);
		LatLng maxLatlng = (LatLng) maxData[0];
		Double speed = (Double) maxData[1];

		Log.i(TAG, " MaxLatLng >> " + maxLatlng.latitude + " : "
				+ maxLatlng.longitude + " speed :" + speed);
		MarkerOptions topSpeedMarker = new MarkerOptions().position(maxLatlng)
				.anchor(0.5f, 0.5f).infoWindowAnchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_dot));

		Marker marker = map.addMarker(topSpeedMarker);
		map.setInfoWindowAdapter(new TopSpeedInfoWindowAdapter(this, speed));
		marker.showInfoWindow();
	}

	/**
	 * Builds a bounding box over every route point and moves the camera to show it with 50 px
	 * padding on each side.
	 */
	private void fixZoom(PolylineOptions polylineOptions) {
		List<LatLng> points = polylineOptions.getPoints();
		LatLngBounds.Builder bc = new LatLngBounds.Builder();

		for (LatLng item : points) {
			bc.include(item);
		}

		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	protected void onPostResume() {

		super.onPostResume();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onBackPressed() {

		// finish() is called directly instead of the default back handling.
		finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// ---when the map is touched---
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			return true;

		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// The map fragment is removed before state is saved, so it is not kept in the saved
		// fragment state.
		if (mapFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(mapFragment)
					.commit();
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * The snapshot is taken asynchronously. The callback first writes the bitmap with capture and
	 * then shares a file URI built from the same directory and file name, so the two path
	 * expressions must stay identical.
	 */
	public void shareSession() {

		GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(Bitmap bitmap) {

				capture(bitmap);

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");

				share.putExtra(
						Intent.EXTRA_STREAM,
						Uri.parse("file://" + FileUtils.sessionScreenshotDir
								+ "session_" + sessionId + ".jpg"));
				startActivity(Intent.createChooser(share, "Share via"));
			}
		};

		map.snapshot(callback);
	}

	/**
	 * Deletes any earlier screenshot of this session and writes the new one at JPEG quality 90.
	 * Write errors are only printed, and the share intent is still sent afterwards.
	 */
	private void capture(Bitmap bitmap) {
		File imageFile = new File(FileUtils.sessionScreenshotDir + "session_"
				+ sessionId + ".jpg");
		if (imageFile.exists()) {
			imageFile.delete();
		}

		try {
			OutputStream fout = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.flush();
			fout.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
		// Fitting runs on the first camera change and the listener is then cleared, so later pans
		// and zooms by the user are not snapped back to the route.
		fixZoom(polylineOptions);
		map.setOnCameraChangeListener(null);
	}

	/**
	 * Check for the network connectivity
	 */
	public boolean isOnline() {
		// Returns true only when an active network exists and is connected or connecting; with no
		// active network it returns false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

}
