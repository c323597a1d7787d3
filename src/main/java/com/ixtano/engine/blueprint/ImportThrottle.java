package com.ixtano.engine.blueprint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Limits how often each player may import. Keeps no clock of its own; the
 * caller passes the current tick.
 */
public final class ImportThrottle {

	/** Minimum ticks between two imports by the same player. */
	public static final int INTERVAL = 20;

	/**
	 * Once more players than this are remembered, entries whose interval has
	 * passed are swept out.
	 */
	static final int PRUNE_AT = 64;

	private final Map<UUID, Long> last = new HashMap<>();

	/** Records the import and returns true, or returns false without recording anything. */
	public boolean allow(UUID player, long tick) {
		Long before = last.get(player);
		// A tick earlier than the stored one is allowed, so a clock that goes backwards never
		// blocks a player.
		if (before != null && tick >= before && tick - before < INTERVAL)
			return false;
		last.put(player, tick);
		// The caller's entry was just stamped with this tick, so the sweep never removes it.
		if (last.size() > PRUNE_AT)
			forgetFinished(tick);
		return true;
	}

	private void forgetFinished(long tick) {
		Iterator<Long> stamps = last.values().iterator();
		while (stamps.hasNext()) {
			long then = stamps.next();
			// This is the test allow uses, so only entries that can no longer block are dropped.
			if (tick < then || tick - then >= INTERVAL)
				stamps.remove();
		}
	}

	int remembered() {
		return last.size();
	}
}
