package com.ixtano.advancement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Who worked on which block last, keyed by packed block position, with the
 * game time of that work. A later record for a position replaces the earlier one.
 */
public final class OperatorLog {

    public record Entry(UUID player, long time) {}

    /** position long -> who worked there last. */
    private final Map<Long, Entry> entries = new HashMap<>();

    public void record(long pos, UUID player, long time) {
        entries.put(pos, new Entry(player, time));
    }

    public void forget(long pos) { entries.remove(pos); }

    /**
     * The live map, not a copy; Operators.save iterates it.
     */
    public Map<Long, Entry> entries() { return entries; }

    /** The most recently operating player among these positions, or null. */
    @Nullable
    public UUID latest(Iterable<Long> positions) {
        Entry best = null;
        // Positions with no entry are skipped; if none has one, the result is null.
        for (long pos : positions) {
            Entry entry = entries.get(pos);
            // Strictly greater, so on equal times the position met first keeps the win.
            if (entry != null && (best == null || entry.time() > best.time())) best = entry;
        }
        return best == null ? null : best.player();
    }
}
