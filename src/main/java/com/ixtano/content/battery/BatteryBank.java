package com.ixtano.content.battery;

import com.ixtano.config.CEConfig;
import com.ixtano.engine.sim.ChargePriority;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * A battery's bank is every battery in the same connected group. Drawing and filling
 * are spread across the whole bank.
 */
public final class BatteryBank {

    private BatteryBank() {}

    /**
     * Who is in a bank, and when that was looked up. Shared by every battery in the group.
     */
    static final class Look {
        final List<BatteryBlockEntity> members;
        final long time;
        /** Set when a battery in or beside the group is placed or removed. */
        boolean stale;
        Look(List<BatteryBlockEntity> members, long time) {
            this.members = members;
            this.time = time;
        }
    }

    /** How many group walks have run; read by tests. */
    private static final AtomicInteger WALKS = new AtomicInteger();

    public static int walksForTests() {
        return WALKS.get();
    }

    /**
     * Walks the asker's bank and hands the answer to every member. A battery that finds
     * no bank is a bank of its own.
     */
    static Look look(Level level, BatteryBlockEntity asker, long now) {
        // around() returns an empty list when the start is not a loaded, live battery; the copy is
        // immutable and shared by every member.
        List<BatteryBlockEntity> members = List.copyOf(around(level, asker.getBlockPos()));
        // An empty walk still gives a one-member bank, so callers never get an empty member list
        // from a look.
        Look look = new Look(members.isEmpty() ? List.of(asker) : members, now);
        // Every member holds the same Look instance, so forget() on any one member marks the whole
        // group stale.
        for (int i = 0, n = members.size(); i < n; i++) members.get(i).look = look;
        // The asker is assigned even when the walk found nothing, so it too holds a look.
        asker.look = look;
        return look;
    }

    /**
     * Marks the look of the battery at {@code from} stale, if it is loaded and has one.
     */
    static void forget(Level level, BlockPos from) {
        // The isLoaded check comes first so that forgetting never loads a chunk.
        if (level.isLoaded(from) && level.getBlockEntity(from) instanceof BatteryBlockEntity n
                && n.look != null)
            n.look.stale = true;
    }

    /**
     * Every battery connected to this one, itself included. An iterative breadth-first
     * walk, capped at the configured bank size.
     */
    public static List<BatteryBlockEntity> around(Level level, BlockPos start) {
        WALKS.incrementAndGet();
        int limit = CEConfig.MAX_BANK_BATTERIES.get();
        List<BatteryBlockEntity> found = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();

        seen.add(start.immutable());
        open.add(start.immutable());
        // At the cap the walk stops early, and batteries past it are left out of this bank. A
        // limit of zero or less finds nothing.
        while (!open.isEmpty() && found.size() < limit) {
            BlockPos at = open.poll();
            // An unloaded neighbour is not part of the bank: do NOT fetch its chunk.
            if (!level.isLoaded(at)) continue;
            // A removed block entity can still be returned while it is being removed, so it is
            // skipped.
            if (!(level.getBlockEntity(at) instanceof BatteryBlockEntity battery) || battery.isRemoved())
                continue;
            found.add(battery);
            // All six sides are walked, DOWN included, even though the block has no DOWN join
            // property.
            for (Direction direction : Direction.values()) {
                BlockPos neighbour = at.relative(direction);
                // seen.add fails for a position already queued, so each position is visited at
                // most once. Only batteries expand, so the walk never spreads through other
                // blocks.
                if (seen.add(neighbour.immutable())) open.add(neighbour.immutable());
            }
        }
        return found;
    }

    public static float charge(List<BatteryBlockEntity> bank) {
        float total = 0;
        // Float sum; an empty bank gives 0.
        for (int i = 0, n = bank.size(); i < n; i++) total += bank.get(i).charge();
        return total;
    }

    public static float capacity(List<BatteryBlockEntity> bank) {
        float total = 0;
        for (int i = 0, n = bank.size(); i < n; i++) total += bank.get(i).capacity();
        return total;
    }

    public static boolean fedByAlternator(List<BatteryBlockEntity> bank) {
        for (int i = 0, n = bank.size(); i < n; i++)
            if (bank.get(i).fedByAlternator()) return true;
        return false;
    }

    public static float room(List<BatteryBlockEntity> bank) {
        float total = 0;
        for (int i = 0, n = bank.size(); i < n; i++) total += bank.get(i).room();
        return total;
    }

    public static float deliverable(List<BatteryBlockEntity> bank) {
        float total = 0;
        for (int i = 0, n = bank.size(); i < n; i++) total += bank.get(i).deliverable();
        return total;
    }

    /** The summed rate of every battery in the bank. */
    public static float rate(List<BatteryBlockEntity> bank) {
        float total = 0;
        for (int i = 0, n = bank.size(); i < n; i++) total += bank.get(i).rate();
        return total;
    }

    /**
     * Draw up to {@code wanted} across the whole bank as an essential use.
     * Returns what was actually drawn (less than asked if the bank runs out).
     */
    public static float drawUpTo(List<BatteryBlockEntity> bank, float wanted) {
        return drawUpTo(bank, wanted, ChargePriority.Use.ESSENTIAL);
    }

    /**
     * Draw for one consumer of the given use. Returns what was actually drawn.
     */
    public static float drawUpTo(List<BatteryBlockEntity> bank, float wanted, ChargePriority.Use use) {
        // No reserve on the bank means nothing to protect: share the draw in proportion
        // to what each battery can deliver.
        if (reserveCount(bank) == 0) {
            float all = deliverable(bank);
            // This also rejects zero, negative and NaN amounts, and a bank with nothing to
            // deliver.
            if (!(wanted > 0 && all > 0)) return 0;
            float partial = Math.min(wanted, all);
            // Each battery gives the same fraction of its own deliverable. For example, with 30
            // and 10 deliverable and 20 wanted, the fraction is 0.5 and the draws are 15 and 5.
            float fraction = partial / all;
            for (int i = 0, n = bank.size(); i < n; i++) {
                BatteryBlockEntity battery = bank.get(i);
                battery.draw(battery.deliverable() * fraction);
            }
            // The result is the planned amount, not a sum measured after the draws.
            return partial;
        }
        // These arrays are index-aligned with the bank, which the per-battery take[] relies on.
        float[] have = deliverables(bank);
        boolean[] reserves = reserves(bank);
        float available = ChargePriority.available(have, reserves, use);
        if (!(wanted > 0 && available > 0)) return 0;
        float[] take = ChargePriority.split(have, reserves, wanted, use);
        for (int i = 0, n = bank.size(); i < n; i++) bank.get(i).draw(take[i]);
        // The result is reported as min(wanted, available), not as the sum of take[].
        return Math.min(wanted, available);
    }

    /**
     * Draw an all-or-nothing amount: take it only when the bank holds it whole, within a
     * small tolerance.
     */
    public static boolean drawAll(List<BatteryBlockEntity> bank, float wanted) {
        // The tolerance keeps float rounding in the summed deliverable from refusing an amount the
        // bank does hold. The draw that follows can come up short by up to that tolerance.
        if (deliverable(bank) < wanted - 1.0E-4f) return false;
        drawUpTo(bank, wanted);
        return true;
    }

    /**
     * Everything the bank will give this use. When the bank holds no reserve battery
     * this is just {@link #deliverable}.
     */
    public static float deliverable(List<BatteryBlockEntity> bank, ChargePriority.Use use) {
        // This matches the proportional, no-reserve path in drawUpTo.
        if (reserveCount(bank) == 0) return deliverable(bank);
        return ChargePriority.available(deliverables(bank), reserves(bank), use);
    }

    /** How many batteries in the bank are held in reserve. */
    public static int reserveCount(List<BatteryBlockEntity> bank) {
        int reserves = 0;
        for (int i = 0, n = bank.size(); i < n; i++) if (bank.get(i).isReserve()) reserves++;
        return reserves;
    }

    public static float reserveCharge(List<BatteryBlockEntity> bank) {
        float total = 0;
        for (int i = 0, n = bank.size(); i < n; i++)
            if (bank.get(i).isReserve()) total += bank.get(i).charge();
        return total;
    }

    private static float[] deliverables(List<BatteryBlockEntity> bank) {
        float[] out = new float[bank.size()];
        for (int i = 0; i < out.length; i++) out[i] = bank.get(i).deliverable();
        return out;
    }

    private static boolean[] reserves(List<BatteryBlockEntity> bank) {
        boolean[] out = new boolean[bank.size()];
        for (int i = 0; i < out.length; i++) out[i] = bank.get(i).isReserve();
        return out;
    }

    /**
     * Charge the bank with up to {@code sparks}. Returns what was accepted — anything
     * above the bank's total room is lost.
     */
    public static float fill(List<BatteryBlockEntity> bank, float sparks) {
        // Rooms are read once, so the split and the returned total use the same values.
        float room = 0;
        float[] rooms = new float[bank.size()];
        for (int i = 0; i < rooms.length; i++) {
            rooms[i] = bank.get(i).room();
            room += rooms[i];
        }
        // Zero, negative or NaN sparks, or a full bank, accept nothing.
        if (!(sparks > 0 && room > 0)) return 0;
        float[] take = ChargePriority.fillSplit(rooms, reserves(bank), sparks);
        for (int i = 0; i < rooms.length; i++) bank.get(i).charge(take[i]);
        // Anything above the total room is reported as not accepted.
        return Math.min(sparks, room);
    }
}
