/*
 * Holds one recorded session's name, description, privacy flag, password, date, linked account,
 * sport and category, plus its statistics. The (int, Context) constructor builds a
 * SessionsOpenHelper, takes the active account from it, and loads the row from the sessions table
 * and the sport and category through the session_sport join. saveSession writes the row back
 * through the same helper: it updates the row if one exists and inserts it if not, then rewrites
 * the session's account and sport link rows. The helper is the shared state between loading and
 * saving: the no-argument constructor leaves soh null, so setSoh must be called before
 * saveSession. The timing, speed, elevation and slope figures are loaded here but not written by
 * saveSession.
 */
package com.welroro.library.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

public class Session {

	/**
	 * Set only by the Context constructors or setSoh; saveSession reads it to reopen the database.
	 */
	private SessionsOpenHelper soh;

	/**
	 * -1 means no database row has been chosen; the Context constructor overwrites it with the
	 * requested id.
	 */
	private int sessionId;
	private String name;
	private String description;
	private int uploaded;
	/**
	 * Not loaded from or saved to the database in this class; it stays null until setGeoCoords is
	 * called.
	 */
	private Vector <String[]> geoCoords;
	private Account account;
	private Sport sportObject;
	private Category categoryObject;
	private boolean isPrivateSpot;
	private String password;
	private double elapsedTime;
	private double averageSpeed;
	private double topSpeed;
	private double slope;
	private double minElevation;
	private double maxElevation;
	private double distance;
	private double elevation;
	private double maxDecline;
	private double averageDecline;
	private double maxIncline;
	private double averageIncline;
	private double avgAccuracy;
	/**
	 * Kept as text and written back unchanged in single quotes; null until loaded or set.
	 */
	private String	sessionDate;

	/**
	 * Builds an empty in-memory session with zeroed statistics and placeholder account, sport and
	 * category objects; soh stays null.
	 */
	public Session(){
		this.sessionId = -1;
		this.uploaded = 0;
		this.account = new Account();
		this.sportObject = new Sport();
		this.categoryObject = new Category();
		this.elapsedTime = 0;
		this.averageSpeed = 0;
		this.topSpeed = 0;
		this.slope = 0;
		this.minElevation = 0;
		this.maxElevation = 0;
		this.distance = 0;
		this.elevation = 0;
		this.maxDecline = 0;
		this.averageDecline = 0;
		this.maxIncline = 0;
		this.averageIncline = 0;
		this.avgAccuracy = 0;
		this.isPrivateSpot = false;
		this.password = "";
		this.sessionDate=null;
	}

	/**
	 * The same defaults are set first, so any column that is absent keeps its zero or empty value
	 * when no row matches the id.
	 */
	public Session(int sid, Context ctx){
		this.sessionId = -1;
		this.uploaded = 0;
		this.account = new Account();
		this.sportObject = new Sport();
		this.categoryObject = new Category();
		this.elapsedTime = 0;
		this.averageSpeed = 0;
		this.topSpeed = 0;
		this.slope = 0;
		this.minElevation = 0;
		this.maxElevation = 0;
		this.distance = 0;
		this.elevation = 0;
		this.maxDecline = 0;
		this.averageDecline = 0;
		this.maxIncline = 0;
		this.averageIncline = 0;
		this.avgAccuracy = 0;
		this.isPrivateSpot = false;
		this.password = "";
		this.sessionDate=null;
		this.sessionId = sid;
		this.soh = new SessionsOpenHelper(ctx);
		// The placeholder sport and category are replaced by ones built from the helper, and their
		// ids are filled in from the join below.
		this.sportObject = new Sport(this.soh);
		this.categoryObject = new Category(this.soh);
		// The account comes from the helper's active account, not from any stored link row, so
		// saveSession links the session to whoever is active at load time.
		this.account = soh.getActiveAccount();

		// One database handle serves both queries and is closed only after both cursors are
		// closed.
		SQLiteDatabase sDB = soh.getWritableDatabase();

		String sql = "SELECT * FROM sessions WHERE session_id="+this.sessionId;
		Cursor cursorData = sDB.rawQuery(sql, null);

		// Only the first matching row is read. With no row, name and description stay null and the
		// other fields keep their defaults.
		if (cursorData.moveToFirst()) {
			this.name = cursorData.getString(cursorData.getColumnIndex("session_name"));
			this.description = cursorData.getString(cursorData.getColumnIndex("session_description"));
			this.password = cursorData.getString(cursorData.getColumnIndex("password"));
			this.sessionDate = cursorData.getString(cursorData.getColumnIndex("session_date"));
			this.uploaded = cursorData.getInt(cursorData.getColumnIndex("uploaded"));
			// Only the stored value 1 counts as private; 0 or any other number gives false.
			this.isPrivateSpot = cursorData.getInt(cursorData.getColumnIndex("private")) == 1;
			this.elapsedTime = cursorData.getDouble(cursorData.getColumnIndex("time"));
			this.averageSpeed = cursorData.getDouble(cursorData.getColumnIndex("avg_speed"));
			this.topSpeed = cursorData.getDouble(cursorData.getColumnIndex("top_speed"));
			this.slope = cursorData.getDouble(cursorData.getColumnIndex("slope"));
			this.minElevation = cursorData.getDouble(cursorData.getColumnIndex("min_elevation"));
			this.maxElevation = cursorData.getDouble(cursorData.getColumnIndex("max_elevation"));
			this.distance = cursorData.getDouble(cursorData.getColumnIndex("distance"));
			this.maxDecline = cursorData.getDouble(cursorData.getColumnIndex("max_decline"));
			this.averageDecline = cursorData.getDouble(cursorData.getColumnIndex("avg_decline"));
			this.maxIncline = cursorData.getDouble(cursorData.getColumnIndex("max_incline"));
			this.averageIncline = cursorData.getDouble(cursorData.getColumnIndex("avg_incline"));
			this.avgAccuracy = cursorData.getDouble(cursorData.getColumnIndex("avg_accuracy"));

		}
		cursorData.close();



		// Joins session_sport to sport and category. If a session has more than one sport link,
		// only the first returned row is used.
		Cursor cursorDataSport = sDB.rawQuery("SELECT sport.sport_id, sport.category_id, sport.sport_name, category.category_name FROM sport, session_sport, category WHERE sport.sport_id=session_sport.sport_id AND sport.category_id=category.category_id AND session_sport.session_id="+this.sessionId, null);
		if(cursorDataSport.moveToFirst()){
			this.sportObject.setSportId(cursorDataSport.getInt(cursorDataSport.getColumnIndex("sport_id")));
			this.sportObject.setSportName(cursorDataSport.getString(cursorDataSport.getColumnIndex("sport_name")));
			this.categoryObject.setCategoryId(cursorDataSport.getInt(cursorDataSport.getColumnIndex("category_id")));
			this.categoryObject.setCategoryName(cursorDataSport.getString(cursorDataSport.getColumnIndex("category_name")));
		} else {
			this.sportObject.setSportId(0);
			this.categoryObject.setCategoryId(0);
		}
		cursorDataSport.close();
		// The database handle is closed. soh stays set, so saveSession can reopen it.
		sDB.close();
	}

	/**
	 * Parses the id text and delegates, so "12" loads session 12. Text that is not a whole number
	 * throws NumberFormatException before any database work.
	 */
	public Session(String sid, Context ctx){
		this(Integer.parseInt(sid), ctx);
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value){
		// String.valueOf means a null field is not passed to replace; it becomes the text null.
		// For example, it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Upserts the sessions row and replaces its link rows. Each statement runs on its own without
	 * a transaction, so statements that finished before a failure stay applied.
	 */
	public void saveSession(){
		try{
			SQLiteDatabase db = this.soh.getWritableDatabase();
			String sql = "SELECT * FROM sessions WHERE session_id="+this.sessionId;
			Cursor c = db.rawQuery(sql, null);
			// If the row exists, only name, description, privacy, password and date are updated.
			// The uploaded flag is written only when the row is inserted.
			if(c.moveToFirst()){
				sql = "UPDATE sessions SET session_name='"+escape(name)+"', session_description='"+escape(description)+"', private = "+(isPrivateSpot?1:0)+", password = '"+escape(password)+"'" + ", session_date='"+escape(sessionDate)+"' "+
						"WHERE session_id="+sessionId;
			} else {
				sql = "INSERT INTO sessions (session_id, session_name, session_description, uploaded, private, password, session_date) VALUES ("+sessionId+", '"+escape(name)+"', '"+escape(description)+"', "+uploaded+", "+(isPrivateSpot?1:0)+", '"+escape(password)+"', '"+escape(sessionDate)+"')";
			}

			// The lookup cursor is closed before any write runs on the same handle.
			c.close();

			db.execSQL(sql);

			// Deletes before inserting so the session ends with exactly one account_sessions row,
			// pointing at the current account's id.
			sql = "DELETE FROM account_sessions WHERE session_id="+this.sessionId;
			db.execSQL(sql);
			sql = "INSERT INTO account_sessions (account_id, session_id) VALUES("+this.account.getAccountId()+", "+this.sessionId+")";
			db.execSQL(sql);

			// Same delete-then-insert pattern, so each save leaves one session_sport row for the
			// current sport id.
			sql = "DELETE FROM session_sport WHERE session_id="+this.sessionId;
			db.execSQL(sql);
			sql = "INSERT INTO session_sport (session_id, sport_id) VALUES ("+sessionId+", "+sportObject.getSportId()+")";
			db.execSQL(sql);

			db.close();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public int getSessionId(){
		return sessionId;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public int getUploaded() {
		return uploaded;
	}


	public void setUploaded(int uploaded) {
		this.uploaded = uploaded;
	}


	public Vector <String[]> getGeoCoords() {
		return geoCoords;
	}


	public void setGeoCoords(Vector <String[]> geoCoords) {
		this.geoCoords = geoCoords;
	}


	public Account getAccount() {
		return account;
	}


	public void setAccount(Account account) {
		this.account = account;
	}


	public Sport getSportObject() {
		return sportObject;
	}


	public void setSportObject(Sport sportObject) {
		this.sportObject = sportObject;
	}

	public Category getCategoryObject() {
		return categoryObject;
	}


	public void setCategoryObject(Category categoryObject) {
		this.categoryObject = categoryObject;
	}

	public SessionsOpenHelper getSoh() {
		return soh;
	}

	public void setSoh(SessionsOpenHelper soh) {
		this.soh = soh;
	}


	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isPrivateSpot() {
		return isPrivateSpot;
	}

	public void setPrivateSpot(boolean isPrivateSpot) {
		this.isPrivateSpot = isPrivateSpot;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public double getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(double elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public double getAverageSpeed() {
		return averageSpeed;
	}

	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public double getTopSpeed() {
		return topSpeed;
	}

	public void setTopSpeed(double topSpeed) {
		this.topSpeed = topSpeed;
	}

	public double getSlope() {
		return slope;
	}

	public void setSlope(double slope) {
		this.slope = slope;
	}

	public double getMinElevation() {
		return minElevation;
	}

	public void setMinElevation(double minElevation) {
		this.minElevation = minElevation;
	}

	public double getMaxElevation() {
		return maxElevation;
	}

	public void setMaxElevation(double maxElevation) {
		this.maxElevation = maxElevation;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getElevation() {
		// Not read from the database by the constructor and not saved, so it holds only what was
		// set in memory.
		return elevation;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	public double getMaxDecline() {
		return maxDecline;
	}

	public void setMaxDecline(double maxDecline) {
		this.maxDecline = maxDecline;
	}

	public double getAverageDecline() {
		return averageDecline;
	}

	public void setAverageDecline(double averageDecline) {
		this.averageDecline = averageDecline;
	}

	public double getMaxIncline() {
		return maxIncline;
	}

	public void setMaxIncline(double maxIncline) {
		this.maxIncline = maxIncline;
	}

	public double getAverageIncline() {
		return averageIncline;
	}

	public void setAverageIncline(double averageIncline) {
		this.averageIncline = averageIncline;
	}

	public String getSessionDate() {
		return sessionDate;
	}

	public void setSessionDate(String sessionDate) {
		this.sessionDate = sessionDate;
	}

	/**
	 * There is no setter; the value comes only from the avg_accuracy column loaded by the Context
	 * constructor.
	 */
	public double getAvgAccuracy() {
		return avgAccuracy;
	}

}
