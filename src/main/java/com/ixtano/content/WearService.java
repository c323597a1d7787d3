package com.ixtano.content;

import com.ixtano.content.battery.BatteryBlockEntity;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.cylinder.CylinderBlockEntity;
import com.ixtano.content.head.CylinderHeadBlockEntity;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.content.turbo.TurbochargerBlockEntity;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.sim.Wear;
import com.ixtano.registry.CEComponents;
import com.ixtano.registry.CEItems;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The one place the wear model is applied to added and removed parts.
 *
 * Wear lives on the {@code WEAR} component as a fraction 0..1; a part with no
 * wear carries no component at all.
 */
public final class WearService {
    /** Uses a kit holds. */
    public static final int KIT_USES = 24;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private WearService() {}

    // ---- wear component --------------------------------------------------

    /** The wear carried on a stack, 0 when it carries none. */
    public static double wearOf(ItemStack stack) {
        // A stack with no component reads as 0. A stored value is clamped, so callers always get a
        // fraction in 0..1.
        Double wear = stack.get(CEComponents.WEAR.get());
        return wear == null ? 0 : Wear.clamp(wear);
    }

    /** True while the part carries no wear and has not failed. */
    public static boolean isNew(ItemStack stack) {
        // Both checks are needed, because a failed part can still carry zero wear. A missing
        // FAILED component counts as not failed.
        return wearOf(stack) <= 0 && !Boolean.TRUE.equals(stack.get(CEComponents.FAILED.get()));
    }

    /** Stamp wear onto a stack, leaving a brand-new part with no component at all. */
    public static ItemStack withWear(ItemStack stack, double wear) {
        // Wear is clamped first, so a negative input clears the component instead of being stored.
        double w = Wear.clamp(wear);
        // Removing the component at zero keeps an unworn part's components the same as a fresh
        // stack's, so the two can still stack together.
        if (w > 0) {
            stack.set(CEComponents.WEAR.get(), w);
        } else {
            stack.remove(CEComponents.WEAR.get());
        }
        // The stack passed in is changed in place and returned, not copied.
        return stack;
    }

    // ---- head gaskets ----------------------------------------------------

    /** The gasket tier a stack is, or null when it is not a gasket. */
    public static Wear.Gasket gasketOf(ItemStack stack) {
        // The first matching tier wins. A stack that is none of the four gaskets gives null.
        if (CEItems.STOCK_GASKET.isIn(stack)) return Wear.Gasket.STOCK;
        if (CEItems.CARDBOARD_GASKET.isIn(stack)) return Wear.Gasket.CARDBOARD;
        if (CEItems.RUBBER_GASKET.isIn(stack)) return Wear.Gasket.RUBBER;
        if (CEItems.COPPER_GASKET.isIn(stack)) return Wear.Gasket.COPPER;
        return null;
    }

    /** The item a gasket tier comes from. */
    public static ItemStack itemFor(Wear.Gasket tier) {
        // This has no default branch, so a new tier must be added here. A null tier throws rather
        // than giving an empty stack.
        return switch (tier) {
            case CARDBOARD -> CEItems.CARDBOARD_GASKET.asStack();
            case RUBBER -> CEItems.RUBBER_GASKET.asStack();
            case COPPER -> CEItems.COPPER_GASKET.asStack();
            case STOCK -> CEItems.STOCK_GASKET.asStack();
        };
    }

    /**
     * When a plug is fitted or removed, push the carried wear onto the head or
     * rotor housing. A fitted plug starts at the wear it was carried with; a
     * removed one clears it.
     */
    public static void plugChanged(Level level, BlockPos pos, boolean had, boolean has, double carried) {
        // This runs only on the server, and only when the plug actually appeared or disappeared.
        if (level.isClientSide || had == has) return;
        if (LoadedBlocks.blockEntity(level, pos) instanceof CylinderHeadBlockEntity head) {
            // A fitted plug takes the carried wear. A removed plug resets the block's plug wear to
            // 0.
            head.fitPlug(has ? carried : 0);
        } else if (LoadedBlocks.blockEntity(level, pos) instanceof RotorHousingBlockEntity housing) {
            housing.fitPlug(has ? carried : 0);
        }
    }

    /** Carries the block's plug wear onto a removed plug. */
    public static ItemStack dressPlug(Level level, BlockPos pos, boolean plug, ItemStack part) {
        // Parts other than the plug come back unchanged.
        if (!plug) return part;
        if (LoadedBlocks.blockEntity(level, pos) instanceof CylinderHeadBlockEntity head) {
            return withWear(part, head.plugWear());
        }
        if (LoadedBlocks.blockEntity(level, pos) instanceof RotorHousingBlockEntity housing) {
            return withWear(part, housing.plugWear());
        }
        return part;
    }

    // ---- connecting rods ---------------------------------------------------

    /** The rod kind a stack is, or null when it is not a rod. */
    public static Wear.Rod rodOf(ItemStack stack) {
        if (CEItems.CONNECTING_ROD.isIn(stack)) return Wear.Rod.STANDARD;
        if (CEItems.LIGHT_CONNECTING_ROD.isIn(stack)) return Wear.Rod.LIGHT;
        if (CEItems.HEAVY_CONNECTING_ROD.isIn(stack)) return Wear.Rod.HEAVY;
        return null;
    }

    /** The item a rod kind comes from. */
    public static ItemStack itemFor(Wear.Rod kind) {
        return switch (kind) {
            case STANDARD -> CEItems.CONNECTING_ROD.asStack();
            case LIGHT -> CEItems.LIGHT_CONNECTING_ROD.asStack();
            case HEAVY -> CEItems.HEAVY_CONNECTING_ROD.asStack();
        };
    }

    // ---- right click on a cylinder head -------------------------------------

    /** Fit a gasket, take one off with Shift and a kit, or service the head with a kit. */
    public static ItemInteractionResult onHead(ItemStack stack, Level level, BlockPos pos, Player player, InteractionHand hand) {
        // A creative kit fixes everything unless Shift is held.
        if (CreativeService.isKit(stack) && !player.isShiftKeyDown()) return CreativeService.onBlock(level, pos, player, hand);
        Wear.Gasket tier = gasketOf(stack);
        // A creative kit counts as a kit here. With Shift held it gets past the early return and
        // can take a gasket off.
        boolean kit = CEItems.SERVICE_KIT.isIn(stack) || CreativeService.isKit(stack);
        if (tier == null && !kit) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // On the client nothing is checked, and any gasket or kit reports success.
        if (!level.isClientSide && LoadedBlocks.blockEntity(level, pos) instanceof CylinderHeadBlockEntity head) {
            // A broken head cannot be serviced.
            if (head.showsBroken()) {
                player.displayClientMessage(Component.translatable("create_engines.message.wear.head_broken"), true);
                return ItemInteractionResult.sidedSuccess(false);
            }

            if (tier != null) {
                double carried = wearOf(stack);
                // Refitting does nothing and costs nothing when the same tier is in place, not
                // blown, and no more worn than the carried one. For example, a fitted gasket at
                // 0.2 beats a carried one at 0.3, but one at 0.4 is swapped out.
                if (tier == head.gasket() && !head.showsBlown() && head.gasketWear() <= carried) {
                    return ItemInteractionResult.sidedSuccess(false);
                }
                // fit returns the gasket it replaced, which may be empty when none was fitted.
                ItemStack old = head.fit(tier, carried);
                // Creative players neither get the old gasket back nor use up the new one.
                if (!old.isEmpty() && !player.isCreative()) player.getInventory().placeItemBackInInventory(old);
                if (!player.isCreative()) stack.shrink(1);
                // The tier name is passed in title case, so "CARDBOARD" becomes "Cardboard".
                done(level, pos, player, "message.wear.gasket_fitted", tier.name().charAt(0) + tier.name().substring(1).toLowerCase(Locale.ROOT));
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }

            // With a kit, Shift takes the gasket off whatever state it is in.
            if (player.isShiftKeyDown()) {
                ItemStack out = head.removeGasket();
                if (out.isEmpty()) {
                    player.displayClientMessage(Component.translatable("create_engines.message.wear.no_gasket_to_take"), true);
                } else {
                    if (!player.isCreative()) player.getInventory().placeItemBackInInventory(out);
                    done(level, pos, player, "message.wear.gasket_removed");
                }
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }

            // Without Shift, a kit services the head, or falls back to a worn part in the other
            // hand.
            service(stack, level, pos, player, hand, head.service());
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    // ---- right click on a cylinder block --------------------------------------

    /** Service a cylinder block with a kit, or pull a seized piston out of it. */
    public static ItemInteractionResult onCylinder(ItemStack stack, Level level, BlockPos pos, Player player, InteractionHand hand) {
        // Unlike the head, a creative kit here always goes to CreativeService, whether or not
        // Shift is held.
        if (CreativeService.isKit(stack)) return CreativeService.onBlock(level, pos, player, hand);
        boolean part = CylinderBlock.isPiston(stack) || CEItems.PISTON_RING.isIn(stack) || rodOf(stack) != null;
        if (!CEItems.SERVICE_KIT.isIn(stack) && !part) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        if (!level.isClientSide && LoadedBlocks.blockEntity(level, pos) instanceof CylinderBlockEntity body) {
            // Parts go to the default interaction unless a thrown wreck is in the way.
            if (part) {
                // On an intact cylinder a part falls through to the default interaction. Only a
                // thrown wreck blocks it.
                if (!body.showsThrown()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
                player.displayClientMessage(Component.translatable("create_engines.message.wear.clear_the_wreck"), true);
                return ItemInteractionResult.sidedSuccess(false);
            }
            // A seized piston comes out with the kit.
            if (body.showsSeized() && body.getBlockState().getValue(CylinderBlock.HAS_PISTON)) {
                pullSeizedPiston(stack, level, pos, player, hand, body);
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            service(stack, level, pos, player, hand, body.service());
        } else if (part) {
            // On the client, parts always fall through, matching the server whenever no wreck is
            // showing.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    private static void pullSeizedPiston(ItemStack kit, Level level, BlockPos pos, Player player, InteractionHand hand, CylinderBlockEntity body) {
        // The piston stack and its wear are read before the state change, because partsChanged
        // resets the piston's wear.
        BlockState before = body.getBlockState();
        ItemStack piston = WearService.withWear(CylinderBlock.pistonStack(before), body.pistonWear());
        // The ring count comes from the old state, since the new state no longer has a piston to
        // hold the rings.
        int rings = before.getValue(CylinderBlock.RINGS);
        BlockState after = CylinderBlock.withoutPiston(before);
        level.setBlockAndUpdate(pos, after);
        // The carried wear is 0, and with no piston afterwards this only resets the piston and
        // clears the seize.
        partsChanged(level, pos, before, after);
        // Creative players pay no kit durability and get no piston or rings back.
        if (!player.isCreative()) {
            kit.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            player.getInventory().placeItemBackInInventory(piston);
            // All rings come back as one stack of that count.
            if (rings > 0) player.getInventory().placeItemBackInInventory(new ItemStack(CEItems.PISTON_RING.get(), rings));
        }
        done(level, pos, player, "message.wear.seized_piston_out");
    }

    // ---- right click on a battery -----------------------------------------------

    /** Services a battery with a kit. */
    public static ItemInteractionResult onBattery(ItemStack stack, Level level, BlockPos pos, Player player, InteractionHand hand) {
        if (CreativeService.isKit(stack)) return CreativeService.onBlock(level, pos, player, hand);
        if (!CEItems.SERVICE_KIT.isIn(stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide && LoadedBlocks.blockEntity(level, pos) instanceof BatteryBlockEntity battery) {
            service(stack, level, pos, player, hand, battery.service());
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    // ---- right click on a turbocharger ------------------------------------------

    /** Services a turbocharger with a kit. */
    public static ItemInteractionResult onTurbo(ItemStack stack, Level level, BlockPos pos, Player player, InteractionHand hand) {
        if (CreativeService.isKit(stack)) return CreativeService.onBlock(level, pos, player, hand);
        if (!CEItems.SERVICE_KIT.isIn(stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide && LoadedBlocks.blockEntity(level, pos) instanceof TurbochargerBlockEntity turbo) {
            service(stack, level, pos, player, hand, turbo.service());
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    // ---- right click on a rotor housing ----------------------------------------

    public static ItemInteractionResult onRotor(ItemStack stack, Level level, BlockPos pos, Player player, InteractionHand hand) {
        if (CreativeService.isKit(stack)) return CreativeService.onBlock(level, pos, player, hand);
        boolean seals = CEItems.APEX_SEALS.isIn(stack);
        boolean kit = CEItems.SERVICE_KIT.isIn(stack);
        if (!seals && !kit) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        if (!level.isClientSide && LoadedBlocks.blockEntity(level, pos) instanceof RotorHousingBlockEntity housing) {
            if (seals) {
                // When the seals cannot be fitted, nothing is consumed and no message is sent.
                if (!housing.fitSeals()) return ItemInteractionResult.sidedSuccess(false);
                if (!player.isCreative()) stack.shrink(1);
                done(level, pos, player, "message.wear.seals_fitted");
            } else {
                service(stack, level, pos, player, hand, housing.service());
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** A kit in one hand services one worn part held in the other. */
    public static boolean repairOtherHand(ItemStack kit, Player player, InteractionHand hand) {
        // The kit is in hand, so the part to repair is looked for in the other hand.
        InteractionHand other =
                hand == InteractionHand.MAIN_HAND
                        ? InteractionHand.OFF_HAND
                        : InteractionHand.MAIN_HAND;
        ItemStack held = player.getItemInHand(other);
        if (held.isEmpty() || !(held.getItem() instanceof WornPartItem)) return false;
        // Parts whose wear is not repairable are left alone, and the kit is not used.
        if (!Wear.repairable(wearOf(held))) return false;
        // Only one item is split off, so the rest of the held stack keeps its old wear.
        ItemStack one = held.copyWithCount(1);
        withWear(one, Wear.repaired(wearOf(one)));
        held.shrink(1);
        // If the held stack had a single item, the repaired part takes its hand slot. Otherwise it
        // goes to the inventory.
        if (held.isEmpty()) player.setItemInHand(other, one);
        else player.getInventory().placeItemBackInInventory(one);
        if (!player.isCreative()) kit.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        player.displayClientMessage(Component.translatable("create_engines.message.wear.serviced"), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.4f, 1.6f);
        return true;
    }

    // ---- shared tail ---------------------------------------------------------------

    /**
     * Finish a kit use: the block if servicing it changed anything, otherwise a
     * worn part held in the other hand.
     */
    private static void service(ItemStack stack, Level level, BlockPos pos, Player player, InteractionHand hand, boolean changed) {
        // Servicing the block comes first. A held part is only tried when the block had nothing to
        // fix.
        if (!changed && repairOtherHand(stack, player, hand)) return;
        if (!changed) {
            player.displayClientMessage(Component.translatable("create_engines.message.wear.nothing_to_service"), true);
            return;
        }
        // Kit durability is spent here only when the block changed. A repair of a held part spends
        // its own.
        if (!player.isCreative()) stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        done(level, pos, player, "message.wear.serviced");
    }

    private static void done(Level level, BlockPos pos, Player player, String key, Object... args) {
        // Keys are given without the "create_engines." prefix, which is added here.
        player.displayClientMessage(Component.translatable("create_engines." + key, args), true);
        level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.4f, 1.6f);
    }

    /**
     * Push a block-state part change through to the cylinder it belongs to, and give
     * a new piston or rod the wear it was carried with.
     */
    public static void partsChanged(Level level, BlockPos pos, BlockState before, BlockState after) {
        // A carried wear of 0 means the new part starts fresh.
        partsChanged(level, pos, before, after, 0);
    }

    public static void partsChanged(Level level, BlockPos pos, BlockState before, BlockState after, double carried) {
        if (level.isClientSide) return;
        if (!(LoadedBlocks.blockEntity(level, pos) instanceof CylinderBlockEntity body)) return;
        // Only a slot that actually changed is reset, so swapping a rod leaves piston wear alone.
        boolean piston = before.getValue(CylinderBlock.HAS_PISTON) != after.getValue(CylinderBlock.HAS_PISTON);
        boolean rod = before.getValue(CylinderBlock.HAS_ROD) != after.getValue(CylinderBlock.HAS_ROD);
        if (piston) {
            // Any piston change, in or out, clears both its wear and its seized state.
            body.resetPiston();
            body.unseize();
            if (after.getValue(CylinderBlock.HAS_PISTON)) {
                // A hidden wreck is dropped before the new part is fitted, so fitting a piston or
                // a rod can each do this.
                body.dropHiddenWreck();
                body.fitPiston(carried);
            }
        }
        if (rod) {
            body.resetRod();
            if (after.getValue(CylinderBlock.HAS_ROD)) {
                body.dropHiddenWreck();
                body.fitRod(carried);
            }
        }
    }

    /**
     * Wear a part taken off a cylinder block carries back out. A rod comes out as
     * the item of its kind.
     */
    public static ItemStack dress(Level level, BlockPos pos, PartInstallation.Slot slot, ItemStack part) {
        if (!(LoadedBlocks.blockEntity(level, pos) instanceof CylinderBlockEntity body)) return part;
        // Slots are told apart by the block-state property they map to.
        if (slot.property() == CylinderBlock.HAS_PISTON) {
            return withWear(part, body.pistonWear());
        }
        if (slot.property() == CylinderBlock.HAS_ROD) {
            // The part passed in is ignored. The rod is rebuilt from the block's kind, so a light
            // or heavy rod comes out as its own item.
            return withWear(itemFor(body.rodKind()), body.rodWear());
        }
        // Other slots, and blocks that are not cylinders, give the part back unchanged.
        return part;
    }
}
