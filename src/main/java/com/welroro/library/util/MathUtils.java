package com.welroro.library.util;

public class MathUtils {

	/**
	 * The slope in percent of a height difference over a distance, both in meters. Without a
	 * distance there is no slope, and 0 is returned.
	 */
	public static double getSingleSlope(double heightDifference, double distance) {
		if (distance <= 0) {
			return 0;
		}
		return heightDifference / distance * 100;
	}
}
