/*
 * A kinetic block entity shared by flywheel blocks. Only when its block is a DualMassFlywheelBlock
 * does it add a spring pack dial, with settings 0 to 8 and 4 as standard. The clamped setting
 * feeds massFactor() and resonanceFactor(), and each change marks the engine topology dirty at
 * this position. The goggle tooltip shows the setting plus a resonance rpm and a secondary inertia
 * taken from config. ValueBox and ownsHit put the dial on the faces off the shaft axis and decide
 * which face a click belongs to. crankPos caches the crankshaft found along the axis.
 */
package com.ixtano.content.flywheel;

import com.ixtano.config.CEConfig;
import com.ixtano.content.GoggleLines;
import com.ixtano.engine.sim.SpringPack;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;
import java.util.Locale;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CastFlywheelBlockEntity extends KineticBlockEntity {

    /**
     * Its own behaviour type, keyed by name, lets this dial be stored and found apart from any
     * other scroll value behaviour on the block entity.
     */
    private static final BehaviourType<ScrollValueBehaviour> SPRING_PACK_TYPE =
            new BehaviourType<>("spring_pack");

    /** Cached position of the crankshaft the dual-mass flywheel follows, found along its axis. */
    @Nullable
    public BlockPos crankPos;

    /** The spring pack dial on the dual-mass model. */
    @Nullable
    public ScrollValueBehaviour springPack;

    public CastFlywheelBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        // Other flywheel blocks get no dial, so springPack stays null, which springPackSetting()
        // treats as the standard setting 4.
        if (!(getBlockState().getBlock() instanceof DualMassFlywheelBlock)) {
            return;
        }
        springPack = new ScrollValueBehaviour(CELang.translate("value.spring_pack").component(),
                this, new ValueBox()) {
            @Override
            public BehaviourType<?> getType() {
                return SPRING_PACK_TYPE;
            }

            @Override
            public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
                // Writes the setting for both world saves and client packets, since clientPacket
                // is not checked.
                nbt.putInt("SpringPackSetting", value);
            }

            @Override
            public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
                // A tag without the key falls back to 4, and stored values are clamped so an
                // out-of-range number cannot reach the factors.
                this.value = nbt.contains("SpringPackSetting")
                        ? SpringPack.clamp(nbt.getInt("SpringPackSetting"))
                        : 4;
            }
        };

        // The range 0 to 8 puts the default 4 in the middle, giving four soft and four stiff
        // steps.
        springPack.between(0, 8);
        springPack.value = 4;
        springPack.withFormatter(CastFlywheelBlockEntity::settingName);
        // Each dial change marks the engine topology dirty at this block's position.
        springPack.withCallback(setting -> EngineTopology.markDirty(level, worldPosition));
        behaviours.add(springPack);
    }

    /** The pack's dial setting, or the standard setting when there is no dial. */
    public int springPackSetting() {
        return springPack == null ? 4 : SpringPack.clamp(springPack.getValue());
    }

    /** The secondary mass factor for the current setting. */
    public double massFactor() {
        return SpringPack.massFactor(springPackSetting());
    }

    /** The resonance factor for the current setting. */
    public double resonanceFactor() {
        return SpringPack.resonanceFactor(springPackSetting());
    }

    private static String settingName(int setting) {
        // Steps count from the standard setting: 1 gives -3 and reads as soft 3, 6 gives 2 and
        // reads as stiff 2, and 4 gives 0 and reads as standard.
        int steps = SpringPack.clamp(setting) - 4;
        if (steps == 0)
            return CELang.translate("value.spring_pack.standard").string();
        return CELang.translate(steps < 0 ? "value.spring_pack.soft" : "value.spring_pack.stiff",
                Math.abs(steps)).string();
    }

    @Override
    protected AABB createRenderBoundingBox() {
        if (getBlockState().getBlock() instanceof DualMassFlywheelBlock) {
            // The dual-mass render box grows by one block on every side, a 3x3x3 box around the
            // block.
            return new AABB(worldPosition).inflate(1);
        }
        return super.createRenderBoundingBox();
    }

    private static class ValueBox extends ValueBoxTransform.Sided {

        /**
         * Voxel units of a sixteenth, so the south location sits at (0.5, 0.5, 2.0625), past the
         * block's own depth.
         */
        private static final float REACH = 33;

        @Override
        protected Vec3 getSouthLocation() {
            return VecHelper.voxelSpace(8, 8, REACH);
        }

        @Override
        protected boolean isSideActive(BlockState state, Direction direction) {
            // Dials sit only on the four faces whose axis differs from the shaft axis.
            return direction.getAxis() != state.getValue(BlockStateProperties.AXIS);
        }

        @Override
        public boolean testHit(LevelAccessor level, BlockPos pos, BlockState state, Vec3 localHit) {
            Direction facing = getSide();
            if (!isSideActive(state, facing))
                return false;
            // Besides the side being active, the hit must fall in this face's share of the block,
            // or a click near an edge could open two dials.
            return ownsHit(facing, state.getValue(BlockStateProperties.AXIS), localHit);
        }
    }

    /**
     * Whether a hit at {@code localHit} belongs to the dial on {@code facing}: the
     * face's offset from the centre, ignoring the shaft axis, must be the largest.
     */
    public static boolean ownsHit(Direction facing, Direction.Axis axis, Vec3 localHit) {
        if (facing.getAxis() == axis)
            return false;
        // Holds each axis's offset of the hit from the block centre, with the shaft axis zeroed so
        // the hit's position along the shaft is ignored.
        double[] props = new double[3];
        for (Direction.Axis a : Direction.Axis.values())
            props[a.ordinal()] = a == axis ? 0 : a.choose(localHit.x, localHit.y, localHit.z) - 0.5;
        // Signed offset toward the face: facing east with a hit at x 0.9 gives 0.4, and facing
        // west with the same hit gives -0.4.
        double distance = props[facing.getAxis().ordinal()] * facing.getAxisDirection().getStep();
        // With the Y axis, a hit at (0.6, 0.5, 0.95) gives props (0.1, 0, 0.45), so 0.45 beats
        // east's 0.1 and the hit goes to south; the 1e-9 margin lets equal offsets at a corner
        // pass.
        for (double prop : props)
            if (Math.abs(prop) > distance + 1e-9)
                return false;
        // Only hits on the face's own side of the centre count.
        return distance > 0;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // The size is compared at the end, so the tooltip reports true only if this class or the
        // kinetic base added lines.
        int before = tooltip.size();
        if (springPack != null) {
            CELang.translate("goggles.spring_pack").forGoggles(tooltip);
            GoggleLines.add(CELang.translate("goggles.spring_pack.setting", settingName(springPackSetting()))
                    .style(ChatFormatting.GRAY), tooltip, 1);
            // Resonance rpm times the setting's factor, and configured secondary inertia times the
            // mass factor, printed with Locale.ROOT so the decimal mark is always a dot.
            double rpm = DualMassPose.resonance() * resonanceFactor();
            double ti = CEConfig.DUAL_MASS_SECONDARY_INERTIA.get() * massFactor();
            GoggleLines.add(CELang.translate("goggles.spring_pack.figures",
                            Math.round(rpm), String.format(Locale.ROOT, "%.2f", ti))
                    .style(ChatFormatting.DARK_GRAY), tooltip, 1);
        }
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return tooltip.size() > before;
    }
}
