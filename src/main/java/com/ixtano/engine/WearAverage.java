package com.ixtano.engine;

/**
 * A running average of wear gained per second of running. The average stays
 * at -1 until enough seconds are counted, and only turning seconds count.
 */
final class WearAverage {
	/** The fewest seconds of running behind a number worth showing. */
	static final int LEAST_SECONDS = 10;

	/** Summed as a double to keep precision over many small samples. */
	private double gained;
	private int seconds;

	/**
	 * Folds one second into the average, counting it only if the crankshaft
	 * was turning and the sample is not negative.
	 */
	void add(float added, boolean turning) {
		// Stopped or negative seconds are skipped entirely rather than counted as zero, so they do
		// not pull the average down.
		if (!turning || added < 0) return;
		gained += added;
		seconds++;
	}

	/** The average gain per second scaled to an hour and times 100, or -1
	 * while fewer than {@link #LEAST_SECONDS} seconds are counted. */
	float perHour() {
		// Example: ten seconds gaining 0.0001 each average 0.0001, and 0.0001 × 3600 × 100 = 36.
		return seconds < LEAST_SECONDS ? -1
			: (float) ((gained / seconds) * 3600 * 100);
	}
}
