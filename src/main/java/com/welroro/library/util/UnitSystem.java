package com.welroro.library.util;

import com.welroro.library.data.Settings;

import java.util.Locale;

/**
 * Formats speeds, given in meters per second, and distances, given in meters, in the unit
 * system of the settings: km/h and m for "meters", mph and ft for "miles".
 */
public class UnitSystem {

	private static final double KMH_PER_MPS = 3.6;
	private static final double MPH_PER_MPS = 2.2369363;
	private static final double FEET_PER_METER = 3.2808399;

	private static boolean metric = true;

	/** Takes the unit system from the loaded settings. */
	public static void init() {
		metric = "meters".equals(Settings.getUnitSystem());
	}

	public static void setMetric(boolean isMetric) {
		metric = isMetric;
	}

	public static String getSpeedFormated(double metersPerSecond) {
		return format(metersPerSecond * (metric ? KMH_PER_MPS : MPH_PER_MPS));
	}

	public static String getSpeedUnit() {
		return metric ? "km/h" : "mph";
	}

	public static String formatDistance(double meters) {
		return format(metric ? meters : meters * FEET_PER_METER);
	}

	public static String getDistanceUnit() {
		return metric ? "m" : "ft";
	}

	private static String format(double value) {
		return String.format(Locale.US, "%.1f", value);
	}
}
