package com.ixtano.content.airflow;

import com.ixtano.content.GoggleLines;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A manifold that shows the engine's flow reading in the goggles: the gain,
 * any loss, and which side is the limit.
 */
public class HiFlowManifoldBlockEntity extends ManifoldBlockEntity implements IHaveGoggleInformation, EngineMember {
    /**
     * Values for Reading.side. Any other value shows as balanced in the goggles.
     */
    public static final int BALANCED = 0, THIS_SIDE = 1, OTHER_SIDE = 2;

    /** Step the heat value is rounded to. */
    static final int HEAT_STEP = 5;

    /**
     * @param gain the flow gain
     * @param loss the flow loss; only shown when positive
     * @param side which side limits the flow: {@link #BALANCED},
     *             {@link #THIS_SIDE} or {@link #OTHER_SIDE}
     * @param heat the heat value, rounded to {@link #HEAT_STEP} when not negative
     */
    public record Reading(int gain, int loss, int side, int heat) {

        public Reading {
            if (heat >= 0) {
                // Round so small fluctuations don't produce a new reading.
                heat = Math.round(1f * heat / HEAT_STEP) * HEAT_STEP;
            }
        }

        void write(CompoundTag tag) {
            // The order gain, loss, side, heat must match read().
            tag.putIntArray("HiFlow", new int[]{gain, loss, side, heat});
        }

        @Nullable
        static Reading read(CompoundTag tag) {
            int[] values = tag.getIntArray("HiFlow");
            // Any other length, including an absent key, gives no reading.
            return values.length == 4 ? new Reading(values[0], values[1], values[2], values[3]) : null;
        }
    }

    @Nullable
    private Reading reading;

    public HiFlowManifoldBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Nullable
    public Reading reading() {
        return reading;
    }

    public void reading(Reading next) {
        // Record equality compares all four fields, so an identical reading sends no update. next
        // must not be null. Use detachFromEngine() to clear.
        if (next.equals(reading)) {
            return;
        }
        reading = next;
        sync();
    }

    @Override
    public void detachFromEngine() {
        if (reading == null) {
            return;
        }
        reading = null;
        sync();
    }

    private void sync() {
        if (level != null && !level.isClientSide) {
            // The old and new states are the same. The call only pushes fresh block entity data to
            // clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Without a reading no HiFlow key is written, so clients read null and show "no engine".
        if (reading != null) {
            reading.write(tag);
        }
        return tag;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Only clients take the reading from a tag; the server gets it from the
        // engine and never restores it from disk.
        if (level != null && level.isClientSide) {
            reading = Reading.read(tag);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // Whether this is the exhaust side decides which side THIS_SIDE and OTHER_SIDE name below.
        boolean exhaust = getBlockState().getBlock() instanceof ExhaustManifoldBlock;
        CELang.translate(exhaust ? "goggles.hi_flow.exhaust" : "goggles.hi_flow.intake").forGoggles(tooltip);
        if (reading == null) {
            GoggleLines.add(CELang.translate("goggles.hi_flow.no_engine").style(ChatFormatting.GRAY), tooltip, 1);
        } else {
            GoggleLines.add(CELang.translate("goggles.hi_flow.gain", reading.gain).style(ChatFormatting.AQUA), tooltip, 1);
            if (reading.loss > 0) {
                GoggleLines.add(CELang.translate("goggles.hi_flow.loss", reading.loss).style(ChatFormatting.GRAY), tooltip, 1);
            }
            String key = switch (reading.side) {
                // THIS_SIDE names this manifold's own kind and OTHER_SIDE the opposite one.
                case THIS_SIDE -> exhaust ? "goggles.hi_flow.limit.exhaust" : "goggles.hi_flow.limit.intake";
                case OTHER_SIDE -> exhaust ? "goggles.hi_flow.limit.intake" : "goggles.hi_flow.limit.exhaust";
                default -> "goggles.hi_flow.limit.balanced";
            };
            GoggleLines.add(CELang.translate(key).style(reading.side == BALANCED ? ChatFormatting.GREEN : ChatFormatting.GOLD), tooltip, 1);
        }
        if (isPlayerSneaking) {
            GoggleLines.add(CELang.translate("goggles.hi_flow.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
        }
        return true;
    }
}
