/*
 * Formats durations as clock text; the millisecond form reuses the seconds form and appends three
 * zero-padded digits.
 */
package com.brametix.util;

public class TimeUtils {

	/**
	 * Milliseconds as HH:mm:ss.SSS, e.g. 3723004 gives 01:02:03.004.
	 */
	public static String toSecondDetailFromMills(long ms) {
		return "%s.%03d".formatted(secondToFormatTime((int) (ms / 1000)), ms % 1000);
	}

	/**
	 * Seconds as HH:mm:ss; hours go past 24 rather than wrap.
	 */
	public static String secondToFormatTime(int sec) {
		// Example: 90000 seconds gives 25:00:00.
		return "%02d:%02d:%02d".formatted(sec / 3600, sec / 60 % 60, sec % 60);
	}
}
