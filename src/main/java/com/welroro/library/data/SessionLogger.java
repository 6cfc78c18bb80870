package com.welroro.library.data;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The SQL log of the session being recorded: each statement one line of "Session<id>.txt" on the
 * external storage. A log that cannot be written is skipped.
 */
public class SessionLogger {

	private static final String TAG = "SessionLogger";
	private static SessionLogger instance = null;

	private int sessionId = 0;
	private BufferedWriter out = null;

	private SessionLogger(int sessionId) {
		this.sessionId = sessionId;
		try {
			File file = new File(Environment.getExternalStorageDirectory(), "Session" + sessionId + ".txt");
			out = new BufferedWriter(new FileWriter(file, true));
		} catch (IOException e) {
			Log.e(TAG, "Could not write file " + e.getMessage());
		}
	}

	/**
	 * The log of the session; a log of another session is released first.
	 */
	public static SessionLogger getInstance(int sessionId) {
		if (instance != null && instance.sessionId != sessionId) {
			instance.release();
		}
		if (instance == null) {
			instance = new SessionLogger(sessionId);
		}
		return instance;
	}

	public void log(String line) {
		if (out == null) {
			return;
		}
		try {
			out.write(line + "\r\n");
		} catch (IOException e) {
			Log.e(TAG, "Could not write file " + e.getMessage());
		}
	}

	/**
	 * Writes the log out and closes it.
	 */
	public void release() {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not write file " + e.getMessage());
		}
		out = null;
		if (instance == this) {
			instance = null;
		}
	}
}
