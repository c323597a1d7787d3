/*
 * Turns a recording into placed blocks and spends the player's stock to pay for it. The recording
 * is decoded and checked, then turned and resolved into block states at world positions. The
 * checks then run in a fixed order: loaded area, blocked space, permission, then cost, and the
 * first one that fails ends the build with that status. Items are taken only after every check
 * passes, then all blocks are placed, then dials are set, and report turns the Result into
 * messages for the player.
 */
package com.ixtano.content.blueprint;

import com.ixtano.content.BuildPermission;
import com.ixtano.content.WearService;
import com.ixtano.engine.blueprint.Blueprint;
import com.ixtano.engine.blueprint.BlueprintCodec;
import com.ixtano.engine.blueprint.BlueprintException;
import com.ixtano.engine.blueprint.BlueprintRules;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Builds a recorded build into the world, spending the player's stock of it.
 *
 * <p>Every check — decoding, loaded area, free space, permission and cost — is
 * made before anything is taken or placed.
 */
public final class BlueprintBuilder {

    /**
     * The first check in build that fails decides the status, so a build that is both blocked and
     * protected reports BLOCKED.
     */
    public enum Status {
        /** Built. */
        BUILT,
        /** The recording does not decode, or import rules refuse it. */
        REFUSED,
        /** Part of it is not loaded / is outside the build height / is outside the border. */
        UNLOADED,
        /** Something solid or an entity is in the way. */
        BLOCKED,
        /** You may not build there. */
        PROTECTED,
        /** A block in it has no item form. */
        UNBUILDABLE,
        /** Not enough components in your own inventory. */
        MISSING
    }

    /** Most positions or items listed in a result. */
    public static final int MAX_LINES = 5;

    /**
     * placed is non-zero only for BUILT. lines holds "x, y, z" positions, "count x item"
     * shortfalls, or for UNBUILDABLE exactly one block id, which report reads with get(0).
     */
    public record Result(Status status, int placed, List<String> lines) {
        static Result of(Status s) { return new Result(s, 0, List.of()); }
    }

    private BlueprintBuilder() {}

    /** The overload below without a turn. */
    public static Result build(Player player, Level level,
                               BlockPos origin, RecordedBlueprint recorded) {
        return build(player, level, origin, recorded, Rotation.NONE);
    }

    /** Build a recorded build at {@code origin}, turned by {@code rotation}. */
    public static Result build(Player player, Level level,
                               BlockPos origin, RecordedBlueprint recorded,
                               Rotation rotation) {
        Blueprint blueprint;
        try {
            blueprint = BlueprintCodec.decode(recorded.text());
            BlueprintRules.check(
                    blueprint, EngineBlueprintPolicy.INSTANCE);
        } catch (BlueprintException e) {
            // Both a decode failure and a rule refusal end up here without touching the world.
            return Result.of(Status.REFUSED);
        }
        Blueprint turned = BlueprintTurner.turn(blueprint, rotation);
        // A null from the turner is treated like a refusal.
        if (turned == null) return Result.of(Status.REFUSED);
        return build(player, level, origin, turned);
    }

    /** Build a recorded build onto the face the player clicked. */
    public static Result buildOn(Player player, Level level,
                                 BlockPos clicked, Direction face,
                                 RecordedBlueprint recorded,
                                 Rotation rotation) {
        Blueprint turned;
        try {
            Blueprint blueprint = BlueprintCodec.decode(recorded.text());
            BlueprintRules.check(
                    blueprint, EngineBlueprintPolicy.INSTANCE);
            // The turn sits inside the try here, so a BlueprintException thrown while turning is
            // also reported as REFUSED.
            turned = BlueprintTurner.turn(blueprint, rotation);
        } catch (BlueprintException e) {
            return Result.of(Status.REFUSED);
        }
        if (turned == null) return Result.of(Status.REFUSED);
        // The origin is worked out from the turned blueprint, because turning can change which
        // part is lowest.
        return build(player, level, originOn(turned, clicked, face), turned);
    }

    /**
     * The origin for a build placed against the clicked face. On a top face the
     * build is raised so that its lowest part rests on the clicked block.
     */
    public static BlockPos originOn(Blueprint turned, BlockPos clicked,
                                    Direction face) {
        BlockPos base = clicked.relative(face);
        if (face != Direction.UP) return base;
        // lowest starts at 0, so a build whose parts all sit at or above its origin is not moved.
        int lowest = 0;
        for (Blueprint.Part part : turned.parts()) lowest = Math.min(lowest, part.y());
        // Example: if the lowest part is at y = -2 and the top face of a block at y = 10 is
        // clicked, base is at y = 11 and the origin is at y = 13, so the lowest part lands at y =
        // 11, resting on the clicked block.
        return base.above(-lowest);
    }

    /**
     * Import rules are not checked here; only stateOf's policy lookup limits which blocks this
     * overload can place.
     */
    public static Result build(Player player, Level level, BlockPos origin, Blueprint blueprint) {
        List<Placement> placements = new ArrayList<>();

        // Decode every block first, so a bad recording costs nothing.
        for (Blueprint.Part part : blueprint.parts()) {
            BlockState state = stateOf(part);
            // Any part that can't be resolved refuses the whole build before any world checks are
            // made.
            if (state == null) return Result.of(Status.REFUSED);
            placements.add(new Placement(part, origin.offset(part.x(), part.y(), part.z()), state));
        }
        // Lowest blocks first.
        placements.sort(java.util.Comparator.comparingInt(p -> p.pos.getY()));

        for (Placement placement : placements) {
            // One bad position is enough for UNLOADED, and no positions are listed for it.
            if (!level.isLoaded(placement.pos)
                    || level.isOutsideBuildHeight(placement.pos)
                    || !level.getWorldBorder().isWithinBounds(placement.pos)) {
                return Result.of(Status.UNLOADED);
            }
        }

        // lines is shared by the later stages. Each stage returns if it added anything, so every
        // later stage starts with an empty list.
        List<String> lines = new ArrayList<>();

        for (Placement placement : placements) {
            BlockState there = level.getBlockState(placement.pos);
            // A spot counts as taken if its block is neither air nor replaceable, or if the new
            // block's collision shape would overlap an entity.
            boolean taken = (!there.isAir() && !there.canBeReplaced())
                    || isOccupied(player, level, placement);
            // The loop keeps checking after MAX_LINES positions have been listed; past that point
            // the list is simply not extended.
            if (taken && lines.size() < MAX_LINES) lines.add(at(placement.pos));
        }
        if (!lines.isEmpty()) return new Result(Status.BLOCKED, 0, lines);

        for (Placement placement : placements) {
            if (!BuildPermission.mayBuild(player, level, placement.pos)
                    && lines.size() < MAX_LINES) {
                lines.add(at(placement.pos));
            }
        }
        if (!lines.isEmpty()) return new Result(Status.PROTECTED, 0, lines);

        // Sum the cost per item; creative players pay nothing. Only new,
        // unworn items count towards payment.
        Map<String, Need> needs = new LinkedHashMap<>();
        // In creative the cost is still summed, but nothing is checked or taken.
        boolean free = player.isCreative();
        for (Placement placement : placements) {
            List<ItemStack> cost = cost(placement.state);
            if (cost == null) {
                // In creative a block with no item form is still placed, just not charged for.
                if (!free) {
                    lines.add(placement.part.block());
                    return new Result(Status.UNBUILDABLE, 0, lines);
                }
                continue;
            }
            for (ItemStack stack : cost) {
                // Costs merge by item. Example: two parts costing 1 of an item each and one
                // costing 2 give a Need of count 4, whose sample holds a single item.
                needs.computeIfAbsent(key(stack), k -> new Need(stack.copyWithCount(1)))
                        .count += stack.getCount();
            }
        }
        if (!free) {
            for (Need need : needs.values()) {
                int held = carried(player, need.sample);
                if (held < need.count && lines.size() < MAX_LINES) {
                    // Example: needing 4 while holding 1 new one gives the line "3 x " followed by
                    // the item's name.
                    lines.add((need.count - held) + " x " + need.sample.getHoverName().getString());
                }
            }
            if (!lines.isEmpty()) return new Result(Status.MISSING, 0, lines);

            // Taking starts only after every need has been met. carried and take use the same pays
            // test, so each take finds enough items.
            for (Need need : needs.values()) take(player, need.sample, need.count);
        }

        for (Placement placement : placements) {
            // UPDATE_ALL notifies neighbours and sends the change to clients.
            level.setBlock(placement.pos, placement.state, Block.UPDATE_ALL);
        }
        // Dials only after all blocks are placed.
        for (Placement placement : placements) setDials(level, placement);

        // With a null player, everyone nearby hears the sound, the builder included.
        level.playSound(null, origin, SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.BLOCKS,
                0.8f, 1.2f);
        return new Result(Status.BUILT, placements.size(), List.of());
    }

    // -- the per-block rule ---------------------------------------------------

    private record Placement(Blueprint.Part part, BlockPos pos, BlockState state) {}

    /** Would this block's collision shape overlap an entity? */
    private static boolean isOccupied(Player player, Level level, Placement p) {
        // The collision shape is local to the block, so it is moved to the block's world position
        // before the entity check. An empty shape never counts as occupied.
        VoxelShape shape = p.state.getCollisionShape(level, p.pos);
        return !shape.isEmpty() && !level.isUnobstructed(player,
                shape.move(p.pos.getX(), p.pos.getY(), p.pos.getZ()));
    }

    // -- decoding a block from the vocabulary ---------------------------------

    /**
     * The block must be one the policy allows, with every property the
     * recording names set to a value it actually has; otherwise null.
     */
    @Nullable
    public static BlockState stateOf(Blueprint.Part part) {
        // Only blocks the policy resolves by id can be placed at all.
        Block block = EngineBlueprintPolicy.block(part.block());
        if (block == null) return null;
        BlockState state = block.defaultBlockState();
        // Properties the recording leaves out keep the block's default values. A property name the
        // block lacks, or a value it can't parse, gives null.
        for (Map.Entry<String, String> prop : part.state().entrySet()) {
            Property<?> property = block.getStateDefinition().getProperty(prop.getKey());
            if (property == null) return null;
            state = with(state, property, prop.getValue());
            if (state == null) return null;
        }
        return state;
    }

    @Nullable
    private static <T extends Comparable<T>> BlockState with(
            BlockState state, Property<T> property, String value) {
        // Property.getValue parses the text to an Optional. The type parameter lets setValue
        // accept the parsed value.
        return property.getValue(value)
                .map(chosen -> state.setValue(property, chosen))
                .orElse(null);
    }

    // -- what placing it costs ------------------------------------------------

    /**
     * The items placing this block takes: Create's requirement first, else the
     * block's own item, else null when the block has no item form.
     */
    @Nullable
    public static List<ItemStack> cost(BlockState state) {
        // Create's requirement is asked for with no block entity, so it is based on the block
        // state alone.
        ItemRequirement requirement = ItemRequirement.of(state, null);
        List<ItemStack> stacks = new ArrayList<>();
        if (!requirement.isInvalid() && !requirement.isEmpty()) {
            for (ItemRequirement.StackRequirement part : requirement.getRequiredItems()) {
                // Copies are returned so that callers who count or change the stacks leave
                // Create's requirement untouched.
                stacks.add(part.stack.copy());
            }
        }
        if (stacks.isEmpty()) {
            Item item = state.getBlock().asItem();
            // A block whose item is AIR has no item form, which build reports as UNBUILDABLE.
            if (item == Items.AIR) return null;
            stacks.add(new ItemStack(item));
        }
        return stacks;
    }

    // -- taking it from the player --------------------------------------------

    private static String key(ItemStack stack) {
        // Needs are keyed by the item's string form alone, so different stacks of the same item
        // share one entry.
        return stack.getItem().toString();
    }

    private static boolean pays(ItemStack held, ItemStack sample) {
        // Worn items never count towards payment and are never taken.
        return ItemStack.isSameItem(held, sample) && WearService.isNew(held);
    }

    private static int carried(Player player, ItemStack sample) {
        int total = 0;
        // Every slot the inventory reports is counted, not just the hotbar.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack held = player.getInventory().getItem(i);
            if (pays(held, sample)) total += held.getCount();
        }
        return total;
    }

    private static void take(Player player, ItemStack sample, int count) {
        int left = count;
        // Slots are emptied in index order until the count is met. Example: needing 5 with 3 in
        // one slot and 4 in a later one takes 3, then 2.
        for (int i = 0; i < player.getInventory().getContainerSize() && left > 0; i++) {
            ItemStack held = player.getInventory().getItem(i);
            if (!pays(held, sample)) continue;
            int used = Math.min(left, held.getCount());
            // The held stack is shrunk in place, which changes the player's inventory directly.
            held.shrink(used);
            left -= used;
        }
    }

    /**
     * Holds a count-1 sample of the item, plus the total count the build needs of it.
     */
    private static final class Need {
        final ItemStack sample;
        int count;
        Need(ItemStack sample) { this.sample = sample; }
    }

    // -- the tiles ------------------------------------------------------------

    private static void setDials(Level level, Placement placement) {
        // Parts without dials skip the block-entity lookup. An unknown dial or a missing block
        // entity is skipped without error.
        if (placement.part.dials().isEmpty()) return;
        @Nullable BlockEntity be = level.getBlockEntity(placement.pos);
        if (be == null) return;
        for (Map.Entry<String, Integer> dial : placement.part.dials().entrySet()) {
            var found = EngineDials.find(placement.part.block(), dial.getKey());
            @Nullable ScrollValueBehaviour behaviour =
                    found == null ? null : found.on(be);
            if (behaviour != null) behaviour.setValue(dial.getValue());
        }
    }

    private static String at(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    // -- reporting ------------------------------------------------------------

    /** Tells the player the outcome of a build. */
    public static void report(Player player, Result result, String name) {
        // Each status sends its headline to the action bar. BUILT includes the number of blocks
        // placed, and PROTECTED, BLOCKED and MISSING then list their lines in chat.
        switch (result.status()) {
            case BUILT -> tell(player, CELang.translate("blueprint.built",
                    result.placed()).component(), ChatFormatting.GREEN, true);
            case REFUSED -> tell(player, CELang.translate("blueprint.refused").component(),
                    ChatFormatting.RED, true);
            case UNLOADED -> tell(player, CELang.translate("blueprint.build.unloaded").component(),
                    ChatFormatting.RED, true);
            case PROTECTED -> {
                tell(player, CELang.translate("blueprint.build.protected").component(),
                        ChatFormatting.RED, true);
                list(player, result);
            }
            case BLOCKED -> {
                tell(player, CELang.translate("blueprint.build.blocked", name).component(),
                        ChatFormatting.RED, true);
                list(player, result);
            }
            case UNBUILDABLE -> tell(player,
                    CELang.translate("blueprint.build.unbuildable", result.lines().get(0)).component(),
                    ChatFormatting.RED, true);
            case MISSING -> {
                tell(player, CELang.translate("blueprint.build.missing", name).component(),
                        ChatFormatting.RED, true);
                list(player, result);
            }
        }
    }

    private static void list(Player player, Result result) {
        for (String line : result.lines()) {
            // Lines are indented and go to chat rather than the action bar, so they stay visible
            // below the headline.
            tell(player, Component.literal("  " + line), ChatFormatting.GRAY, false);
        }
    }

    private static void tell(Player player, Component message, ChatFormatting colour, boolean actionBar) {
        // copy gives a component that withStyle can colour, leaving the one passed in unchanged.
        player.displayClientMessage(message.copy().withStyle(colour), actionBar);
    }
}
