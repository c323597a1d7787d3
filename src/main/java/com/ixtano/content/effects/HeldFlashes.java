package com.ixtano.content.effects;

import com.ixtano.content.NoteCue;

import java.util.ArrayList;
import java.util.List;

/**
 * Flashes held back until their note is about to be heard, or until they have waited too long
 */
public final class HeldFlashes {

	/** How far ahead of its note a flash may fire, in nanoseconds */
	static final long EARLY = 25_000_000L;
	/** The longest a flash is held, in nanoseconds */
	static final long LONGEST = 500_000_000L;
	/** The most flashes that may wait at once - past it the oldest fires straight away */
	static final int MOST = 32;

	/**
	 * askedAt is when add was called, which LONGEST is measured from.
	 */
	private record Held(NoteCue cue, long askedAt, Runnable flash) {
	}

	private final List<Held> waiting = new ArrayList<>();

	void add(NoteCue cue, long nowNanos, Runnable flash) {
		// The oldest flash runs before the new one is stored, so no more than MOST ever wait.
		if (waiting.size() >= MOST) {
			waiting.removeFirst().flash.run();
		}
		waiting.add(new Held(cue, nowNanos, flash));
	}

	/**
	 * Fires everything whose note will be heard within {@link #EARLY}, and everything that has waited
	 * {@link #LONGEST} or more
	 */
	void tick(long nowNanos) {
		for (int i = 0; i < waiting.size(); i++) {
			var held = waiting.get(i);
			// A flash fires once either its note is near or it has waited too long.
			if (held.cue.heardBy(nowNanos + EARLY) || nowNanos - held.askedAt >= LONGEST) {
				// Stepping i back keeps the element that shifts into slot i from being skipped.
				waiting.remove(i--);
				held.flash.run();
			}
		}
	}

	/**
	 * Waiting flashes are dropped without running.
	 */
	void clear() {
		waiting.clear();
	}

	int size() {
		return waiting.size();
	}

}
