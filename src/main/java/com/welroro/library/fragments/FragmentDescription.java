/*
 * Shows one recorded session, looked up by the "session_id" argument. On each start it reloads the
 * session and fills the name and description editors and the statistics text views. It also draws
 * the track as a polyline with an end marker on an embedded small map. Tapping the map opens a
 * large-map activity, the delete button asks for confirmation, and share opens the same activity
 * with a "share" extra. Two flags control saving: onPause saves the edited name and description
 * unless deleteFlag or mapFlag is set, and onResume clears mapFlag so normal saving resumes.
 * onDestroyView removes the small map fragment from the fragment manager.
 */
package com.welroro.library.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welroro.library.R;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.data.Session;
import com.welroro.library.data.SessionsOpenHelper;
import com.welroro.library.data.Settings;
import com.welroro.library.listener.ButtonListener;
import com.welroro.library.util.AppInfo;
import com.welroro.library.util.StringUtils;
import com.welroro.library.util.UnitSystem;

import java.util.List;

public class FragmentDescription extends SherlockFragment {
	/**
	 * Rebuilt from storage on every onStart; save() writes the editor text into this object before
	 * persisting it.
	 */
	Session session;
	FragmentDescription instance;
	EditText editTrackName, editTrackDesc;
	private GoogleMap map = null;
	private SupportMapFragment mapFragment = null;
	/**
	 * Set true as soon as delete is clicked and reset only by the dialog's "No" button. While it
	 * is true, onPause skips saving, so a pending or confirmed delete never writes the session
	 * back.
	 */
	boolean deleteFlag = false;
	/**
	 * True from display() until the next onResume. It keeps onPause from saving and keeps onStart
	 * from overwriting the editors when returning from the large map.
	 */
	boolean mapFlag = false;
	Button displayMap;
	/**
	 * Session id from the arguments, used for the track query, the delete, and both outgoing
	 * intents.
	 */
	String sId;

	/**
	 * Static fields, reassigned from the current view on every onStart, so they always point at
	 * the views of the most recently started instance.
	 */
	static TextView textViewAccuracy, textViewAccuracyValue,
			textViewAccuracyValueUnit, textViewAverageSpeed,
			textViewAverageSpeedValue, textViewAverageSpeedValueUnit,
			textViewDistance, textViewDistanceValue, textViewDistanceValueUnit,
			textViewElapsedTime, textViewElapsedTimeValue,
			textViewElapsedTimeValueUnit, textViewTopSpeed,
			textViewTopSpeedValue, textViewTopSpeedValueUnit,
			textViewVertDrop, textViewVertDropValue, textViewVertDropValueUnit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;

		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_description, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Check and set the fullscreen for phones
		if (Settings.isFullscreen()) {
			// The fullscreen flag is set on the host activity's window, so it stays in effect
			// after this fragment is gone.
			getSherlockActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Lock the app to portrait mode
		getSherlockActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// session id is passed as bundle from "mysessions" list
		sId = getArguments().getString("session_id");

		// The id comes from the "session_id" argument that FragmentMySessions sets. The session is
		// reloaded on every start, so text saved in onPause is what reappears. Back from the large
		// map, where onPause did not save, the fields keep the user's edits.
		session = new Session(sId, getActivity());

		// Initialize the views with the data from the session data object
		editTrackName = (EditText) getView().findViewById(R.id.editTrackName);
		editTrackDesc = (EditText) getView().findViewById(
				R.id.editTrackDescription);
		if (!mapFlag) {
			editTrackName.setText(session.getName());
			editTrackDesc.setText(session.getDescription());
		}

		// get text views for descriptions and values
		textViewElapsedTime = (TextView) getView().findViewById(
				R.id.elapsedTime);
		textViewDistance = (TextView) getView().findViewById(R.id.distance);
		textViewTopSpeed = (TextView) getView().findViewById(R.id.topSpeed);
		textViewAverageSpeed = (TextView) getView().findViewById(
				R.id.averageSpeed);
		textViewAccuracy = (TextView) getView().findViewById(R.id.accuracy);
		textViewElapsedTimeValue = (TextView) getView().findViewById(
				R.id.elapsedTimeValue);
		textViewDistanceValue = (TextView) getView().findViewById(
				R.id.distanceValue);
		textViewTopSpeedValue = (TextView) getView().findViewById(
				R.id.topSpeedValue);
		textViewAverageSpeedValue = (TextView) getView().findViewById(
				R.id.averageSpeedValue);
		textViewAccuracyValue = (TextView) getView().findViewById(
				R.id.accuracyValue);
		textViewVertDropValue = (TextView) getView().findViewById(
				R.id.vertDropValue);
		textViewElapsedTimeValueUnit = (TextView) getView().findViewById(
				R.id.elapsedTimeValueUnit);
		textViewDistanceValueUnit = (TextView) getView().findViewById(
				R.id.distanceValueUnit);
		textViewTopSpeedValueUnit = (TextView) getView().findViewById(
				R.id.topSpeedValueUnit);
		textViewAverageSpeedValueUnit = (TextView) getView().findViewById(
				R.id.averageSpeedValueUnit);
		textViewAccuracyValueUnit = (TextView) getView().findViewById(
				R.id.accuracyValueUnit);
		textViewVertDropValueUnit = (TextView) getView().findViewById(
				R.id.vertDropValueUnit);

		// Each statistic is formatted through the unit helpers, so the displayed numbers follow
		// the unit system UnitSystem currently reports.
		textViewElapsedTimeValue.setText(StringUtils.formatTime(session
				.getElapsedTime()));
		textViewDistanceValue.setText(UnitSystem.formatDistance(session
				.getDistance()));
		textViewAverageSpeedValue.setText(UnitSystem.getSpeedFormated(session
				.getAverageSpeed()));
		textViewTopSpeedValue.setText(UnitSystem.getSpeedFormated(session
				.getTopSpeed()));
		textViewAccuracyValue.setText(UnitSystem.formatDistance(session
				.getAvgAccuracy()));
		// Vertical drop is the elevation range, maximum minus minimum: for example 320 and 250
		// give 70, which is then formatted as a distance.
		textViewVertDropValue.setText(UnitSystem.formatDistance(session
				.getMaxElevation() - session.getMinElevation()));

		// Elapsed time gets no unit label; its unit view is cleared so it never shows stale text.
		textViewElapsedTimeValueUnit.setText("");
		textViewDistanceValueUnit.setText(UnitSystem.getDistanceUnit());
		textViewAverageSpeedValueUnit.setText(UnitSystem.getSpeedUnit());
		textViewTopSpeedValueUnit.setText(UnitSystem.getSpeedUnit());
		textViewAccuracyValueUnit.setText(UnitSystem.getDistanceUnit());
		textViewVertDropValueUnit.setText(UnitSystem.getDistanceUnit());

		((InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				editTrackName.getWindowToken(), 0);
		((InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				editTrackDesc.getWindowToken(), 0);

		// setup map
		setupMap();

		// setup delete button
		Button deleteSession = (Button) getView().findViewById(R.id.deleteTrack);
		// The flag is raised before the dialog opens, so a pause while the dialog is showing does
		// not save.
		deleteSession.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteFlag = true;
				delete();
			}

		});

		deleteSession.setOnTouchListener(new ButtonListener(getActivity(), deleteSession));

		// set up share button
		Button shareSession = (Button) getView().findViewById(R.id.shareTrack);
		shareSession.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSession();
			}
		});
		
		shareSession.setOnTouchListener(new ButtonListener(getActivity(), shareSession));

		((MainActivity) getActivity()).switchTitle(session.getName());
		((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(editTrackName.getWindowToken(), 0);
	}

	/**
	 * Setup the map - with line along the points of gps tracking
	 */
	private void setupMap() {
		// get data for the map
		SessionsOpenHelper soh = new SessionsOpenHelper(getActivity());
		// Track points in stored order; the last element is used for the end marker below.
		LatLng[] latlng = soh.getSessionLatLong(sId);

		// The small map is found by id in this fragment's fragment manager, and its map receives
		// the click listener, the polyline and the marker.
		mapFragment = (SupportMapFragment) getFragmentManager()
				.findFragmentById(R.id.mapviewSmall);
		map = mapFragment.getMap();

		// A tap anywhere on the small map opens the large map.
		map.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				display();
			}
		});

		// put LatLng points into a PolylineOptions object
		final PolylineOptions polylineOptions = new PolylineOptions().add(latlng)
				.width(5).color(getResources().getColor(R.color.buttonBackgroundBo));

		// add line to map
		map.addPolyline(polylineOptions);

		// Fitting the camera waits for the first camera change, because a bounds update needs the
		// map to be laid out. The listener then removes itself, so later pans and zooms by the
		// user are not reset.
		map.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition arg0) {
				fixZoom(polylineOptions);
				map.setOnCameraChangeListener(null);
			}
		});
		// add marker to end of line...
		if (latlng.length > 0) {
			LatLng lastLatLng = latlng[latlng.length-1];
			// With anchor (0.2, 1.0), the icon's bottom edge at 20% of its width sits on the last
			// point.
			MarkerOptions markerOptions = new MarkerOptions().position(
					lastLatLng).anchor(0.2f, 1.0f)
					.draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.longboard_marker));
			map.addMarker(markerOptions);
		}
	}

	/**
	 * Zooms and centers map to fit all points
	 * 
	 * @param options PolyLines
	 */
	private void fixZoom(PolylineOptions options){
		// Reuses the polyline's points. An empty list leaves the camera where it is; otherwise
		// every point is included in the bounds and the camera moves to them with 50 pixels of
		// padding.
		List<LatLng> points = options.getPoints();
		if(points.size() > 0){
			LatLngBounds.Builder bc = new LatLngBounds.Builder();

			for(LatLng item : points){
				bc.include(item);
			}

			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
		}
	}
	
	/**
	 * Checks for internet connectivity
	 * 
	 * @return true if user is connected or connecting to the internet
	 */
	public boolean isOnline() {
		// Returns false when there is no active network, and true only if the active network is
		// connected or connecting.
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

	    return cm.getActiveNetworkInfo() != null && 
	       cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	@Override
	public void onResume() {
		// Cleared before super, so the next pause saves edits again after a return from the large
		// map.
		mapFlag = false;
		super.onResume();
	}

	/**
	 * Save the session unless it is being deleted or shown on the large map
	 */
	@Override
	public void onPause() {
		if (!deleteFlag && !mapFlag)
			save();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		
		// The small map fragment is removed when this fragment's view is destroyed, so it does
		// not stay behind in the fragment manager. The activity may be going too, after it saved
		// its state.
		if (mapFragment != null) {
			getFragmentManager()
					.beginTransaction()
					.remove(mapFragment)
					.commitAllowingStateLoss();
		}
		super.onDestroyView();
	}

	/**
	 * Display session on large map
	 */
	public void display() {
		// Set before the activity starts, so the pause that follows does not save and the next
		// onStart leaves the editors untouched.
		mapFlag = true;

		Intent mapIntent = new Intent();
		// The activity is addressed by class name within AppInfo.PACKAGE_INFO; it receives the
		// session id and the host's subscription state.
		mapIntent.setClassName(AppInfo.PACKAGE_INFO,
				"com.welroro.library.activities.DisplayMapActivity");
		mapIntent.putExtra("session_id", sId);
		mapIntent.putExtra("is_subscribed_user", ((MainActivity)getActivity())
				.isUserSubscribed());
		
		startActivity(mapIntent);
	}

	/**
	 * Save session
	 */
	public void save() {
		// Copies both editors into the session object, then persists it.
		session.setName(editTrackName.getText().toString());
		session.setDescription(editTrackDesc.getText().toString());
		session.saveSession();
	}

	/**
	 * Delete session
	 */
	public void delete() {
		// The dialog is not cancelable, so only "Yes" or "No" can close it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.questionDeleteSession))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								// deleteFlag stays true here, so the pause caused by leaving this
								// screen skips save() and the deleted session is not written back.
								getActivity().getSupportFragmentManager().popBackStack();
								SessionsOpenHelper soh = new SessionsOpenHelper(getActivity());
								soh.deleteSession(sId);
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								// Re-enables saving on later pauses, since the session is kept.
								deleteFlag = false;
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Share session 
	 */
	public void shareSession() {
		// Uses the same activity as the large map, with "share" passed as the string "true".
		// mapFlag is not set, so the pause on leaving saves the current edits.
		Intent mapIntent = new Intent();
		mapIntent.setClassName(AppInfo.PACKAGE_INFO,
				"com.welroro.library.activities.DisplayMapActivity");
		mapIntent.putExtra("session_id", sId);
		mapIntent.putExtra("share", "true");
		
		startActivity(mapIntent);
	}
}
