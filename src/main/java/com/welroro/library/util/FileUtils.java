package com.welroro.library.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders on the external storage. Both paths end with a separator, so a file name
 * can be appended to them directly.
 */
public class FileUtils {

	private static final String APP_DIR = Environment.getExternalStorageDirectory() + File.separator
			+ "SpeedMeter" + File.separator;

	public static String sessionScreenshotDir = APP_DIR + "screenshots" + File.separator;
	public static String sessionStaticMapDir = APP_DIR + "staticmaps" + File.separator;

	/**
	 * Creates the folders that are missing.
	 */
	public static void checkFolders(Context context) {
		new File(sessionScreenshotDir).mkdirs();
		new File(sessionStaticMapDir).mkdirs();
	}
}
