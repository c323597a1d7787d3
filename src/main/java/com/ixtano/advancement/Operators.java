package com.ixtano.advancement;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The operator log for a level: one {@link OperatorLog} per server level, kept
 * in {@link SavedData} so it survives restarts.
 */
public final class Operators extends SavedData {

    private static final String NAME = "create_engines_operators";
    /**
     * No data fixer type is given, so saved entries are read as they are.
     */
    private static final Factory<Operators> FACTORY =
            new Factory<>(Operators::new, Operators::load, null);

    private final OperatorLog log = new OperatorLog();

    private static Operators get(ServerLevel level) {
        // Created empty on first use; each level keeps its own log.
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /** Remember that {@code player} worked on the part at {@code pos}. */
    public static void record(Level level, BlockPos pos, Player player) {
        if (!(level instanceof ServerLevel server)) return;
        Operators operators = get(server);
        // Game time rather than the wall clock, so the latest() comparison still holds after a
        // restart.
        operators.log.record(pos.asLong(), player.getUUID(), server.getGameTime());
        // Without marking dirty, the record is not written and is lost on restart.
        operators.setDirty();
    }

    /** Who was working on any part of this engine most recently, if anybody. */
    @Nullable
    public static UUID latest(Level level, Collection<BlockPos> engine) {
        if (!(level instanceof ServerLevel server)) return null; // the grant is made by the server
        // Positions are packed to longs exactly as in record(), or no entry would match.
        return get(server).log.latest(() -> engine.stream().map(BlockPos::asLong).iterator());
    }

    // --- what we list ---------------------------------------------------------

    /** Whether the block belongs to this mod. */
    private static boolean isOurs(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock())
                .getNamespace().equals("create_engines");
    }

    // --- harvesting -----------------------------------------------------------

    /** A player placed one of this mod's blocks. */
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Placements without a player entity leave no operator.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!isOurs(event.getPlacedBlock())) return;
        record((Level) event.getLevel(), event.getPos(), player);
    }

    /** A player right-clicked one of this mod's blocks. */
    public static void onBlockUsed(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        // Right-click fires on both sides; only the server keeps the log.
        if (level.isClientSide) return;
        if (!isOurs(level.getBlockState(event.getPos()))) return;
        record(level, event.getPos(), event.getEntity());
    }

    /** A broken block of this mod is forgotten. */
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!isOurs(event.getState())) return;
        Operators operators = get(level);
        // A block later rebuilt here starts with no operator.
        operators.log.forget(event.getPos().asLong());
        operators.setDirty();
    }

    // --- persistence ----------------------------------------------------------

    private static Operators load(CompoundTag tag, HolderLookup.Provider registries) {
        Operators operators = new Operators();
        // A missing or mistyped "Entries" list reads as empty, so a fresh save loads an empty log.
        for (Tag entry : tag.getList("Entries", Tag.TAG_COMPOUND)) {
            CompoundTag compound = (CompoundTag) entry;
            // Duplicate positions collapse; the last entry read wins.
            operators.log.record(compound.getLong("Pos"), compound.getUUID("Player"), compound.getLong("Time"));
        }
        return operators;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        log.entries().forEach((pos, entry) -> {
            CompoundTag compound = new CompoundTag();
            compound.putLong("Pos", pos);
            compound.putUUID("Player", entry.player());
            compound.putLong("Time", entry.time());
            entries.add(compound);
        });
        tag.put("Entries", entries);
        return tag;
    }
}
