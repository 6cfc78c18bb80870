/*
 * A single shared recorder receives location fixes from LocationUtil, keeps running statistics in
 * a LiveSession, and stores points through SessionDatabaseAdapter. The calls follow this order:
 * getInstance, then init to start location updates, then startRecording to create the session row
 * and a new point list. onLocationChanged then collects points while recording and not paused.
 * stopRecording computes altitude figures from the collected points, saves the totals, stops
 * updates and drops the singleton, so the next getInstance builds a new recorder.
 */
package com.welroro.library.data;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.util.Vector;

public class SessionRecorder implements LocationCallBacks{ 
	
	private static final String TAG = "SessionRecorder";
	private Context mContext 						= null;
	private static SessionRecorder instance 		= null;
	public static final int ALTITUDE_WINDOW_SIZE 	= 3;
	private LocationUtil locationUtil				= null;
	private LiveSession liveSession					= null;
	private boolean recording 						= false;
	private boolean pausing 						= false;
	private boolean isLocationAvailable 			= false;
	public static final int DISTANCE_THRESHOLD		= 18;
	public static final int ACCURACY_THRESHOLD		= 15;
	private SessionDatabaseAdapter mSessionDatabaseAdapter = null;
	private int currentSessionId					= 0;
	/**
	 * Static and shared by every recorder object. It is null until startRecording creates it, and
	 * points are added to it only while recording.
	 */
	private static Vector<DatabaseLocation> currentDatabaseLocationVector = null;
	private static DatabaseLocation currentDatabaseLocation					= null;
	
	/**
	 * The context is used only when the instance is first created; later calls return the existing
	 * recorder and ignore ctx.
	 */
	public static SessionRecorder getInstance(Context ctx)
	{
		if(instance == null)
			instance = new SessionRecorder(ctx);
		
		return instance;
	}
	
	private SessionRecorder(Context ctx)
	{
		this.mContext=ctx;
		locationUtil=new LocationUtil(mContext, this);
		mSessionDatabaseAdapter = new SessionDatabaseAdapter(ctx);
		liveSession=new LiveSession();
	}
	
	
	public void init()
	{
		startUpdates();
	}
	
	
	public void startRecording()
	{
		// The point vector is created here, and stopRecording parses it, so startRecording must
		// come first. Each run starts with fresh statistics, also after a discarded run.
		this.currentSessionId=mSessionDatabaseAdapter.insertSessionInit();
		currentDatabaseLocationVector = new Vector<DatabaseLocation>();
		liveSession = new LiveSession();
		this.recording=true;
	}


	/**Save the session into database */
	public void stopRecording(double timeElapsed, String sessionName, String sessionDesc) 
	{
		this.recording=false;
	
		// Altitude figures are computed from all points collected since startRecording, so a run
		// without startRecording has no list to parse.
		liveSession.parseAltitudes(currentDatabaseLocationVector);
		// Fall back to the average speed when no second best speed was recorded
		if(liveSession.secondBestSpeed == 0)
			liveSession.secondBestSpeed = liveSession.averageSpeed;

		// A null description is stored as empty text rather than the text null.
		if(sessionDesc==null)
			sessionDesc="";
		mSessionDatabaseAdapter.saveSession(liveSession,timeElapsed,sessionName,sessionDesc);
		stopUpdates();
		// Clearing the singleton makes the next getInstance build a new LocationUtil, adapter and
		// LiveSession. This object stops being the shared one but keeps its state.
		instance = null;
	}
	
	
	@Override
	public void onLocationChanged(Location location) {

		// Accuracy and availability update on every fix, even when not recording, so the GPS lock
		// state is known before a run starts.
		this.liveSession.updateAccurecyToGetGpsLock(location);
		this.isLocationAvailable=true;
		
		// Only moving fixes are kept: a speed of 0, which includes fixes without speed data, adds
		// nothing to the list, the database or the statistics.
		if(this.recording&&!this.pausing&&location.getSpeed()>0){
			currentDatabaseLocation = new DatabaseLocation(location, System.currentTimeMillis());
			currentDatabaseLocationVector.add(currentDatabaseLocation);
			// Each accepted point is written to the database as it arrives, not batched until
			// stopRecording.
			mSessionDatabaseAdapter.insertCurrentSession(location);
			liveSession.updateCurrentStats(location);
			liveSession.lastKnownLocation=location;
		}
	}
	
	public boolean isRecording() {
		return recording;
	}
	
	/**
	 * If LocationUtil throws IllegalStateException, it is logged as a warning and not passed on.
	 */
	public void stopUpdates(){
		try{
			locationUtil.stopLocationUpdates();
		}catch(IllegalStateException e)
		 {
			Log.w(TAG, "GoogleApiClient may not be connected");
		 }
	}
	
	public void startUpdates(){
		locationUtil.init();
	}

	public boolean isLocationAvailable() 
	{
		return this.isLocationAvailable;
	}
	
	public Location getCurrentLocation() 
	{
		return this.liveSession.currentLocation;
	}
	
	public float getCurrentAccuracy() 
	{
        return this.liveSession.currentAccuracy;
    }
	
	/**
	 * Setting this to true without startRecording skips creating the session row and the point
	 * list, and onLocationChanged needs that list.
	 */
	public void setRecording(boolean recording) 
	{
		this.recording = recording;
	}

	public void setPausing(boolean pausing) 
	{
		this.pausing 		= pausing;
	}

	public boolean isPaused() {
		return pausing;
	}

	public Location getLastKnownLocation()
	{
		return this.liveSession.lastKnownLocation;
	}

	public int getCurrentID()
	{
		return currentSessionId;
	}
	
	public SessionsOpenHelper getSoh(){
		return this.mSessionDatabaseAdapter.getSoh();		
	}
	public LiveSession getLiveSession() {
		return  liveSession;
	}
	
	
}
