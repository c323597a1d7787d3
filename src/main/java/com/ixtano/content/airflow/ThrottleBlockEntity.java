package com.ixtano.content.airflow;

import com.ixtano.config.CEConfig;
import com.ixtano.content.GoggleLines;
import com.ixtano.engine.Signals;
import com.ixtano.engine.sim.Throttle;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A {@link SmartBlockEntity} holding two {@link ScrollValueBehaviour}s: the idle-bleed dial and the wide-bore dial. The throttle's
 * position is the pair of scroll values, which Create's standard scroll/save/copy machinery manipulates.
 */
public class ThrottleBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    // =====================================================================================================
    // Config-driven dial range.
    //
    // Each dial's value is a step of 5 %. The clamp is narrowed by the throttle_idle_min/max and throttle_wide_min/max config keys,
    // which are expressed in percent.
    // =====================================================================================================

    /** 5 % per step on the idle dial. */
    public static final int IDLE_STEP = 5;

    /** Idle-bleed bounds and default in steps: min 1 step (5 %), max 20 steps (100 %), default 4 steps (20 %). */
    public static final int MIN_IDLE = 1;
    public static final int MAX_IDLE = 20;
    public static final int DEFAULT_IDLE = 4;

    /** 5 % per step on the wide dial. */
    public static final int WIDE_STEP = 5;

    /** Wide-bore bounds in steps: 20 steps (100 %) up to 30 steps (150 %). */
    public static final int MIN_WIDE = 20;
    public static final int MAX_WIDE = (int) Math.round(30.0);

    /** Live lower clamp for the idle dial (steps), from config {@code throttle_idle_min}. */
    public static int minIdle() {
        // Clamps the configured percent into 1..20 steps, so a config of 0 % still gives 1 step (5
        // %) and 150 % gives 20 steps.
        return Math.max(MIN_IDLE, Math.min(MAX_IDLE,
                configSteps(CEConfig.THROTTLE_IDLE_MIN, MIN_IDLE, IDLE_STEP)));
    }

    /** Live upper clamp for the idle dial (steps), from config {@code throttle_idle_max}. Never below {@link #minIdle()}. */
    public static int maxIdle() {
        // Raising the result to minIdle() keeps the band from inverting: min 50 % and max 30 %
        // give 10..10 steps.
        return Math.max(minIdle(), Math.min(MAX_IDLE,
                configSteps(CEConfig.THROTTLE_IDLE_MAX, MAX_IDLE, IDLE_STEP)));
    }

    /** Live lower clamp for the wide dial (steps), from config {@code throttle_wide_min}. */
    public static int minWide() {
        // The upper bound here is MIN_WIDE, not MAX_WIDE, so the wide minimum never exceeds 20
        // steps: a config of 120 % (24 steps) becomes 20.
        return Math.max(1, Math.min(MIN_WIDE,
                configSteps(CEConfig.THROTTLE_WIDE_MIN, MIN_WIDE, WIDE_STEP)));
    }

    /** Live upper clamp for the wide dial (steps), from config {@code throttle_wide_max}. Never below {@link #minWide()}. */
    public static int maxWide() {
        // Capped at MAX_WIDE (30 steps, 150 %) and never below minWide(), so the band stays
        // non-empty.
        return Math.max(minWide(), Math.min(MAX_WIDE,
                configSteps(CEConfig.THROTTLE_WIDE_MAX, MAX_WIDE, WIDE_STEP)));
    }

    /** Convert a config percent to whole scroll steps of {@code pctPerStep} %. {@code spec.get()} throws
     * {@link IllegalStateException} when the spec is not loaded; then the {@code abs} step count is returned instead. */
    private static int configSteps(ModConfigSpec.IntValue spec, int abs, int pctPerStep) {
        try {
            // Percent values between steps round to the nearest step: 22 % is 4.4, giving 4 steps,
            // and 23 % is 4.6, giving 5 steps.
            return Math.round(spec.get() / (float) pctPerStep);
        } catch (IllegalStateException notLoaded) {
            // Falls back to the compile-time bound, so the dials still get a usable range before
            // the config is loaded.
            return abs;
        }
    }

    /** Behaviour types for the two dials. */
    private static final BehaviourType<ScrollValueBehaviour> IDLE_TYPE = new BehaviourType<>("throttle_idle");
    /**
     * Both dials are plain ScrollValueBehaviours, so they need distinct types; otherwise a lookup
     * by type could not tell them apart.
     */
    private static final BehaviourType<ScrollValueBehaviour> WIDE_TYPE = new BehaviourType<>("throttle_wide");

    /**
     * The wide dial's scroll value is serialized under this dedicated compound key instead of the inherited one the idle dial uses,
     * so the two dials never overwrite each other's saved value.
     */
    private static final String WIDE_KEY = "WideBore";

    /** Idle-bleed dial. */
    public ScrollValueBehaviour idle;
    /** Wide-bore dial. */
    public ScrollValueBehaviour wide;

    public ThrottleBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // Idle-bleed dial.
        idle = new ScrollValueBehaviour(CELang.translate("value.throttle_idle").component(), this,
                new ValueBox(ThrottleDials.IDLE_HEIGHT)) {
            @Override
            public BehaviourType<?> getType() {
                return IDLE_TYPE;
            }
        };
        // The band is read once, when the behaviours are built; later config changes are only
        // applied by the read-time clamps in idleFraction() and wideFraction().
        idle.between(minIdle(), maxIdle());
        // The default is pulled into the live band: a configured minimum of 30 % (6 steps) raises
        // the default from 4 to 6.
        idle.value = Math.max(minIdle(), Math.min(maxIdle(), DEFAULT_IDLE));
        // Displays steps as percent: 4 steps shows "20%".
        idle.withFormatter(v -> (v * IDLE_STEP) + "%");
        behaviours.add(idle);

        // Wide-bore dial, placed at a different height so the two boxes never collide.
        wide = new ScrollValueBehaviour(CELang.translate("value.throttle_wide").component(), this,
                new ValueBox(ThrottleDials.WIDE_HEIGHT)) {
            @Override
            public BehaviourType<?> getType() {
                return WIDE_TYPE;
            }

            /** A separate net id so this dial's sync is kept apart from the idle dial's. */
            @Override
            public int netId() {
                return 1;
            }

            /** A distinct clipboard key so copying a throttle can never paste the wide value over the idle dial. */
            @Override
            public String getClipboardKey() {
                return WIDE_KEY;
            }

            /** Stores this dial's compound under {@link #WIDE_KEY} so the two dials can never read each other's compound. */
            @Override
            public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
                CompoundTag own = new CompoundTag();
                // The parent writes into the fresh compound rather than into nbt, so its keys
                // cannot clash with the idle dial's keys at the top level.
                super.write(own, registries, clientPacket);
                nbt.put(WIDE_KEY, own);
            }

            /** Reads only this dial's own {@link #WIDE_KEY} compound; a missing key leaves the current value untouched. */
            @Override
            public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
                if (nbt.contains(WIDE_KEY))
                    super.read(nbt.getCompound(WIDE_KEY), registries, clientPacket);
            }
        };
        // Default opening is the full bore (20 steps = 100 %).
        wide.between(minWide(), maxWide());
        // This value is not clamped to the band here; wideFraction() clamps it when it is read, so
        // 20 steps maps to 1.0 of the bore.
        wide.value = MIN_WIDE;
        // 30 steps shows "150%".
        wide.withFormatter(v -> (v * WIDE_STEP) + "%");
        behaviours.add(wide);
    }

    /** The wide dial's live value as a fraction of the full bore. */
    public double wideFraction() {
        // Clamped to the live configured band so a saved/pasted value never exceeds the configured min/max on read.
        return Math.max(minWide(), Math.min(maxWide(), wide.getValue())) * WIDE_STEP / 100.0;
    }

    /** The idle dial's live value as a fraction of the full bore. */
    public double idleFraction() {
        // Clamped to the live configured band so a saved/pasted value never exceeds the configured min/max on read.
        return Math.max(minIdle(), Math.min(maxIdle(), idle.getValue())) * IDLE_STEP / 100.0;
    }

    /** The effective opening from both dials and the strongest neighbouring signal ({@link Throttle#opening}); 0 signal when the
     * level is not yet bound. */
    public double opening() {
        return Throttle.opening(idleFraction(), wideFraction(),
                level == null ? 0 : Signals.bestNeighbour(level, worldPosition));
    }

    /** A {@link ValueBoxTransform.Sided} placed at a per-dial height on the housing. */
    private static class ValueBox extends ValueBoxTransform.Sided {
        private final double height;

        ValueBox(double height) {
            this.height = height;
        }

        @Override
        protected Vec3 getSouthLocation() {
            // x = 8 centres the box across the 16-voxel face; the base class derives the other
            // faces from this south-face position.
            return VecHelper.voxelSpace(8, height, ThrottleDials.HOUSING);
        }

        @Override
        protected boolean isSideActive(BlockState state, Direction direction) {
            // Dials are offered only on faces without a manifold connection.
            return !state.getValue(ManifoldBlock.CONNECTIONS.get(direction));
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.throttle").forGoggles(tooltip);
        // The effective opening as a percentage.
        GoggleLines.add(CELang.translate("goggles.throttle.open", Math.round(opening() * 100)).style(ChatFormatting.AQUA), tooltip, 1);
        // The hint is added only while sneaking, one level deeper than the opening line.
        if (isPlayerSneaking) GoggleLines.add(CELang.translate("goggles.throttle.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
        // Returning true makes the goggle tooltip show.
        return true;
    }
}
