// Stand-in for NeoForge's FluidUtil: item fluid handlers, and pouring fluid into the world.
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

import org.jetbrains.annotations.Nullable;

public final class FluidUtil {
    private FluidUtil() {
    }

    /** The stack's own fluid handler; fills and drains change that stack. */
    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack stack) {
        return Optional.ofNullable(Capabilities.FluidHandler.ITEM.getCapability(stack, null));
    }

    /** What a single item of the stack holds, read from a copy; a filled bucket holds one bucket of its fluid. */
    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.isEmpty()) return Optional.empty();
        if (container.getItem() instanceof BucketItem bucket) {
            FluidStack held = new FluidStack(bucket.content, FluidType.BUCKET_VOLUME);
            return held.isEmpty() ? Optional.empty() : Optional.of(held);
        }
        return getFluidHandler(container.copyWithCount(1))
                .map(handler -> handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE))
                .filter(stack -> !stack.isEmpty());
    }

    /**
     * Drains one bucket of the resource from the handler into the world at pos: a source block where
     * the block there is air or replaceable, or a puff of vapour where the fluid's type boils it off.
     */
    public static boolean tryPlaceFluid(@Nullable Player player, Level level, InteractionHand hand, BlockPos pos,
            IFluidHandler fluidSource, FluidStack resource) {
        if (level == null || pos == null || resource.isEmpty()) return false;
        Fluid fluid = resource.getFluid();
        FluidStack bucket = resource.copyWithAmount(FluidType.BUCKET_VOLUME);
        FluidStack available = fluidSource.drain(bucket, IFluidHandler.FluidAction.SIMULATE);
        if (available.getAmount() < FluidType.BUCKET_VOLUME) return false;
        FluidType type = FluidType.of(fluid);
        if (type.isVaporizedOnPlacement(level, pos, available)) {
            FluidStack drained = fluidSource.drain(bucket, IFluidHandler.FluidAction.EXECUTE);
            type.onVaporize(player, level, pos, drained);
            return true;
        }
        BlockState there = level.getBlockState(pos);
        // Only air or replaceable blocks are accepted here, and the old block is overwritten
        // without drops. NeoForge's version also fills blocks that can hold the fluid, such as
        // waterloggable ones, and first breaks a replaceable block so that it drops its items.
        if (!there.isAir() && !there.canBeReplaced()) return false;
        BlockState placed = fluid.defaultFluidState().createLegacyBlock();
        if (placed.isAir()) return false;
        fluidSource.drain(bucket, IFluidHandler.FluidAction.EXECUTE);
        level.setBlock(pos, placed, 11);
        SoundEvent sound = type.getSound(SoundActions.BUCKET_EMPTY);
        if (sound != null) level.playSound(player, pos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
        return true;
    }
}
