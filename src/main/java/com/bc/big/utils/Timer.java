package com.bc.big.utils;

/**
 * Stopwatch for the time spent on a player between a start and a stop. While running, the elapsed
 * time runs up to now; once stopped, it stays at the stop time until the next start.
 */
public class Timer {

	private long startTime = 0;
	private long stopTime = 0;
	private boolean running = false;

	/**
	 * A start while already running begins a new stretch from now.
	 */
	public void start() {
		startTime = System.currentTimeMillis();
		running = true;
	}

	/**
	 * A stop while not running keeps the last stop time.
	 */
	public void stop() {
		if (running) {
			stopTime = System.currentTimeMillis();
			running = false;
		}
	}

	/**
	 * Whole seconds of the last stretch, rounded down: 2.9 s gives 2. A timer never started gives 0.
	 */
	public long getElapsedTimeSecs() {
		long elapsed;
		if (running) {
			elapsed = System.currentTimeMillis() - startTime;
		} else {
			elapsed = stopTime - startTime;
		}
		return elapsed / 1000;
	}
}
