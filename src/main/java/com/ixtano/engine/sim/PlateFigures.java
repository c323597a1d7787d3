package com.ixtano.engine.sim;

/**
 * What the dyno found: the peak torque and the peak power, each with the revolutions it came at.
 * Revolutions are whole and the figures are kept to tenths, as the card prints them.
 */
public record PlateFigures(float peakTorque, int torqueRpm, float peakPower, int powerRpm) {
	/** No dyno has been run. */
	public static final PlateFigures NONE = new PlateFigures(0, 0, 0, 0);

	/**
	 * Reads the two peak points off the table, or {@code null} when the table is missing,
	 * mismatched, holds NaN, or has no positive peak.
	 *
	 * <p>Torque is compared raw; power is compared as torque times revolutions, so the two peaks
	 * can sit on different revolutions.
	 */
	public static PlateFigures of(float[] rpm, float[] torque) {
		// Tables of unequal length are refused rather than read to the shorter one.
		if (rpm == null || torque == null || rpm.length == 0 || rpm.length != torque.length) return null;
		var best = 0;
		var peak = 0;
		for (var i = 0; i < rpm.length; i++) {
			//A NaN table has no peak.
			if (Float.isNaN(rpm[i]) || Float.isNaN(torque[i])) return null;
			// The comparison is strict, so the first point wins a tie.
			if (torque[i] > torque[best]) best = i;
			// Power here is torque times revolutions with no unit conversion, and that product is
			// what gets stamped as power.
			if (torque[i] * rpm[i] > torque[peak] * rpm[peak]) peak = i;
		}
		var bestTorque = torque[best];
		var peakPower = torque[peak] * rpm[peak];
		//An engine that makes no power has nothing to show.
		return peakPower > 0 && bestTorque > 0
				? new PlateFigures(tenths(bestTorque), Math.round(rpm[best]), tenths(peakPower),
				Math.round(rpm[peak]))
				: null;
	}

	/** What the card prints the figures to: one decimal, rounded half up. */
	private static float tenths(float value) { return Math.round(value * 10f) / 10f; }

	/** True once there is a power peak. */
	public boolean stamped() { return peakPower > 0; }

	/**
	 * The figures as four ints: torque in tenths, its revolutions, then power in tenths and its
	 * revolutions.
	 */
	public int[] pack() {
		// A torque of 123.4 packs to 1234.
		return new int[] {
				Math.round(peakTorque * 10), torqueRpm,
				Math.round(peakPower * 10), powerRpm};
	}

	/**
	 * Inverse of {@link #pack}, negatives read as zero. Anything but four ints reads as
	 * {@link #NONE}.
	 */
	public static PlateFigures unpack(int[] packed) {
		if (packed == null || packed.length != 4) return NONE;
		// Negative fields read as zero, and dividing by 10 restores tenths.
		return new PlateFigures(Math.max(0, packed[0]) / 10f, Math.max(0, packed[1]),
				Math.max(0, packed[2]) / 10f, Math.max(0, packed[3]));
	}

	/**
	 * The name as the card is allowed to carry it: control characters become spaces, runs of
	 * spaces collapse to one, leading and trailing spaces go, and at most {@code limit} characters
	 * are kept from the front.
	 */
	public static String cleanName(String raw, int limit) {
		if (raw == null) return "";
		var out = new StringBuilder();
		// `limit` counts kept characters, so skipped spaces don't use it up; a limit of zero or
		// less gives "".
		for (var i = 0; i < raw.length() && out.length() < limit; i++) {
			var c = raw.charAt(i);
			if (c < ' ' || c == '\u007f') c = ' ';
			// Leading spaces are skipped, and a space is kept only after a non-space.
			if (c != ' ' || (out.length() != 0 && out.charAt(out.length() - 1) != ' '))
				out.append(c);
		}
		//A surrogate pair never straddles the cut: the half left behind would print as a box.
		if (out.length() > 0 && Character.isHighSurrogate(out.charAt(out.length() - 1)))
			out.setLength(out.length() - 1);
		// A single trailing space can remain, so it is stripped, which can leave the name shorter
		// than `limit`.
		return out.toString().stripTrailing();
	}
}
