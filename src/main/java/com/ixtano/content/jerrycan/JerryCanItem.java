/*
 * Implements a single-stack fluid can whose fluid lives in the CAN_FLUID data component. handler
 * wraps a stack for fluid transfers, and contents reads a capped view that drives the fill bar,
 * bar colour and tooltip. A sneaking use pours one bucket into the space in front of the clicked
 * face, drained through that same handler.
 */
package com.ixtano.content.jerrycan;

import com.ixtano.content.refinery.RefiningColumns;
import com.ixtano.engine.sim.WindowTint;
import com.ixtano.registry.CEComponents;
import com.ixtano.registry.CELang;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.fluids.capability.templates.FluidHandlerItemStack;

/**
 * A non-stacking can holding up to {@link #CAPACITY} mB of one fluid, stored in a data component and
 * exposed through a {@link FluidHandlerItemStack}. Crouch-using it on a block pours one bucket of its
 * contents into the world in front of that face.
 */
public class JerryCanItem extends Item {

    /** Capacity in mB (four buckets). */
    public static final int CAPACITY = 4000;

    /**
     * Full bar width in pixels, the same width vanilla's durability bar uses.
     */
    private static final int BAR = 13;
    /**
     * One bucket in mB: the amount poured per use, and the minimum that both the pour and the pour
     * hint require.
     */
    private static final int BUCKET = 1000;

    public JerryCanItem(final Properties properties) {
        // stacksTo(1) is forced over whatever properties the caller passed, since each stack
        // carries its own fluid.
        super(properties.stacksTo(1));
    }

    /** The handler, rooted at this stack. */
    public static FluidHandlerItemStack handler(final ItemStack stack) {
        // A new handler on every call, reading and writing the CAN_FLUID component of the given
        // stack with a 4000 mB limit.
        return new FluidHandlerItemStack(CEComponents.CAN_FLUID, stack, CAPACITY);
    }

    public static FluidStack contents(final ItemStack stack) {
        final SimpleFluidContent content = stack.get(CEComponents.CAN_FLUID);
        // A missing component and an empty one both read as FluidStack.EMPTY.
        if (content == null || content.isEmpty()) return FluidStack.EMPTY;
        final FluidStack held = content.copy();
        // Clamp to capacity so the bar never overshoots.
        if (held.getAmount() > CAPACITY) held.setAmount(CAPACITY);
        return held;
    }

    // ---- fill bar ----

    @Override
    public boolean isBarVisible(final ItemStack stack) {
        return !contents(stack).isEmpty();
    }

    @Override
    public int getBarWidth(final ItemStack stack) {
        // Scales the held amount to 0..13 and rounds: 2500 mB gives 13 * 2500 / 4000 = 8.125,
        // drawn as 8 pixels; the clamp keeps the width in range.
        return Math.clamp(Math.round(BAR * (float) contents(stack).getAmount() / CAPACITY), 0, BAR);
    }

    @Override
    public int getBarColor(final ItemStack stack) {
        final FluidStack held = contents(stack);
        // The fill colour follows the tint of the held fluid; masking with 0xffffff keeps only the
        // RGB bits.
        return held.isEmpty() ? WindowTint.AMBER.colour() & 0xffffff : RefiningColumns.tintOf(held.getFluid()).colour() & 0xffffff;
    }

    // ---- crouch-right-click: pour a bucket into the world ----

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        final FluidStack held = contents(stack);
        // Only a sneaking player holding at least a full bucket pours; anything else passes, so
        // other handling can run.
        if (!player.isShiftKeyDown() || held.getAmount() < BUCKET || held.isEmpty()) return InteractionResultHolder.pass(stack);
        // The ray ignores fluids, so it lands on the first block it reaches rather than on a fluid
        // surface.
        final BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        // The fluid goes into the space next to the clicked face; for example, clicking the top of
        // a block at y 64 targets y 65.
        final BlockPos at = hit.getBlockPos().relative(hit.getDirection());
        if (!level.mayInteract(player, at)) return InteractionResultHolder.fail(stack);
        // Pour one bucket of what the can holds through the stack's own fluid handler.
        final FluidStack bucket = held.copyWithAmount(BUCKET);
        final Optional<IFluidHandlerItem> handler = FluidUtil.getFluidHandler(stack);
        if (handler.isEmpty()) return InteractionResultHolder.fail(stack);
        // The handler is the stack's own, so a successful placement drains the bucket from the
        // can's component.
        if (!FluidUtil.tryPlaceFluid(player, level, hand, at, (IFluidHandler) handler.get(), bucket)) return InteractionResultHolder.fail(stack);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext context, final List<Component> tooltip, final TooltipFlag flag) {
        final FluidStack held = contents(stack);
        if (held.isEmpty()) {
            tooltip.add(CELang.translate("tooltip.jerry_can.empty", CAPACITY).style(ChatFormatting.GRAY).component());
        } else {
            tooltip.add(CELang.translate("tooltip.jerry_can.holds", held.getAmount(), CAPACITY, held.getHoverName().getString()).style(ChatFormatting.GOLD).component());
            // The pour hint appears at the same 1000 mB threshold that use checks.
            if (held.getAmount() >= BUCKET) tooltip.add(CELang.translate("tooltip.jerry_can.pour").style(ChatFormatting.DARK_GRAY).component());
        }
    }
}
