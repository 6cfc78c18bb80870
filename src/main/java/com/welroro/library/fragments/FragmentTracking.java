package com.welroro.library.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.slidingmenu.lib.SlidingMenu;
import com.welroro.library.R;
import com.welroro.library.activities.GoPremiumActivity;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.data.LiveSession;
import com.welroro.library.data.SessionRecorder;
import com.welroro.library.data.SessionsOpenHelper;
import com.welroro.library.listener.ButtonListener;
import com.welroro.library.listener.DeleteSessionDialogListener;
import com.welroro.library.listener.PauseSessionDialogListener;
import com.welroro.library.listener.SaveSessionDialogListener;
import com.welroro.library.util.AppInfo;
import com.welroro.library.util.FileUtils;
import com.welroro.library.util.StopWatch;
import com.welroro.library.util.StringUtils;
import com.welroro.library.util.UnitSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.List;

/**
 * Screen for a running recording session: a handler-driven stopwatch refreshes the live stats, and
 * pause, resume, save and end drive the SessionRecorder and a small route map. The text views and
 * the stopwatch are static, so every instance of this fragment shares them.
 */
public class FragmentTracking extends SherlockFragment {
	private static final String TAG = FragmentTracking.class.getName();

	static final int MSG_START_TIMER = 0;
	static final int MSG_STOP_TIMER = 1;
	static final int MSG_UPDATE_TIMER = 2;
	static final int MSG_PAUSE_TIMER = 3;
	static final int MSG_RESUME_TIMER = 4;

	static final int REFRESH_RATE = 111;

	static final int REFRESH_AUDIO_TIME = 30000;

	// GUI Controls
	static TextView textViewElapsedTime;
	static TextView textViewCurrentSpeed;
	static TextView textViewAverageSpeed;
	static TextView textViewDistance;
	static TextView textViewCurrentElevation;
	static TextView textViewAccuracy;

	static TextView textViewElapsedTimeValue;
	static TextView textViewCurrentSpeedValue;
	static TextView textViewAverageSpeedValue;
	static TextView textViewTopSpeedValue;
	static TextView textViewDistanceValue;
	static TextView textViewCurrentElevationValue;
	static TextView textViewAccuracyValue;

	static TextView textViewElapsedTimeValueUnit;
	static TextView textViewCurrentSpeedValueUnit;
	static TextView textViewAverageSpeedValueUnit;
	static TextView textViewTopSpeedValueUnit;
	static TextView textViewDistanceValueUnit;
	static TextView textViewCurrentElevationValueUnit;
	static TextView textViewAccuracyValueUnit;

	static ViewGroup mLayoutTopSpeed;
	static ViewGroup mLayoutCurrentSpeed;

	static StopWatch timer = new StopWatch();
	static NumberFormat nf = NumberFormat.getNumberInstance();
	// members
	private Button pause;
	private Button resume;
	private Button saveSession;
	private Button endSession;

	private SessionRecorder sessionRecorder = null;
	private GoogleMap map = null;
	private SupportMapFragment mapFragment = null;

	private DialogFragmentSaveSession mDialogFragmentSaveSession = null;
	private DialogFragmentPaused mDialogFragmentPaused = null;
	private DialogFragmentDeleteSession mDialogFragmentDeleteSession = null;

	private InterstitialAd mInterstitialAd;
	private boolean isUserSubscribed = false;

	/**
	 * React on User confirming the deletion of the session
	 * 
	 */
	DeleteSessionDialogListener mDeleteSessionDialogListener = new DeleteSessionDialogListener() {

		@Override
		public void onSessionDelete() {
			deleteSession();
		}
	};

	/**
	 * React on User taps "Resume"
	 * 
	 */
	PauseSessionDialogListener mPauseSessionDialogListener = new PauseSessionDialogListener() {

		@Override
		public void onResume() {
			resumeSession();
		}
	};

	/**
	 * React on User saving or cancelling in the save dialog
	 * 
	 */
	SaveSessionDialogListener mSaveSessionDialogListener = new SaveSessionDialogListener() {

		@Override
		public void onSave(String sessionName, String sessionDescription) {
			// The back stack is popped before recording stops and the sessions list is shown.
			getActivity().getSupportFragmentManager().popBackStack();

			sessionRecorder.stopRecording(timer.getElapsedTime(), sessionName, sessionDescription);

			FragmentMySessions fragment = new FragmentMySessions();
			MainActivity.instance.switchContent(fragment, "mysessions");

		}

		@Override
		public void onCancel() {
		}

	};

	/**
	 * Handler that takes care about the timer during the recording time.
	 * 
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message m) {
			super.handleMessage(m);

			switch (m.what) {
			case MSG_START_TIMER:
				// A fresh StopWatch replaces the shared static one, so elapsed time restarts at
				// zero here.
				timer = new StopWatch(); // reset
				timer.start(); // start
				mHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
				break;

			case MSG_STOP_TIMER:
				mHandler.removeMessages(MSG_UPDATE_TIMER);
				timer.stop();
				break;

			case MSG_UPDATE_TIMER:
				// Failures here, such as text views not yet assigned or no live session, are
				// logged and that tick is skipped.
				try {
					LiveSession liveSession = sessionRecorder.getLiveSession();

					textViewElapsedTimeValue.setText(StringUtils.formatTime(timer.getElapsedTime()));

					textViewDistanceValue.setText(UnitSystem.formatDistance(liveSession.distance));

					textViewCurrentSpeedValue.setText(UnitSystem.getSpeedFormated(liveSession.currentSpeed));
					textViewAverageSpeedValue.setText(UnitSystem.getSpeedFormated(liveSession.averageSpeed));

					textViewTopSpeedValue.setText(UnitSystem.getSpeedFormated(liveSession.topSpeed));

					textViewCurrentElevationValue.setText(UnitSystem.formatDistance(liveSession.currentElevation));
					textViewAccuracyValue.setText(UnitSystem.formatDistance(liveSession.currentAccuracy));

					// Units for numbers
					textViewElapsedTimeValueUnit.setText("");
					textViewDistanceValueUnit.setText(UnitSystem.getDistanceUnit());

					textViewCurrentSpeedValueUnit.setText(UnitSystem.getSpeedUnit());
					textViewAverageSpeedValueUnit.setText(UnitSystem.getSpeedUnit());
					textViewTopSpeedValueUnit.setText(UnitSystem.getSpeedUnit());

					textViewCurrentElevationValueUnit.setText(UnitSystem.getDistanceUnit());
					textViewAccuracyValueUnit.setText(UnitSystem.getDistanceUnit());

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The update step reschedules itself every REFRESH_RATE ms (111 ms, about nine
				// refreshes a second). It is queued after the try block so a failed refresh does
				// not end the loop; only pause and stop break it by removing pending update
				// messages.
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE);
				break;

			case MSG_PAUSE_TIMER:
				// Removing pending updates stops the refresh loop; pause keeps the elapsed time so
				// MSG_RESUME_TIMER can continue from it.
				mHandler.removeMessages(MSG_UPDATE_TIMER);
				timer.pause();
				break;

			case MSG_RESUME_TIMER:
				sessionRecorder.setPausing(false);
				timer.resume();
				// Restarts the refresh loop that pause removed.
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE);
				break;
			}
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only the result code is checked, so any result carrying 801, whatever its request code,
		// marks the user as subscribed; the premium screen is started with request code 522.
		switch (resultCode) {
		case 801:
			// The user just got subscribed
			isUserSubscribed = true;
			((MainActivity) getActivity()).setSubScribed();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Each newly created view sends this, so the stopwatch restarts from zero whenever the
		// view is rebuilt.
		mHandler.sendEmptyMessage(MSG_START_TIMER);

		((MainActivity) getActivity()).switchTitle(R.string.currentSession);

		return inflater.inflate(R.layout.fragment_tracking, container, false);
	}

	/**
	 * Use the isUserSubscribed flag to only set up an interstitial ad if the user hasn't subscribed.
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The flag is read once per view; when it is false an interstitial is created, so
		// mInterstitialAd is non-null whenever endSession finds the flag false. The flag can later
		// only turn true, through onActivityResult.
		isUserSubscribed = ((MainActivity) getActivity()).isUserSubscribed();
		if (!isUserSubscribed) {
			setUpInterstitialAd();
		}
	}

	private void setUpInterstitialAd() {
		/*
		 * Creates the interstitial and loads the first ad.
		 */
		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.setAdListener(new AdListener() {

			/*
			 * Request a new ad once the shown one has been closed.
			 */
			@Override
			public void onAdClosed() {
				Log.i(TAG, "onAdClosed()");
				// Loading the next ad right away gives the following endSession a loaded ad to
				// show.
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void onStart() {
		// Portrait is locked because a rotation would recreate the view, and onCreateView would
		// then restart the stopwatch from zero.
		super.onStart();

		// lock the screen in portrait orientation
		getSherlockActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// hide sliding menu and action bar home button
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// the sliding menu cannot be opened by touch
		MainActivity.instance.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// get controls
		sessionRecorder = SessionRecorder.getInstance(getActivity());

		textViewElapsedTime = (TextView) getView().findViewById(R.id.elapsedTime);
		textViewCurrentSpeed = (TextView) getView().findViewById(R.id.currentSpeed);
		textViewAverageSpeed = (TextView) getView().findViewById(R.id.averageSpeed);
		textViewDistance = (TextView) getView().findViewById(R.id.distance);
		textViewCurrentElevation = (TextView) getView().findViewById(R.id.curElevation);
		textViewAccuracy = (TextView) getView().findViewById(R.id.accuracy);

		textViewElapsedTimeValue = (TextView) getView().findViewById(R.id.elapsedTimeValue);
		textViewCurrentSpeedValue = (TextView) getView().findViewById(R.id.currentSpeedValue);
		textViewAverageSpeedValue = (TextView) getView().findViewById(R.id.averageSpeedValue);
		textViewTopSpeedValue = (TextView) getView().findViewById(R.id.topSpeedValue);
		textViewDistanceValue = (TextView) getView().findViewById(R.id.distanceValue);
		textViewCurrentElevationValue = (TextView) getView().findViewById(R.id.curElevationValue);
		textViewAccuracyValue = (TextView) getView().findViewById(R.id.accuracyValue);

		textViewElapsedTimeValueUnit = (TextView) getView().findViewById(R.id.elapsedTimeValueUnit);
		textViewCurrentSpeedValueUnit = (TextView) getView().findViewById(R.id.currentSpeedValueUnit);
		textViewAverageSpeedValueUnit = (TextView) getView().findViewById(R.id.averageSpeedValueUnit);
		textViewTopSpeedValueUnit = (TextView) getView().findViewById(R.id.topSpeedValueUnit);
		textViewDistanceValueUnit = (TextView) getView().findViewById(R.id.distanceValueUnit);
		textViewCurrentElevationValueUnit = (TextView) getView().findViewById(R.id.curElevationValueUnit);
		textViewAccuracyValueUnit = (TextView) getView().findViewById(R.id.accuracyValueUnit);

		mLayoutTopSpeed = (ViewGroup) getView().findViewById(R.id.rowTopSpeed);
		mLayoutCurrentSpeed = (ViewGroup) getView().findViewById(R.id.layout_current_speed);

		// create alert dialog
		mDialogFragmentDeleteSession = new DialogFragmentDeleteSession(mDeleteSessionDialogListener);
		mDialogFragmentPaused = new DialogFragmentPaused(mPauseSessionDialogListener);
		// Not cancelable, so the back key cannot dismiss the pause dialog; leaving it goes through
		// the resume callback.
		mDialogFragmentPaused.setCancelable(false);

		/*
		 * Pause
		 */
		pause = (Button) getView().findViewById(R.id.buttonPause);
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pauseSession();
				mDialogFragmentPaused.show(getActivity().getSupportFragmentManager(), "pause");
			}
		});
		pause.setOnTouchListener(new ButtonListener(getActivity(), pause));

		/*
		 * Resume
		 */
		resume = (Button) getView().findViewById(R.id.buttonResume);
		resume.setVisibility(View.GONE);
		resume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resumeSession();
			}
		});

		resume.setOnTouchListener(new ButtonListener(getActivity(), resume));

		/*
		 * Save
		 */
		mDialogFragmentSaveSession = new DialogFragmentSaveSession(mSaveSessionDialogListener);

		saveSession = (Button) getView().findViewById(R.id.buttonSaveSession);
		saveSession.setVisibility(View.GONE);

		saveSession.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving is for subscribers only; others are sent to the premium screen, and a
				// result of 801 sets the flag so a later tap saves.
				if (isUserSubscribed)
					saveSession();

				else {
					Intent intent = new Intent(getActivity(), GoPremiumActivity.class);
					startActivityForResult(intent, 522);
				}
			}
		});
		saveSession.setOnTouchListener(new ButtonListener(getActivity(), saveSession));

		endSession = (Button) getView().findViewById(R.id.buttonEndSession);
		endSession.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endSession();
			}
		});
		endSession.setOnTouchListener(new ButtonListener(getActivity(), endSession));

		mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapviewSmall);
		mapFragment.getView().setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The pause state lives in the SessionRecorder singleton, so it outlives this fragment and
		// the buttons and map are restored from it.
		if (sessionRecorder.isPaused()) {
			if (mapFragment != null) {
				if (mapFragment.getView() != null) {
					mapFragment.getView().setVisibility(View.VISIBLE);
				}
			}

			switchPauseResume(true);
		} else {
			switchPauseResume(false);
		}

	}

	@Override
	public void onDestroy() {
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// the sliding menu can be opened by touching anywhere
		MainActivity.instance.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		sessionRecorder = null;
		// The refresh loop reschedules itself, so it ends here with the fragment.
		mHandler.removeMessages(MSG_UPDATE_TIMER);

		// The map fragment was found through the fragment manager that holds this fragment, not a
		// child manager, so it is removed explicitly when this fragment goes away. The activity may
		// be going too, after it saved its state.
		if (mapFragment != null) {
			getFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
		}

		super.onDestroy();
	}

	/**
	 * Pauses the session and asks the user whether the session shall be deleted.
	 */
	public void showDeleteSessionDialog() {
		// Pausing first stops the timer while the dialog is open; the listener only reacts to
		// delete, so declining leaves the session paused.
		pauseSession();

		mDialogFragmentDeleteSession.show(getActivity().getSupportFragmentManager(), "delete");
	}

	/**
	 * User has just recorded a session and wants to save it. We show a dialog. If no coordinates were recorded, the
	 * session is deleted and the user returns to the drop in screen.
	 */
	private void saveSession() {
		// A null last known location means no coordinates were recorded; the session row is then
		// deleted instead of saved.
		if (sessionRecorder.getLastKnownLocation() != null) {
			mDialogFragmentSaveSession.show(getActivity().getSupportFragmentManager(), "save"); // save
		} else {
			// stop gps recording
			mHandler.sendEmptyMessage(MSG_STOP_TIMER);

			// reset controls for recording session
			sessionRecorder.setRecording(false);
			sessionRecorder.setPausing(false);

			// return back to sessions list
			getActivity().getSupportFragmentManager().popBackStack();

			// delete session id from database
			sessionRecorder.getSoh().deleteSession(String.valueOf(sessionRecorder.getCurrentID()));

			Toast.makeText(getSherlockActivity(), getSherlockActivity().getString(R.string.noCoordsRecorded),
					Toast.LENGTH_SHORT).show();

			// switch to dropin screen
			MainActivity.instance.switchContent(new FragmentDropIn(), "dropin");
		}

	}

	/**
	 * Pause/Resume button handling
	 * 
	 * @param pausing
	 */
	private void switchPauseResume(boolean pausing) {
		// Visibility rule: while paused only resume and save show; while recording only pause and
		// end show.
		sessionRecorder.setPausing(pausing);

		resume.setVisibility(pausing ? View.VISIBLE : View.GONE);
		saveSession.setVisibility(pausing ? View.VISIBLE : View.GONE);

		pause.setVisibility(pausing ? View.GONE : View.VISIBLE);
		endSession.setVisibility(!pausing ? View.VISIBLE : View.GONE);

	}

	/**
	 * Paused due to longer break etc.
	 */
	private void pauseSession() {
		switchPauseResume(true);
		sessionRecorder.setPausing(true);

		mHandler.sendEmptyMessage(MSG_PAUSE_TIMER);

		resume.setVisibility(View.VISIBLE);
		saveSession.setVisibility(View.VISIBLE);

		pause.setVisibility(View.GONE);
		endSession.setVisibility(View.GONE);
	}

	/**
	 * resume session again
	 */
	private void resumeSession() {
		switchPauseResume(false);

		sessionRecorder.setPausing(false);
		mHandler.sendEmptyMessage(MSG_RESUME_TIMER);

		// reset buttons
		resume.setVisibility(View.GONE);
		saveSession.setVisibility(View.GONE);

		pause.setVisibility(View.VISIBLE);
		endSession.setVisibility(View.VISIBLE);

		mLayoutCurrentSpeed.setVisibility(View.VISIBLE);
		mLayoutTopSpeed.setVisibility(View.GONE);
		mapFragment.getView().setVisibility(View.GONE);
	}

	/**
	 * User has just recorded a session and wants to end the recording. The session is paused and its route is shown
	 * on the map. Without recorded coordinates the session is deleted and the user returns to the drop in screen.
	 */
	private void endSession() {

		// only display interstitial ad if it has been loaded
		if (!isUserSubscribed) {
			// An ad that is still loading is skipped rather than awaited; the session ends either
			// way.
			if (mInterstitialAd.isLoaded()) {
				Log.i(TAG, "InterstitialAd Loaded, showing now");
				mInterstitialAd.show();
			}
		}

		if (sessionRecorder.getLastKnownLocation() != null) {
			switchPauseResume(true);

			mHandler.sendEmptyMessage(MSG_PAUSE_TIMER);

			resume.setVisibility(View.VISIBLE);
			saveSession.setVisibility(View.VISIBLE);

			pause.setVisibility(View.GONE);
			endSession.setVisibility(View.GONE);

			setupMap(String.valueOf(sessionRecorder.getCurrentID()));

			// We need to wait here some time, so that map views main image is set before we can take the screenshot
			mapFragment.getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					shareSession();
				}
			}, 2000);

			// The finished view swaps current speed for top speed; resumeSession swaps them back
			// and hides the map.
			mLayoutCurrentSpeed.setVisibility(View.GONE);
			mLayoutTopSpeed.setVisibility(View.VISIBLE);

		} else {
			// stop gps recording
			mHandler.sendEmptyMessage(MSG_STOP_TIMER);

			// reset controls for recording session
			sessionRecorder.setRecording(false);
			sessionRecorder.setPausing(false);

			// return back to sessions list
			getActivity().getSupportFragmentManager().popBackStack();

			// delete session id from database
			sessionRecorder.getSoh().deleteSession(String.valueOf(sessionRecorder.getCurrentID()));

			Toast.makeText(getSherlockActivity(), getSherlockActivity().getString(R.string.noCoordsRecorded),
					Toast.LENGTH_SHORT).show();

			// switch to dropin screen
			MainActivity.instance.switchContent(new FragmentDropIn(), "dropin");
		}

	}

	/**
	 * User clicked in alert dialog "Yes" for deleting the session. He clicked no, we will never come here.
	 * 
	 */
	private void deleteSession() {
		// stop gps recording
		mHandler.sendEmptyMessage(MSG_STOP_TIMER);
		// reset controls for recording session
		sessionRecorder.setRecording(false);
		sessionRecorder.setPausing(false);
		// return back to previous main screen and delete session id from database
		getActivity().getSupportFragmentManager().popBackStack();
		sessionRecorder.getSoh().deleteSession(String.valueOf(sessionRecorder.getCurrentID()));

		// switch to dropin screen
		MainActivity.instance.switchContent(new FragmentDropIn(), "dropin");
	}

	/**
	 * User has ended his session. We want to show him a screenshot of the performed session route.
	 * 
	 * @param sId
	 */
	private void setupMap(final String sId) {
		SessionsOpenHelper soh = new SessionsOpenHelper(getActivity());
		final LatLng[] latlng = soh.getSessionLatLong(sId);
		mapFragment.getView().setVisibility(View.VISIBLE);

		map = mapFragment.getMap();
		map.clear();
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				display(sId);
			}
		});

		map.getUiSettings().setCompassEnabled(true);

		final PolylineOptions polylineOptions = new PolylineOptions().add(latlng).width(5)
				.color(getResources().getColor(R.color.buttonBackgroundBo));

		map.addPolyline(polylineOptions);

		// center map bounds around the track so that user sees the complete track
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition arg0) {
				mapFragment.getView().postDelayed(new Runnable() {
					@Override
					public void run() {
						fixZoom(polylineOptions);
					}
				}, 500);

				// Remove listener to prevent position reset on camera move.
				map.setOnCameraChangeListener(null);
			}
		});

		// The last stored point carries the end marker; an empty point array throws
		// ArrayIndexOutOfBoundsException here, and endSession only calls this after a location has
		// been recorded.
		LatLng lastLatLng = latlng[latlng.length - 1];

		// custom marker at the end of the track
		MarkerOptions mark = new MarkerOptions().position(lastLatLng) // give position where to place marker
				.anchor(0.2F, 1.0F).icon(BitmapDescriptorFactory.fromResource(R.drawable.longboard_marker));
		// The anchor 0.2, 1.0 sets the point 20% in from the icon's left edge at its bottom, so
		// the bottom of the icon rests on the last point.
		map.addMarker(mark);
	}

	/**
	 * Fix map bounds so that we can see complete route
	 * 
	 * @param polylineOptions
	 */
	private void fixZoom(PolylineOptions polylineOptions) {
		Log.i(TAG, ">>> fixZoom()");

		List<LatLng> points = polylineOptions.getPoints();
		LatLngBounds.Builder bc = new LatLngBounds.Builder();

		for (LatLng item : points) {
			bc.include(item);
		}

		// The bounds cover every track point, with 50 px padding around them; build throws
		// IllegalStateException if no point was included.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));

		Log.i(TAG, "<<< fixZoom()");
	}

	/**
	 * Display map
	 * 
	 * @param sId
	 */
	public void display(String sId) {
		Intent mapIntent = new Intent();
		// The activity is named by package and string, so renaming DisplayMapActivity breaks this
		// without a compile error.
		mapIntent.setClassName(AppInfo.PACKAGE_INFO, "com.welroro.library.activities.DisplayMapActivity");
		mapIntent.putExtra("session_id", sId);
		// Top speed and distance are taken from the live session at the moment of the tap.
		mapIntent.putExtra("top_speed", sessionRecorder.getLiveSession().topSpeed);
		mapIntent.putExtra("distance", sessionRecorder.getLiveSession().distance);
		startActivity(mapIntent);
	}

	/**
	 * Make a screenshot of the map
	 * 
	 */
	public void shareSession() {
		// The snapshot arrives asynchronously; capture runs once the bitmap is ready.
		map.snapshot(new GoogleMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap bitmap) {
				capture(bitmap);
			}
		});
	}

	private void capture(Bitmap bitmap) {
		// The id is appended straight to sessionScreenshotDir; id 42 gives "session_42.jpg" right
		// after it, so the directory string has to end with a separator.
		File imageFile = new File(FileUtils.sessionScreenshotDir + "session_" + sessionRecorder.getCurrentID() + ".jpg");
		// delete old screenshot session just in case it already exists on disk
		if (imageFile.exists()) {
			imageFile.delete();
		}

		OutputStream fout = null;

		try {
			fout = new FileOutputStream(imageFile);
			// JPEG at quality 90 of 100; write errors are only logged, which leaves no screenshot.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.flush();
			fout.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
