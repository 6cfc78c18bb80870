/*
 * Sport holds one row of the sport table (id, name, icon, category) and fills itself from SQLite
 * through a SessionsOpenHelper. Setting the id, name or icon stores that value and then queries
 * the table by that column, copying the other columns from the first matching row. Setting the
 * category only stores it. The helper must be supplied through the constructor or setSoh before
 * any lookup or lookup setter, since each of these opens the database through it and closes it
 * afterwards.
 */
package com.welroro.library.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Sport {
	private int sportId = 0;
	private String sportName = "";
	private String icon = "";
	private int categoryId = 0;

	private SessionsOpenHelper soh;

	public Sport() {

	}

	public Sport(SessionsOpenHelper soh) {
		this.soh = soh;
	}

	/**
	 * Returns the sport_id of the first row whose icon equals the argument, or -1 when no row
	 * matches or the query throws.
	 */
	public int getSportIdByMarker(String icon) {
		int sport_id = -1;
		SQLiteDatabase db = soh.getReadableDatabase();
		try {
			String query = "SELECT sport_id FROM sport where icon=?";
			Cursor c = db.rawQuery(query, new String[] { icon });
			if (c.moveToFirst()) {

				sport_id = c.getInt(c.getColumnIndex("sport_id"));

			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The database is closed after the try block, so it is also closed when the query threw
		// and the error was only printed.
		db.close();

		return sport_id;
	}

	public int getSportId() {
		return sportId;
	}

	/**
	 * After storing the id, the name, icon and category are reloaded from the row with that id. If
	 * no row matches, they keep their previous values, so the object can mix the new id with old
	 * data.
	 */
	public void setSportId(int sportId) {
		this.sportId = sportId;

		try {
			SQLiteDatabase db = soh.getReadableDatabase();

			Cursor cursorData = db.rawQuery(
					"SELECT * FROM sport WHERE sport_id=" + sportId, null);
			if (cursorData.moveToFirst()) {
				sportName = cursorData.getString(cursorData
						.getColumnIndex("sport_name"));
				icon = cursorData.getString(cursorData
						.getColumnIndex("icon"));

				categoryId = cursorData.getInt(cursorData
						.getColumnIndex("category_id"));
			}
			cursorData.close();

			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSportName() {
		return sportName;
	}

	/**
	 * This works like setSportId but matches on name. When names repeat, the first returned row
	 * supplies the id, icon and category.
	 */
	public void setSportName(String sportName) {
		this.sportName = sportName;

		try {
			SQLiteDatabase db = soh.getReadableDatabase();

			Cursor cursorData = db.rawQuery(
					"SELECT * FROM sport WHERE sport_name=?",
					new String[] { sportName });
			if (cursorData.moveToFirst()) {
				sportId = cursorData.getInt(cursorData
						.getColumnIndex("sport_id"));
				icon = cursorData.getString(cursorData
						.getColumnIndex("icon"));
				categoryId = cursorData.getInt(cursorData
						.getColumnIndex("category_id"));
			}
			cursorData.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * This works like setSportId but matches on icon. It fills the id, name and category from the
	 * first row with that icon.
	 */
	public void setIcon(String icon) {
		this.icon = icon;
		
		try {
			SQLiteDatabase db = soh.getReadableDatabase();

			Cursor cursorData = db.rawQuery(
					"SELECT * FROM sport WHERE icon=?",
					new String[] { icon });
			if (cursorData.moveToFirst()) {
				sportId = cursorData.getInt(cursorData
						.getColumnIndex("sport_id"));
				sportName = cursorData.getString(cursorData
						.getColumnIndex("sport_name"));
				categoryId = cursorData.getInt(cursorData
						.getColumnIndex("category_id"));
			}
			cursorData.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCategoryId() {
		return categoryId;
	}

	/**
	 * Unlike the other setters, this does no lookup, so the id, name and icon are left as they
	 * were.
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * @return the soh
	 */
	public SessionsOpenHelper getSoh() {
		return soh;
	}

	/**
	 * @param soh the soh to set
	 */
	public void setSoh(SessionsOpenHelper soh) {
		this.soh = soh;
	}
}
