package com.welroro.library.util;

import android.os.SystemClock;

/**
 * Measures the elapsed time of a session on the system's monotonic clock. The time between
 * pause and resume is not counted.
 */
public class StopWatch {

	private long startTime = 0;
	private long stopTime = 0;
	private long pauseTime = 0;
	private long pausedTotal = 0;
	private boolean running = false;
	private boolean paused = false;

	public void start() {
		startTime = SystemClock.elapsedRealtime();
		pausedTotal = 0;
		running = true;
		paused = false;
	}

	public void stop() {
		if (paused) {
			resume();
		}
		stopTime = SystemClock.elapsedRealtime();
		running = false;
	}

	public void pause() {
		if (running && !paused) {
			pauseTime = SystemClock.elapsedRealtime();
			paused = true;
		}
	}

	public void resume() {
		if (paused) {
			pausedTotal += SystemClock.elapsedRealtime() - pauseTime;
			paused = false;
		}
	}

	/** The counted time in milliseconds. */
	public long getElapsedTime() {
		long end;
		if (paused) {
			end = pauseTime;
		} else if (running) {
			end = SystemClock.elapsedRealtime();
		} else {
			end = stopTime;
		}
		return Math.max(0, end - startTime - pausedTotal);
	}
}
