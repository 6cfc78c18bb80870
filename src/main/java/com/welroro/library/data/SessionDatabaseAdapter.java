/*
 * Manages the database side of one live recording. insertSessionInit picks the next session id,
 * creates and saves a default sessions row through Session, and opens the SessionLogger for that
 * id. During the run, insertCurrentSession appends one comma-separated GPS point per call through
 * the helper. At the end, saveSession writes the final statistics into that row and releases the
 * logger. insertSessionInit must run first, because it sets currentSessionId and sessionLogger,
 * which the later calls use.
 */
package com.welroro.library.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.welroro.library.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SessionDatabaseAdapter{

	private Context mContext 					= null;
	private SessionsOpenHelper soh 				= null;
	private SessionLogger sessionLogger			= null;
	/**
	 * Set by insertSessionInit; until then it is 0, and the updates in saveSession target session
	 * 0.
	 */
	private int currentSessionId				= 0;
	private StringBuilder mSessionCordDBStringBuilder = null;
	private static final String DELIM_COMMA 	= ",";

		public SessionDatabaseAdapter(Context context)
		{
			mContext 	= context;
			soh 		= new SessionsOpenHelper(context);
		}

		/**
		 * Gives the new session the next id above the largest stored one. For example, with a
		 * maximum of 7 the id is 8 and the default name is "Run 8".
		 */
		public int insertSessionInit()
		{
			this.currentSessionId 	= soh.getMaxSessionId()+1;
			// The id is new, so the constructor finds no row and the later saveSession call takes
			// the insert path, storing the name, description and timestamp set here.
			Session session 		= new Session(currentSessionId, mContext);
			session.setName("Run "+String.valueOf(this.currentSessionId));
			session.setDescription(mContext.getString(R.string.enterDescription));
			Date dateOfSession    	= new Date();
			SimpleDateFormat sdf	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
			session.setSessionDate(sdf.format(dateOfSession));
			session.saveSession();
			// The logger is bound to this id and is used later by updateDatabase and released by
			// saveSession.
			this.sessionLogger 		= SessionLogger.getInstance(this.currentSessionId);
			return this.currentSessionId;
		}

		public SessionsOpenHelper getSoh() {
			return soh;
		}

		public void insertCurrentSession(Location location)
		{
			// A new builder for each point, so nothing carries over between calls.
			mSessionCordDBStringBuilder = new StringBuilder();
			mSessionCordDBStringBuilder.append(location.getLongitude())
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
			// Stores eight comma-separated values in this order: session id, longitude, latitude,
			// altitude, wall-clock milliseconds, accuracy, bearing and speed.
			soh.insert(currentSessionId+","+mSessionCordDBStringBuilder.toString());
		}

		/**
		 * The top_speed column takes liveSession.secondBestSpeed. Each of the four updates opens,
		 * logs, runs and closes on its own, so a failure in one does not stop the others.
		 */
		public void saveSession(LiveSession liveSession,double elapsedTime,String sessionName,String sessionDesc) 
		{
			// Single quotes are doubled so the values stay inside their SQL string literals
			String queryString = "UPDATE sessions set session_name= '"+String.valueOf(sessionName).replace("'", "''")+"', session_description='"+String.valueOf(sessionDesc).replace("'", "''")+"', "
					+ "time="+elapsedTime+", avg_speed="+liveSession.averageSpeed+", top_speed="+liveSession.secondBestSpeed+", "
					+ "distance="+liveSession.distance+", avg_accuracy="+liveSession.avgAccuracy+" WHERE session_id="+this.currentSessionId;
			updateDatabase(queryString);

			queryString = "UPDATE sessions set min_elevation="+liveSession.minElevation+" WHERE session_id="+this.currentSessionId;
			updateDatabase(queryString);

			queryString = "UPDATE sessions set max_elevation="+liveSession.maxElevation+" WHERE session_id="+this.currentSessionId;
			updateDatabase(queryString);

			queryString = "UPDATE sessions set avg_decline="+liveSession.avgDecline+" WHERE session_id="+this.currentSessionId;
			updateDatabase(queryString);

			// This sits outside any try block, so it throws if insertSessionInit never created the
			// logger.
			this.sessionLogger.release();
		}

		private void updateDatabase(String qString)
		{
			try{
				SQLiteDatabase db = this.soh.getWritableDatabase();
				// The query is logged before it runs, so failed statements also appear in the log.
				sessionLogger.log(qString);
				db.execSQL(qString);
				db.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
}
