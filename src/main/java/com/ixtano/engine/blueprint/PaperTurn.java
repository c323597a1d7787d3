package com.ixtano.engine.blueprint;

/**
 * A page's orientation as a number of quarter turns, 0 to 3.
 *
 * Pure arithmetic, with no game types.
 */
public final class PaperTurn {

	private PaperTurn() {
	}

	/** Maps any turn count onto 0 to 3. */
	public static int normalise(int turn) {
		// floorMod keeps negative turns in range: -1 becomes 3, where % would give -1.
		return Math.floorMod(turn, 4);
	}

	/** The next quarter the paper turns to. */
	public static int next(int turn) {
		return normalise(turn + 1);
	}

	/** Whether the page lies on its side, that is, at one or three quarter turns. */
	public static boolean sideways(int turn) {
		// Normalising first makes -1 count as sideways, the same as 3.
		return normalise(turn) % 2 == 1;
	}

	/** The laid-out width, swapped with the height when the page is sideways. */
	public static int layoutWidth(int width, int height, int turn) {
		return sideways(turn) ? height : width;
	}

	/** The laid-out height, swapped with the width when the page is sideways. */
	public static int layoutHeight(int width, int height, int turn) {
		return sideways(turn) ? width : height;
	}

	/** The angle the paper lies at, in radians. */
	public static float radians(int turn) {
		// For example, turn 3 and turn -1 both give 3π/2.
		return normalise(turn) * ((float) Math.PI / 2F);
	}
}
