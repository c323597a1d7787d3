package com.ixtano.compat.sable;

import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.slf4j.Logger;

/**
 * Where a block actually is in the world when Sable carries it on a moving
 * structure, and what Sable says about water and air there.
 */
public final class SableCompat {

    public static final String MOD_ID = "sable";

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Once Sable has thrown it is not trusted again this session. */
    private static boolean broken;

    /** The kept-dry question fails on its own, without turning off the rest. */
    private static boolean occlusionBroken;

    /** Sound lookups fail on their own, without turning off the rest. */
    private static boolean soundsBroken;

    /** Sable's air-pressure reading, looked up by name on first use; null when it is missing or failed. */
    private static MethodHandle airPressure;

    /**
     * Set before the lookup runs, so a missing class or method is looked up only once per session
     * and airPressure stays null afterwards.
     */
    private static boolean airPressureTried;

    private SableCompat() {
    }

    /** True while Sable is loaded and has not failed this session. */
    public static boolean installed() {
        // ModList.get() can be null early in loading, so it is checked on every call. Once broken
        // is set, every Sable call below is off, whatever the mod list says.
        return !broken && ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    /** The world position of this block centre, projected out of any moving structure. */
    public static Vec3 worldPosition(Level level, BlockPos pos) {
        return worldPosition(level, Vec3.atCenterOf(pos));
    }

    /** The world position of this point, projected out of any moving structure. */
    public static Vec3 worldPosition(Level level, Vec3 centre) {
        if (!installed()) {
            return centre;
        }
        try {
            return SableBridge.project(level, centre);
        } catch (LinkageError | RuntimeException e) {
            // Setting broken also turns off onStructure, worldBlockPos, keptDry, playedAs and
            // airPressure, because they all go through installed().
            broken = true;
            LOGGER.warn("Sable did not answer where a block is; engines will use the block's own height this session",
                    e);
            return centre;
        }
    }

    /** The world block this one occupies, given it may be on a moving structure. */
    public static BlockPos worldBlockPos(Level level, BlockPos pos) {
        if (!installed()) {
            return pos;
        }
        try {
            // A block outside the plot grid is already in world coordinates, so projection is
            // skipped.
            if (!SableBridge.inPlot(level, pos)) {
                return pos;
            }
        } catch (LinkageError | RuntimeException e) {
            broken = true;
            LOGGER.warn("Sable did not answer whether a block is on a moving structure; engines will use block positions as they are this session",
                    e);
            return pos;
        }
        // Projects the block centre, not its corner, so containing floors to the cell the centre
        // lands in. A centre at (10.5, 64.2, -3.7) gives (10, 64, -4).
        return BlockPos.containing(worldPosition(level, pos));
    }

    /** Whether water in the world touches this block on a moving structure and is not sheltered from it. */
    public static boolean wetInWorld(Level level, BlockPos pos) {
        if (!onStructure(level, pos)) {
            return false;
        }
        for (Direction side : Direction.values()) {
            // Stops at the first wet side. Shelter is only checked when some side has water.
            if (fluidInWorldAt(level, pos.relative(side))) {
                return !sheltered(level, pos);
            }
        }
        return false;
    }

    /** Water where this block sits once it leaves any moving structure. */
    public static boolean fluidInWorldAt(Level level, BlockPos pos) {
        // A block off a structure always gives false, even when water is there, so sheltered()
        // gets nothing from neighbours outside the grid.
        if (!onStructure(level, pos)) {
            return false;
        }
        BlockPos cell = worldBlockPos(level, pos);
        // An unloaded cell counts as dry, so its fluid state is never read.
        return level.isLoaded(cell)
                && !level.getFluidState(cell).isEmpty()
                && !keptDry(level, pos);
    }

    /**
     * Whether this space is sheltered from the water outside.
     *
     * <p>The open blocks beside the space are asked first: world water in any
     * of them means not sheltered, and otherwise any of them kept dry means
     * sheltered. Only when no side is open are the blocks two steps away
     * asked.</p>
     */
    private static boolean sheltered(Level level, BlockPos pos) {
        boolean open = false;
        boolean dry = false;
        for (Direction side : Direction.values()) {
            BlockPos beside = pos.relative(side);
            // Only a space with no collision shape can let water in.
            if (open(level, beside)) {
                open = true;
                if (fluidInWorldAt(level, beside)) {
                    // World water in any open side makes the block unsheltered, however many other
                    // sides are kept dry.
                    return false;
                }
                dry |= keptDry(level, beside);
            }
        }
        if (open) {
            return dry;
        }
        // The 36 pairs include pos itself, where a side meets its opposite, and they repeat some
        // cells. A repeat only asks the same question twice.
        for (Direction side : Direction.values()) {
            for (Direction further : Direction.values()) {
                BlockPos near = pos.relative(side).relative(further);
                if (open(level, near) && keptDry(level, near)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A space with nothing in it to collide with. */
    private static boolean open(Level level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** Whether Sable keeps water out of this space. */
    private static boolean keptDry(Level level, BlockPos pos) {
        // occlusionBroken turns off only this check. Position and plot lookups keep working.
        if (occlusionBroken || !installed()) {
            return false;
        }
        try {
            // Asks about the block centre in world coordinates, after projection.
            return SableBridge.occluded(level, worldPosition(level, pos));
        } catch (LinkageError | RuntimeException e) {
            occlusionBroken = true;
            LOGGER.warn("Sable did not answer whether a space is kept dry; water in the world will count inside hulls this session",
                    e);
            return false;
        }
    }

    /** True when this block is in Sable's plot grid, that is on a moving structure. */
    public static boolean onStructure(Level level, BlockPos pos) {
        if (!installed()) {
            return false;
        }
        try {
            return SableBridge.inPlot(level, pos);
        } catch (LinkageError | RuntimeException e) {
            broken = true;
            LOGGER.warn("Sable did not answer whether a block is on a moving structure; engines will use block positions as they are this session",
                    e);
            return false;
        }
    }

    /**
     * The instance an engine sound is played as: Sable's delegate wrapper when
     * it has one, otherwise the sound as given.
     *
     * <p>The sound code lives in its own class, so its Sable types are only
     * resolved when Sable is installed.</p>
     */
    public static Object playedAs(Object sound) {
        if (soundsBroken || !installed()) {
            return sound;
        }
        try {
            return SableSoundBridge.playedAs(sound);
        } catch (LinkageError | RuntimeException e) {
            soundsBroken = true;
            LOGGER.warn("Sable did not answer how it plays a sound; engine sounds on moving structures may stack this session",
                    e);
            return sound;
        }
    }

    /**
     * The air pressure Sable reports where this block is, or NaN when we cannot
     * have it: without Sable, without the reading, or after it failed. Callers
     * that get NaN fall back to the block's height.
     *
     * <p>The method is looked up by name on first use, so nothing is resolved
     * onto a session that lacks it.</p>
     */
    public static double airPressure(Level level, BlockPos pos) {
        if (!installed()) {
            return Double.NaN;
        }
        try {
            if (!airPressureTried) {
                airPressureTried = true;
                // Looked up by name, so a session without this class throws here, is caught below,
                // and leaves airPressure null for the rest of the session.
                Class<?> data = Class.forName("dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData");
                airPressure = MethodHandles.publicLookup().findStatic(data, "getAirPressure",
                        MethodType.methodType(double.class, Level.class, Vector3dc.class));
            }
            if (airPressure == null) {
                return Double.NaN;
            }
            Vec3 at = worldPosition(level, pos);
            // Sable takes a JOML vector, so the projected Vec3 is copied into a new Vector3d.
            return (double) airPressure.invoke(level, new Vector3d(at.x, at.y, at.z));
        } catch (Throwable e) {
            airPressure = null;
            LOGGER.warn("Sable did not answer what the air pressure is; engines will thin the air by height instead this session",
                    e);
            return Double.NaN;
        }
    }

    /** The world height of a block's centre. */
    public static double worldY(Level level, BlockPos pos) {
        // Without Sable this is just the block centre: block y 64 gives 64.5.
        return worldPosition(level, pos).y;
    }
}
