package com.welroro.library.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class StringUtils {

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static StringBuilder inputStreamToString(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			char[] buffer = new char[1024];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, read);
			}
		} finally {
			reader.close();
		}
		return sb;
	}

	/**
	 * Formats milliseconds as hours, minutes and seconds, for example 3725000 as "01:02:05".
	 */
	public static String formatTime(double millis) {
		long seconds = (long) (millis / 1000);
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}
