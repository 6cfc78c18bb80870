package com.welroro.library.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders on the external storage. Both paths end with a separator, so a file name
 * can be appended to them directly.
 */
public class FileUtils {

	public static String sessionScreenshotDir = appDir("screenshots");
	public static String sessionStaticMapDir = appDir("staticmaps");

	private static String appDir(String name) {
		return Environment.getExternalStorageDirectory() + File.separator + "DownhillRuns" + File.separator + name
				+ File.separator;
	}

	/**
	 * Takes the folders from the external storage as it is now and creates those that are missing.
	 */
	public static void checkFolders(Context context) {
		sessionScreenshotDir = appDir("screenshots");
		sessionStaticMapDir = appDir("staticmaps");
		new File(sessionScreenshotDir).mkdirs();
		new File(sessionStaticMapDir).mkdirs();
	}
}
