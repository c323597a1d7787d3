package com.ixtano.content.head;

import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.engine.topology.EngineLayout;
import com.ixtano.engine.topology.EngineScanner;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Shared metering: while {@link Tuning#meterAllHeads} is on, changing one head's metering dial sets every
 * head of the same engine to that value.
 *
 * <p>Setting the other heads writes their dials too, and each of those writes would start the follow
 * again. {@link #withoutFollow} marks those writes so they don't.
 */
public final class MeteringFollow {

    /** Set on this thread while follow writes are being applied. */
    private static final ThreadLocal<Boolean> WRITING = ThreadLocal.withInitial(() -> false);

    private MeteringFollow() {
    }

    /**
     * Propagates {@code value} to every head of the engine {@code source} belongs to. Returns what the
     * engine's controller reports for the write, or 0 when following is off, on the client, the engine
     * isn't assembled, or this call comes from a write {@linkplain #withoutFollow already being followed}.
     */
    public static int onChanged(final Level level, final BlockPos source, final int value) {
        // The WRITING check stops the loop: the controller's writes to the other heads' dials come
        // back here and must not start a second follow. Only the server propagates.
        if (!Tuning.meterAllHeads || level == null || level.isClientSide || WRITING.get()) return 0;
        final Set<BlockPos> seeds = EngineScanner.crankSeeds(level, source);
        if (seeds.isEmpty()) return 0;
        // The scan starts from the first crank seed only, whichever the set returns first.
        final EngineLayout layout = EngineScanner.scan(level, seeds.iterator().next());
        if (layout == null
                || !(LoadedBlocks.blockEntity(level, layout.primary()) instanceof CrankshaftBlockEntity crank)) return 0;
        if (crank.controller() == null) return 0;
        // A one-element array, because the lambda cannot assign a local variable.
        final int[] set = { 0 };
        withoutFollow(() -> set[0] = crank.controller().setAllMetering(level, source, value));
        return set[0];
    }

    /**
     * Marks the writes the runnable makes as follow writes: any head they touch will not start a second
     * follow. Nests by saving what it found rather than assuming outermost, and restores in {@code finally}
     * so a thrown write cannot leave the mark stuck on.
     */
    public static void withoutFollow(final Runnable writes) {
        final boolean was = WRITING.get();
        WRITING.set(true);
        try {
            writes.run();
        } finally {
            WRITING.set(was);
        }
    }

    /**
     * The metering dial at pos for a cylinder head or a rotor housing. Any other block entity, or
     * none at all, gives null.
     */
    public static ScrollValueBehaviour dial(final Level level, final BlockPos pos) {
        return switch (LoadedBlocks.blockEntity(level, pos)) {
            case CylinderHeadBlockEntity head -> head.metering;
            // Rotor housings expose the same metering dial as cylinder heads.
            case RotorHousingBlockEntity housing -> housing.metering;
            case null, default -> null;
        };
    }
}
