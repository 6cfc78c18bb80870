package com.welroro.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's package name, and its stored premium state in the shared preferences.
 */
public class AppInfo {

	private static final String PREFERENCES_NAME = "app_info";
	private static final String KEY_PREMIUM = "premium";

	/** The package name that activities are started by; set by init. */
	public static String PACKAGE_INFO = null;

	private SharedPreferences mPreferences = null;

	private AppInfo(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		PACKAGE_INFO = context.getPackageName();
	}

	public static AppInfo getSharedPreference(Context context) {
		return new AppInfo(context);
	}

	public boolean getPremium() {
		return mPreferences.getBoolean(KEY_PREMIUM, false);
	}

	public void setPremium(boolean premium) {
		mPreferences.edit().putBoolean(KEY_PREMIUM, premium).commit();
	}
}
