/*
 * Checks SessionsOpenHelper directly against its SQLite tables. It covers inserting and updating
 * sessions, their links to the anonymous account and to a sport, listing by the logged-in account,
 * and deleting a session with its points. Sessions are saved through Session.saveSession and
 * counted with raw SQL, so each assertion sees the rows as stored.
 */
package com.welroro.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the session store that the session jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SessionsOpenHelper soh = new SessionsOpenHelper(context);

	/**
	 * Returns the first column of the first row of a count query. The arguments are bound as
	 * strings because rawQuery takes them that way.
	 */
	private int count(String sql, Object... args) {
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = String.valueOf(args[i]);
		}
		Cursor c = soh.getReadableDatabase().rawQuery(sql, values);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private void save(int id, String name) {
		Session session = new Session(id, context);
		session.setName(name);
		session.setDescription("");
		session.saveSession();
	}

	@Test
	public void saveInsertsThenUpdatesKeepingQuotesAndOneLinkToTheAnonymousAccount() {
		// A fresh Robolectric application starts with no sessions, so the maximum id is 0.
		assertEquals(0, soh.getMaxSessionId());
		// Single and double quotes must come back unchanged.
		save(5, "Bob's \"hill\"");
		assertEquals("Bob's \"hill\"", new Session(5, context).getName());

		// Saving the same id again updates the row, so there is one session row, one link to
		// account -1 and one sport link, not two of each.
		save(5, "It's renamed");
		assertEquals(5, soh.getMaxSessionId());
		assertEquals("It's renamed", new Session("5", context).getName());
		assertEquals(1, count("SELECT count(*) FROM sessions"));
		assertEquals(1, count("SELECT count(*) FROM account_sessions WHERE session_id=? AND account_id=?", 5, -1));
		assertEquals(1, count("SELECT count(*) FROM session_sport WHERE session_id=?", 5));
	}

	@Test
	public void anonymousSessionsAreListedUntilAnAccountIsLoggedIn() {
		save(1, "One");
		save(2, "Two");
		assertEquals(Arrays.asList("1", "2"), soh.getSessionIds());
		assertEquals("Two", soh.getSessionMap().get("2"));
		// getSessionMap holds both directions: id to name and name to id.
		assertEquals("1", soh.getSessionMap().get("One"));

		SQLiteDatabase db = soh.getWritableDatabase();
		// Account 7 is logged in, so sessions saved from here on are linked to it.
		db.execSQL("INSERT INTO account (account_id, username, password, logged_in) VALUES (?, ?, ?, 1)",
				new Object[] { 7, "rider", "hash" });
		db.close();
		save(3, "Mine");
		assertEquals(7, soh.getActiveAccount().getAccountId());
		// Only session 3 is listed now. Sessions 1 and 2 stay with account -1 and drop out of both
		// the list and the map.
		assertEquals(Arrays.asList("3"), soh.getSessionIds());
		assertEquals(0, soh.getSessionIds(true).size());
		assertNull(soh.getSessionMap().get("1"));
	}

	@Test
	public void deletingASessionRemovesItsPointsAndLinksOnly() {
		save(1, "One");
		save(2, "Two");
		// Each point is given as session id, longitude, latitude and further fields. The last
		// field, 3, 9 and 4 here, is the one getSessionMaxSpeedLatLong ranks.
		soh.insert("1,8.0,47.0,500,0,5,0,3");
		soh.insert("1,8.1,47.1,490,1,5,0,9");
		soh.insert("2,8.2,47.2,480,2,5,0,4");
		assertEquals(47.1, soh.getSessionLatLong("1")[1].latitude, 0);
		// For session 1 the point with the higher last field, 9, wins, so its longitude 8.1 comes
		// back together with 9.0.
		Object[] fastest = soh.getSessionMaxSpeedLatLong("1");
		assertEquals(8.1, ((LatLng) fastest[0]).longitude, 0);
		assertEquals(9.0, (Double) fastest[1], 0);

		// Deleting session 1 leaves session 2's point and its listing untouched.
		soh.deleteSession("1");
		assertEquals(0, soh.getSessionLatLong("1").length);
		assertEquals(1, soh.getSessionLatLong("2").length);
		assertEquals(0, count("SELECT count(*) FROM account_sessions WHERE session_id=?", 1));
		assertEquals(0, count("SELECT count(*) FROM session_sport WHERE session_id=?", 1));
		assertEquals(Arrays.asList("2"), soh.getSessionIds());
	}
}
