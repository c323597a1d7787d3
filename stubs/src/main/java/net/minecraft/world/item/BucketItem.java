// Stand-in for Minecraft's BucketItem: a bucket that holds one fluid and pours it where the player looks.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getFluid() { return content; }

    /** Pours the bucket into the block looked at if it can be replaced, else beside the face hit; a fluid that boils off vaporises. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // An empty bucket only passes in this stub, unlike Minecraft, where it picks up the fluid
        // source block it is aimed at.
        if (content == Fluids.EMPTY) return InteractionResultHolder.pass(stack);
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        BlockPos at = level.getBlockState(hit.getBlockPos()).canBeReplaced() ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
        if (!level.mayInteract(player, at)) return InteractionResultHolder.fail(stack);
        FluidTank held = new FluidTank(FluidType.BUCKET_VOLUME);
        held.fill(new FluidStack(content, FluidType.BUCKET_VOLUME), IFluidHandler.FluidAction.EXECUTE);
        if (!FluidUtil.tryPlaceFluid(player, level, hand, at, held, held.getFluid().copy())) return InteractionResultHolder.fail(stack);
        return InteractionResultHolder.sidedSuccess(player.isCreative() ? stack : new ItemStack(Items.BUCKET), level.isClientSide);
    }
}
