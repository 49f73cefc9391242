/*
 * Measures elapsed time between start() and stop() with System.nanoTime.
 */
package com.brametix.util.benchmark;

public class BenchmarkTimer {

	private long startNanos;
	private long stopNanos;

	public void start() {
		startNanos = System.nanoTime();
	}

	public void stop() {
		stopNanos = System.nanoTime();
	}

	public long getMilliseconds() {
		// Truncates to whole milliseconds: 1,999,999 ns gives 1.
		return (stopNanos - startNanos) / 1_000_000L;
	}
}
