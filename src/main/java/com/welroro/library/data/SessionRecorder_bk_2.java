/*
 * Records a GPS session. A single instance is created from the first Context passed to
 * getInstance, receives location callbacks from LocationUtil and keeps running statistics in a
 * LiveSession. startRecording reserves the next session id, saves a Session row and creates the
 * waypoint vector, so it must run before fixes arrive with recording on. While recording and not
 * pausing, onLocationChanged inserts each fix into session_coords and updates the speed, accuracy,
 * elevation and distance figures. stopRecording smooths the stored altitudes, then writes the
 * aggregates to the sessions row through separate UPDATE statements, optionally echoing them into
 * a text log on external storage.
 */
package com.welroro.library.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Environment;
import android.util.Log;

import com.welroro.library.R;
import com.welroro.library.util.MathUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class SessionRecorder_bk_2 implements LocationCallBacks
{

	private static final String TAG = "SessionRecorder";
	/**
	 * Both the previous and the current fix must report accuracy below this many metres before
	 * their speed can become a top or second-best speed.
	 */
	public static final int ACCURACY_THRESHOLD = 10;
	public static final int DISTANCE_THRESHOLD = 18;
	private static final int ALTITUDE_WINDOW_SIZE = 3;

	/**
	 * Static, so every instance shares it; startRecording replaces it with an empty vector, and
	 * parseAltitudes reads it when recording stops.
	 */
	private static Vector<DatabaseLocation> currentDatabaseLocationVector = null;// every single waypoint of the current Session;
	private static DatabaseLocation currentDatabaseLocation = null;
	/**
	 * When true, startRecording opens Session<id>.txt under external storage, and the SQL
	 * statements and computed means are written to it.
	 */
	public static boolean writeLogfile = false;//write logfiles
	
	private static File          root     = Environment.getExternalStorageDirectory();
	private static File          file     = null;
	private static FileWriter    filewriter = null;
	private static BufferedWriter out     = null;
	private static SessionRecorder_bk_2 instance                  = null;

    private LocationUtil locationUtil                             = null;
    private Context mContext                                      = null;
	private static final String DELIM_COMMA = ",";

    public boolean isRecording()
	{
		return recording;
	}

	public boolean isLocationAvailable() {
		return isLocationAvailable;
	}

	public Location getCurrentLocation() {
		return liveSession.currentLocation;
	}

	public void setRecording(boolean recording)
	{
		this.recording = recording;
	}

	public void setPausing(boolean pausing)
	{
		this.pausing = pausing;
	}

	public Location getLastKnownLocation() {
		return liveSession.lastKnownLocation;
	}

	private SessionsOpenHelper  soh     = null;
    private LiveSession liveSession = null;
	
	private boolean recording = false;
	private boolean pausing   = false;
	private boolean isLocationAvailable= false;

    private StringBuilder mSessionCordDBStringBuilder         = null;
	
	private int currentSessionId = 0;

	public int getCurrentID()
	{
		return currentSessionId;
	}

	public SessionsOpenHelper getSoh()
	{
		return soh;
	}
	
	/**
	 * Private so that instances come only from getInstance; LocationUtil is given this object as
	 * its callback target, which is how fixes reach onLocationChanged.
	 */
	private SessionRecorder_bk_2(Context context)
	{
		mContext = context;
        locationUtil = new LocationUtil(mContext,this);
		soh  = new SessionsOpenHelper(context);
        liveSession = new LiveSession();

	}

	/**
	 * The Context from the first call is kept for the life of the instance; later calls return the
	 * same object and ignore their argument.
	 */
	public static SessionRecorder_bk_2 getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SessionRecorder_bk_2(context);
		}
		return instance;
	}

    public void init(){
            locationUtil.init();
    }

	public void startRecording()
	{

		// The new id is one past the highest stored id, e.g. a maximum of 4 gives session 5;
		// getMaxSessionId yields 0 on failure, which gives 1.
		currentSessionId = soh.getMaxSessionId()+1;
		Session session = new Session(currentSessionId, mContext);
		session.setName("Run "+String.valueOf(currentSessionId));
		session.setDescription(mContext.getString(R.string.enterDescription));
		// Locale.US keeps the date digits and separators fixed whatever the device locale is.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		session.setSessionDate(f.format(new Date()));
		session.saveSession();
        currentDatabaseLocationVector = new Vector<DatabaseLocation>();

		recording = true;
		if(writeLogfile)
		{
			try
			{
				file = new File(root, "Session"+String.valueOf(currentSessionId)+".txt");
			    if(root.canWrite())
				{
					filewriter = new FileWriter(file);
					out        = new BufferedWriter(filewriter);
				}
			}
			catch(IOException e)
			{
				Log.e(TAG, "Could not write file " + e.getMessage());
			}
		}
	}

	public void stopRecording(double elapsedTime)
	{

     	recording = false;
     	// Runs before the updates below so that the stored min, max and decline come from the
     	// smoothed altitudes.
     	parseAltitudes();

     	// If no fix passed the accuracy test in updateCurrentStats, the average speed is stored
     	// instead; the top_speed column is filled from secondBestSpeed, not topSpeed.
     	if(liveSession.secondBestSpeed==0.0f){
     		liveSession.secondBestSpeed = liveSession.averageSpeed;
     	}
		String update = "UPDATE sessions set time="+elapsedTime+
				", avg_speed="+liveSession.averageSpeed+
				", top_speed="+liveSession.secondBestSpeed+
				", distance="+liveSession.distance+
                ", avg_accuracy="+liveSession.avgAccuracy+
				" WHERE session_id="+currentSessionId;
		updateDatabase(update);

		update = "UPDATE sessions set min_elevation="+liveSession.minElevation+
				" WHERE session_id="+currentSessionId;

		updateDatabase(update);

		update = "UPDATE sessions set max_elevation="+liveSession.maxElevation+
				" WHERE session_id="+currentSessionId;

		updateDatabase(update);

        update = "UPDATE sessions set avg_decline="+liveSession.avgDecline+
                " WHERE session_id="+currentSessionId;

        updateDatabase(update);

		if(writeLogfile)
		{
			try
			{
				out.flush();
				filewriter.flush();
				out.close();
				filewriter.close();
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Opens the writable database, optionally echoes the statement into the log, executes it and
	 * closes the database. A failure is printed, and appended to the log when logging, rather than
	 * thrown, so stopRecording goes on with the next update.
	 */
	private void updateDatabase(String update)
	{

		try
		{
			SQLiteDatabase db = soh.getWritableDatabase();
			// The writer is missing when the storage root was not writable; the update runs anyway.
			if(writeLogfile && out != null)
			{
				out.write(update+"\r\n");
			}
			db.execSQL(update);
			db.close();
		}
		catch (Exception e)
		{
			try
			{
				if(writeLogfile)
				{
					out.write(e.toString()+"\r\n");
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes the elevation extremes from a moving average of three altitudes kept in a ring
	 * buffer indexed by running % ALTITUDE_WINDOW_SIZE.
	 */
	private void parseAltitudes(){
		try{
			int running=0;
			double altitudes[] = new double[ALTITUDE_WINDOW_SIZE];
			Vector<Double> avgAltitudes = new Vector<Double>();
			// The live extremes are reset only when there are more than 6 fixes; with fewer, the
			// averages are merged into the min and max already gathered by updateCurrentStats.
			if(this.currentDatabaseLocationVector.size()>ALTITUDE_WINDOW_SIZE*2){
                liveSession.maxElevation = -Double.MAX_VALUE;
                liveSession.minElevation = Double.MAX_VALUE;
            }
			for (DatabaseLocation dl : currentDatabaseLocationVector)
			{
				altitudes[running%ALTITUDE_WINDOW_SIZE] = dl.getAltitude();
				// Averages start at the fourth fix, once the buffer is full; e.g. altitudes 10,
				// 12, 14, 16 leave the buffer as [16, 12, 14] at running 3, with a mean of 14.
				if(running>=ALTITUDE_WINDOW_SIZE){
					double avg = getArrayMean(altitudes);
					if(avg<liveSession.minElevation) {
						liveSession.minElevation = avg;
					}
					if(avg>liveSession.maxElevation){
						liveSession.maxElevation = avg;
					}
					avgAltitudes.add(avg);
				}
				running ++;
			}
			liveSession.avgDecline = MathUtils.getSingleSlope(liveSession.maxElevation - liveSession.minElevation, liveSession.distance);
		}
		catch(Exception e)
		{
            //TODO: Catch block will swallow exceptions
		}
	}

	/**
	 * Plain arithmetic mean of the buffer; the log write sits inside the try, so a failed write
	 * still returns the computed mean.
	 */
	private static double getArrayMean(double altitudes[]){
		double mean = 0;
		try{
			for(double d:altitudes){
				mean += d;
			}
			mean /= altitudes.length;
			out.write("mean: "+mean+"\r\n");
		}
		catch(Exception e)
		{
            //TODO: Catch block will swallow exceptions
		}
		return mean;
	}


	/**
	 * Called once per recorded fix. Averages are running sums divided by the step count, e.g.
	 * speeds of 2 and 4 give aggregate 6, steps 2 and average 3.
	 */
	public void updateCurrentStats(Location currLocation) {
        liveSession.steps++;
        liveSession.currentSpeed = currLocation.getSpeed();
        liveSession.currentElevation = currLocation.getAltitude();
		liveSession.currentAccuracy = currLocation.getAccuracy();
		liveSession.aggregateSpeed += liveSession.currentSpeed;
        liveSession.averageSpeed = liveSession.aggregateSpeed / liveSession.steps;
		liveSession.aggregateAccuracy += liveSession.currentAccuracy;
		liveSession.avgAccuracy = liveSession.aggregateAccuracy / liveSession.steps;

		if (liveSession.currentElevation < liveSession.minElevation)
        {
            liveSession.minElevation = liveSession.currentElevation;
        }
        if (liveSession.currentElevation > liveSession.maxElevation)
        {
            liveSession.maxElevation = liveSession.currentElevation;
        }

        if (liveSession.lastKnownLocation == null){
            liveSession.deltaDistance = 0;
        }
        else{
            try
            {
                liveSession.deltaDistance = currLocation.distanceTo(liveSession.lastKnownLocation);
            }
            catch (Exception e)
            {
                liveSession.deltaDistance = 0;
                e.printStackTrace();
            }
            liveSession.distance += liveSession.deltaDistance;

            // Keeps the two highest speeds among fixes where both ends are accurate; e.g. with top
            // 5 and second 3, a speed of 4 makes second 4, while a speed of 6 makes top 6 and
            // second 5.
            if(liveSession.lastKnownLocation.getAccuracy()<ACCURACY_THRESHOLD
                    && currLocation.getAccuracy()<ACCURACY_THRESHOLD
                    && liveSession.currentSpeed > liveSession.secondBestSpeed){

                        if (liveSession.currentSpeed > liveSession.topSpeed )
                        {
                            liveSession.secondBestSpeed = liveSession.topSpeed;
                            liveSession.topSpeed = liveSession.currentSpeed;
                        }
                        else
                        {
                            liveSession.secondBestSpeed = liveSession.currentSpeed;
                        }
                    }
        }
    }

	@Override
	public void onLocationChanged(Location location)
	{
        liveSession.currentLocation = location;
        isLocationAvailable = true;
        if(recording && !pausing)
		{
            currentDatabaseLocation  = new DatabaseLocation(location,System.currentTimeMillis());
            currentDatabaseLocationVector.add(currentDatabaseLocation);

			// Values follow the column order of SessionsOpenHelper.insert (longitude, latitude,
			// altitude, timestamp, accuracy, bearing, speed); the session id is prefixed below.
			mSessionCordDBStringBuilder = new StringBuilder()
           .append(location.getLongitude())
           .append(DELIM_COMMA)
           .append(location.getLatitude())
           .append(DELIM_COMMA)
           .append(location.getAltitude())
           .append(DELIM_COMMA)
           .append(System.currentTimeMillis())
           .append(DELIM_COMMA)
           .append(location.getAccuracy())
           .append(DELIM_COMMA)
           .append(location.getBearing())
           .append(DELIM_COMMA)
           .append(location.getSpeed());

			String insertCommand = currentSessionId+DELIM_COMMA+mSessionCordDBStringBuilder.toString();
            soh.insert(insertCommand);
            updateCurrentStats(location);
		}
        // Set after updateCurrentStats so that distance is measured from the previous fix; because
        // this also runs while paused, movement between fixes received during a pause is not
        // added.
        liveSession.lastKnownLocation = location;
	}

    public LiveSession getLiveSession() {
        return liveSession;
    }

}
