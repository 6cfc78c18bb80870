/*
 * Wraps the app's SQLite database, whose version comes from a resource, and answers the queries
 * the recorder and the screens need. Creation and upgrade run newline-separated SQL scripts from
 * string resources inside one transaction. Each query method opens the database, runs a statement
 * built by joining the given id into the SQL text, reads the cursor and closes what it opened.
 * Account-scoped reads take the sessions of the logged-in account and fall back to account id -1
 * when that query yields no rows. Writes open the writable database once per statement.
 */
package com.welroro.library.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.welroro.library.R;
import com.welroro.library.util.UnitSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SessionsOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "welroro_v2";
	private final Context myContext;

	public SessionsOpenHelper(Context context) {
		super(context, DB_NAME, null, context.getResources().getInteger(R.string.databaseVersion));
		this.myContext = context;
	}

	/**
	 * Blank lines are skipped, and each statement's failure is printed and passed over, so one bad
	 * line does not stop the rest.
	 */
	private void execMultipleSQL(SQLiteDatabase db, String[] sql) {
		for (String s : sql) {
			if (s.trim().length() > 0) {
				try {
					db.execSQL(s);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Because execMultipleSQL catches failures per statement, the transaction is still marked
	 * successful, and the statements that succeeded are committed together.
	 */
	private void dbHelper(SQLiteDatabase db, String[] sql) {
		db.beginTransaction();
		try {
			execMultipleSQL(db, sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			db.endTransaction();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each line of the resource must be one complete statement, since the script is split on
		// newlines.
		String[] sql = myContext.getString(R.string.WelroRoDatabase_onCreate).split("\n");
		dbHelper(db, sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The same upgrade script runs whatever the old and new versions are.
		String[] sql = myContext.getString(R.string.WelroRoDatabase_onUpdate).split("\n");
		dbHelper(db, sql);
	}

	/**
	 * Each row becomes "longitude,latitude,altitude,timestamp", the rows are joined by '|' and
	 * then split back apart; with no rows the result is a single empty string, because splitting
	 * an empty string returns it alone.
	 */
	public String[] getSessionGeoCoords(String sessionId) {
		StringBuffer buff = new StringBuffer();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM session_coords where session_id=" + sessionId, null);
		if (c.moveToFirst()) {
			do {
				buff.append(String.valueOf(c.getDouble(c.getColumnIndex("longitude"))) + ",");
				buff.append(String.valueOf(c.getDouble(c.getColumnIndex("latitude"))) + ",");
				buff.append(String.valueOf(c.getDouble(c.getColumnIndex("altitude"))) + ",");
				buff.append(String.valueOf(c.getDouble(c.getColumnIndex("timestamp"))) + "|");
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return buff.toString().split("\\|");
	}

	/**
	 * The array is sized from the cursor count so that each row fills one slot; LatLng takes
	 * latitude first.
	 */
	public LatLng[] getSessionLatLong(String sessionId) {

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM session_coords where session_id=" + sessionId, null);
		LatLng[] latlong = new LatLng[c.getCount()];
		int count = 0;
		if (c.moveToFirst()) {
			do {
				latlong[count++] = new LatLng(c.getDouble(c.getColumnIndex("latitude")), c.getDouble(c
						.getColumnIndex("longitude")));

			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return latlong;
	}

    /**
     * Returns {LatLng, Double} for the fastest stored fix; both are null when the session has no
     * coordinates.
     */
    public Object[] getSessionMaxSpeedLatLong(String sessionId) {

        LatLng latlong = null;
        Double speed = null;
        SQLiteDatabase db = getReadableDatabase();
        // Sorting by speed descending with LIMIT 1 leaves at most one row, so the loop body runs
        // at most once.
        Cursor c = db.rawQuery("SELECT speed, longitude, latitude  FROM session_coords where session_id=" + sessionId +" order by speed DESC LIMIT 1", null);
        if (c.moveToFirst()) {
            do {
                latlong = new LatLng(c.getDouble(c.getColumnIndex("latitude")), c.getDouble(c
                        .getColumnIndex("longitude")));
                speed = c.getDouble(c.getColumnIndex("speed"));
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return new Object[] {latlong,speed} ;
    }

	/**
	 * Latitude and longitude of the first row the query returns, read as strings; both entries
	 * stay null when there are no rows.
	 */
	public String[] getSessionStartPoint(String sessionId) {

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM session_coords where session_id=" + sessionId, null);
		String[] startPoint = new String[2];
		if (c.moveToFirst()) {
			startPoint[0] = c.getString(c.getColumnIndex("latitude"));
			startPoint[1] = c.getString(c.getColumnIndex("longitude"));
		}
		c.close();
		db.close();
		return startPoint;
	}

	public Vector<String> getSessionIds() {
		return getSessionIds(false);
	}

	/**
	 * With onlyUploaded, the non-zero values of the uploaded column are returned in ascending
	 * order; otherwise session ids are returned in id order. An exception is printed, and whatever
	 * was collected so far is returned.
	 */
	public Vector<String> getSessionIds(boolean onlyUploaded) {

		Vector<String> vec = new Vector<String>();
		SQLiteDatabase db = getReadableDatabase();

		try {
			String query = (onlyUploaded ? "SELECT sessions.uploaded, UPPER(sessions.session_name) as upper_session_name "
					: "SELECT account_sessions.session_id, UPPER(sessions.session_name) as upper_session_name ")
					+ "FROM sessions, account, account_sessions "
					+ "WHERE account_sessions.account_id=account.account_id "
					+ "AND sessions.session_id=account_sessions.session_id "
					+ "AND account.logged_in=1 "
					+ (onlyUploaded ? "AND uploaded != 0 ORDER BY sessions.uploaded ASC" : "ORDER BY account_sessions.session_id");

			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {

				do {
					if (onlyUploaded) {
						String sid = c.getString(c.getColumnIndex("uploaded"));
						vec.add(sid);
					} else {
						String sid = c.getString(c.getColumnIndex("session_id"));
						vec.add(sid);
					}

				} while (c.moveToNext());
			} else if (!onlyUploaded) {
				// anonymous
				String queryAnon =
						"SELECT account_sessions.session_id FROM account_sessions WHERE account_sessions.account_id=-1 ORDER BY account_sessions.session_id";
				// When the logged-in query returns nothing, session ids of the anonymous account
				// id -1 are returned instead; uploaded values have no such fallback.
				Cursor cAnon = db.rawQuery(queryAnon, null);
				if (cAnon.moveToFirst()) {
					do {
						vec.add(cAnon.getString(cAnon.getColumnIndex("session_id")));
					} while (cAnon.moveToNext());
				}
				cAnon.close();
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return vec;
	}


    /**
     * Lists every session, newest id first, regardless of account; the location is left empty, and
     * the speed shown is the stored top_speed in the unit currently reported by UnitSystem.
     */
    public ArrayList<SessionModel> getSessionList() {
        ArrayList<SessionModel> sessionList = new ArrayList<SessionModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String queryString ="SELECT * from sessions ORDER BY session_id DESC";
        Cursor cursor = db.rawQuery(queryString, null);
        Log.i("SessionOpenHelper", "count of session id is :" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                SessionModel mSessionModel = new SessionModel();
                mSessionModel.setSessionId(String.valueOf(cursor.getString(cursor.getColumnIndex("session_id"))));
                mSessionModel.setSessionName(String.valueOf(cursor.getString(cursor.getColumnIndex("session_name"))));
                mSessionModel.setSessionLocation("");
                mSessionModel.setSessionSpeed(cursor.getDouble(cursor.getColumnIndex("top_speed")));
                mSessionModel.setSpeedUnit(UnitSystem.getSpeedUnit());
                mSessionModel.setSessionDate(String.valueOf(cursor.getString(cursor.getColumnIndex("session_date"))));

                sessionList.add(mSessionModel);

            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return sessionList;
    }

	/**
	 * One map holds both directions, id to name and name to id, so lookups work either way; a
	 * later row with the same name replaces the earlier id, and a name equal to some id string
	 * collides with that id's entry.
	 */
	public HashMap<String, String> getSessionMap() {

		HashMap<String, String> map = new HashMap<String, String>();
		SQLiteDatabase db = getReadableDatabase();
		try {
			String query =
					"SELECT sessions.* FROM account, account_sessions, sessions WHERE sessions.session_id=account_sessions.session_id AND account_sessions.account_id=account.account_id AND account.logged_in=1 ORDER BY session_name";
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {

				do {
					map.put(c.getString(c.getColumnIndex("session_id")), c.getString(c.getColumnIndex("session_name")));
					map.put(c.getString(c.getColumnIndex("session_name")), c.getString(c.getColumnIndex("session_id")));
				} while (c.moveToNext());
			} else {
				// anonymous
				String queryAnonymous =
						"SELECT sessions.* FROM account_sessions, sessions WHERE sessions.session_id=account_sessions.session_id AND account_sessions.account_id=-1 ORDER BY session_name";
				Cursor cAnon = db.rawQuery(queryAnonymous, null);
				if (cAnon.moveToFirst()) {
					do {
						map.put(cAnon.getString(cAnon.getColumnIndex("session_id")),
								cAnon.getString(cAnon.getColumnIndex("session_name")));
						map.put(cAnon.getString(cAnon.getColumnIndex("session_name")),
								cAnon.getString(cAnon.getColumnIndex("session_id")));
					} while (cAnon.moveToNext());
				}
				cAnon.close();
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return map;
	}

	/**
	 * zeile is a comma-separated value list in the column order of the statement, as built by
	 * SessionRecorder_bk_2.onLocationChanged, and it is placed into the SQL text as given.
	 */
	public void insert(String zeile) {
		try {
			String s =
					"INSERT INTO session_coords (session_id, longitude, latitude, altitude, timestamp, accuracy, bearing, speed) VALUES("
							+ zeile + ");";
			Log.i("SessionOpenHelper", s);
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(s);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * startRecording adds one to this value; any failure leaves the result at 0.
	 */
	public int getMaxSessionId() {
		int maxId = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery("SELECT max(session_id) as maxid FROM sessions", null);

            c.moveToFirst();
            maxId = c.getInt(c.getColumnIndex("maxid"));
            c.close();
            db.close();
        } catch (Exception e){
            //TODO: Swallows errors like database doesnt exist
            e.printStackTrace();
        }

		return maxId;
	}

	/**
	 * Child rows are deleted first and the sessions row last; each delete opens its own connection
	 * outside a transaction, so an error in one leaves the other deletes applied.
	 */
	public void deleteSession(String sid) {
		deleteFrom("DELETE FROM session_coords WHERE session_id=" + sid);
		deleteFrom("DELETE FROM account_sessions WHERE session_id=" + sid);
		deleteFrom("DELETE FROM session_sport WHERE session_id=" + sid);
		deleteFrom("DELETE FROM sessions WHERE session_id=" + sid);
	}

	private void deleteFrom(String s) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(s);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first logged-in row is read; with no such row, or on an error, an Account with
	 * default fields is returned.
	 */
	public Account getActiveAccount() {
		Account acc = new Account();
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM account where logged_in=1", null);
			if (c.moveToFirst()) {
				acc.setAccountId(c.getInt(c.getColumnIndex("account_id")));
				acc.setUserName(c.getString(c.getColumnIndex("username")));
				acc.setPasswordHash(c.getString(c.getColumnIndex("password")));
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return acc;
	}

	/**
	 * Returns the icon of the first matching sport, or spot_marker.png when the session has no
	 * sport row or the query fails.
	 */
	public String getSessionMarker(String sessionId) {

		String marker = "spot_marker.png";
		SQLiteDatabase db = getReadableDatabase();
		try {
			String query =
					"SELECT icon FROM session_sport, sport where session_sport.sport_id=sport.sport_id and session_sport.session_id="
							+ sessionId;
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				marker = c.getString(c.getColumnIndex("icon"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return marker;
	}
}
