package com.ixtano.compat.pollution;

import com.ixtano.config.CEConfig;
import com.ixtano.content.airflow.PortOpeningBlock;
import com.mojang.logging.LogUtils;

import java.util.function.ToLongFunction;

import net.createmod.catnip.data.WorldAttached;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The optional bridge to Pollution of the Realms: engines release carbon and sulfur through
 * their outlets and may read what the air at their mouths holds.
 *
 * <p>Calls into the companion go through {@link PollutionBridge}; any failure there sets
 * {@link #broken} and disables the bridge for the session.
 */
public final class PollutionCompat {
    public static final String MOD_ID = "adpother";

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Whether the bridge failed this session. Set on the first failure and never reset.
     */
    private static boolean broken;

    /**
     * Cached readings of the air in front of each outlet, used to cap what {@link #release}
     * puts out.
     */
    private static final WorldAttached<AreaCapCache<BlockPos>> AIR =
            new WorldAttached<>($ -> new AreaCapCache<>());

    /** Whether the bridge is present, switched on and not broken. */
    public static boolean active() {
        // installed() is checked last. A rate of 0 or below switches release off as fully as the
        // toggle does.
        return !broken
                && CEConfig.POLLUTION.get()
                && CEConfig.POLLUTION_RATE.get() > 0
                && installed();
    }

    /** Whether Pollution of the Realms is present — presence, not configuration. */
    public static boolean installed() {
        // Presence reads as false while ModList is still null.
        return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Cached readings of the air at each engine's mouth, used by {@link #gasAtMouth}.
     */
    private static final WorldAttached<AreaCapCache<BlockPos>> BREATHED =
            new WorldAttached<>($ -> new AreaCapCache<>());

    /**
     * Stands in for the pollution API in the engine tests, where Pollution of the Realms may be
     * absent.
     */
    @Nullable
    private static volatile ToLongFunction<BlockPos> standIn;

    /** Stands in for the pollution read. Tests only. */
    public static void standInForTests(@Nullable ToLongFunction<BlockPos> held) {
        standIn = held;
    }

    /** Whether an engine with a mouth may read what its air holds. */
    public static boolean pollutedIntake() {
        return CEConfig.POLLUTED_INTAKE.get() && (standIn != null || (!broken && installed()));
    }

    /**
     * The dirtiest air level: the configured area cap, or 150 when no cap is set.
     */
    public static long dirtiestAir() {
        int cap = CEConfig.POLLUTION_AREA_CAP.get();
        // A cap of 0 or below yields 150, so the result is always positive.
        return cap > 0 ? cap : 150L;
    }

    /**
     * What the air at an engine's mouth holds, cached per opening.
     *
     * <p>Returns 0 off the server or once the bridge has failed.
     */
    public static long gasAtMouth(Level level, BlockPos opening) {
        if (!(level instanceof ServerLevel)) {
            return 0;
        }
        ToLongFunction<BlockPos> test = standIn;
        if (test != null) {
            return test.applyAsLong(opening);
        }
        // A port opening is measured from the block it faces.
        BlockState state = level.getBlockState(opening);
        BlockPos mouth = state.getBlock() instanceof PortOpeningBlock
                ? opening.relative(state.getValue(PortOpeningBlock.FACING))
                : opening;
        try {
            // Cached under the opening rather than the mouth. The key is an immutable copy, so a
            // mutable caller position cannot shift it later.
            return BREATHED.get(level).held(opening.immutable(), level.getGameTime(),
                    () -> PollutionBridge.airHolds(level, mouth));
        } catch (LinkageError | RuntimeException e) {
            broken = true;
            LOGGER.warn("Pollution of the Realms did not tell us what the air holds; engines will breathe it as clean this session", e);
            return 0;
        }
    }

    /**
     * Releases one tick's gas through an outlet into the column in front of it.
     */
    public static void release(Level level, BlockPos outlet, int carbon, int sulfur) {
        // A tick with nothing to release never touches the companion or the cache.
        if (!(level instanceof ServerLevel) || (carbon <= 0 && sulfur <= 0)) {
            return;
        }
        // Only a dry port opening releases gas.
        BlockState state = level.getBlockState(outlet);
        if (!(state.getBlock() instanceof PortOpeningBlock) || !state.getFluidState().isEmpty()) {
            return;
        }
        Direction facing = state.getValue(PortOpeningBlock.FACING);
        // Nothing is released into fluid.
        if (!level.getFluidState(outlet.relative(facing)).isEmpty()) {
            return;
        }
        try {
            int cap = CEConfig.POLLUTION_AREA_CAP.get();
            // The cap is checked against the space in front of the outlet, where the gas goes.
            if (cap > 0 && AIR.get(level).full(outlet.immutable(), level.getGameTime(), cap,
                    () -> PollutionBridge.airHolds(level, outlet.relative(facing)))) {
                return;
            }
            PollutionBridge.release(level, outlet, facing, carbon, sulfur);
            if (cap > 0) {
                // Credits the amounts requested rather than what was placed. Within a window the
                // cap may therefore be reached sooner than the air really fills.
                AIR.get(level).added(outlet, (long) Math.max(0, carbon) + Math.max(0, sulfur));
            }
        } catch (LinkageError | RuntimeException e) {
            // Release and mouth reading stop together. active() and pollutedIntake() report false
            // for the rest of the session.
            broken = true;
            LOGGER.warn("Pollution of the Realms did not take our gas; engines will not release any this session", e);
        }
    }
}
