// Stand-in for Minecraft's Level: stores block states and block entities by position (in chunks), runs block
// updates, neighbour notifications, scheduled and random block ticks and block entity tickers. ServerLevel and
// ClientLevel extend it and so share all of this.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.TickPriority;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor, AutoCloseable {
    /** How many random block ticks each 16x16x16 section gets per game tick. */
    public static final int RANDOM_TICK_SPEED = 3;
    public static final int MAX_LEVEL_SIZE = 30_000_000;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final ChunkSource chunkSource = new ChunkSource(this);
    private final ScheduledTicks<Block> blockTicks = new ScheduledTicks<>();
    private final List<BlockEntity> pendingLoad = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Holder<Biome> biome;
    private DimensionDataStorage dataStorage;
    private long gameTime;
    private float rainLevel;

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
        // Every position gets this one plains biome, unlike Minecraft, which reads biomes per
        // position from its chunks.
        this.biome = Holder.direct(Biome.PLAINS);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public abstract RecipeManager getRecipeManager();

    @Override
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    // ---- time and weather

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = Math.max(0, Math.min(1, rainLevel));
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    /** Rain falls here: it is raining, the sky is open above and the biome has rain. */
    public boolean isRainingAt(BlockPos pos) {
        // Minecraft also requires pos to be at or above the motion-blocking heightmap and the
        // biome's precipitation there to be rain rather than snow; here any biome with
        // precipitation counts.
        if (!isRaining() || !canSeeSky(pos)) return false;
        return getBiome(pos).value().hasPrecipitation();
    }

    // ---- chunks

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunkSource.hasChunk(chunkX, chunkZ);
    }

    /** The chunk, loaded now if it was not. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunkSource.getChunk(chunkX, chunkZ, true);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Nullable
    private LevelChunk loadedChunkAt(BlockPos pos) {
        return chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, false);
    }

    public boolean shouldTickBlocksAt(long chunkPos) {
        ChunkPos at = new ChunkPos(chunkPos);
        return hasChunk(at.x, at.z);
    }

    public boolean areEntitiesLoaded(long chunkPos) {
        return shouldTickBlocksAt(chunkPos);
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -MAX_LEVEL_SIZE && pos.getX() < MAX_LEVEL_SIZE
                && pos.getZ() >= -MAX_LEVEL_SIZE && pos.getZ() < MAX_LEVEL_SIZE;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        // Only the world border is checked; Minecraft's server level also refuses players under
        // spawn protection.
        return worldBorder.isWithinBounds(pos);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return biome;
    }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        // An unloaded chunk reads as void air here, whereas Minecraft's getBlockState loads the
        // chunk.
        LevelChunk chunk = loadedChunkAt(pos);
        return chunk == null ? Blocks.VOID_AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Puts a state at pos. On the server the old state's onRemove and the new state's onPlace run; the block
     * entity is kept, replaced or made; then, as the flags ask, neighbours are told and their shapes updated.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        // No light or heightmap update follows the change, unlike Minecraft's chunk.
        chunk.setBlockState(pos, state);

        if (!isClientSide) old.onRemove(this, pos, state, moved);
        else if (!old.is(state.getBlock())) removeBlockEntity(pos);

        BlockEntity be = chunk.getBlockEntity(pos);
        if (state.hasBlockEntity()) {
            if (be != null && be.getType().isValid(state)) {
                be.setBlockState(state);
            } else {
                if (be != null) removeBlockEntity(pos);
                BlockEntity made = ((net.minecraft.world.level.block.EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (made != null) setBlockEntity(made);
            }
        } else if (be != null) {
            removeBlockEntity(pos);
        }

        if (!isClientSide) state.onPlace(this, pos, old, moved);

        // Minecraft skips this on the client when UPDATE_INVISIBLE is set; here it always sends
        // when UPDATE_CLIENTS is set.
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if (!isClientSide && (flags & Block.UPDATE_NEIGHBORS) != 0) {
            blockUpdated(pos, old.getBlock());
            if (state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock());
        }
        // Minecraft also runs indirect shape updates for the old and new states here; this stub
        // updates only the six direct neighbours.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        }
        return true;
    }

    /** Asks each neighbour to fit its shape to the state now at pos. */
    public void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // Minecraft visits neighbours west, east, north, south, down, up; Direction.values() runs
        // down, up, north, south, west, east, so order-dependent results can differ, and unloaded
        // neighbours are skipped here.
        for (Direction d : Direction.values()) {
            BlockPos at = pos.relative(d);
            if (!isLoaded(at)) continue;
            BlockState neighbour = getBlockState(at);
            if (neighbour.isAir()) continue;
            BlockState fitted = neighbour.updateShape(d.getOpposite(), state, this, at, pos);
            Block.updateOrDestroy(neighbour, fitted, this, at, flags, recursionLeft);
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        BlockState empty = getFluidState(pos).createLegacyBlock();
        return setBlock(pos, empty, Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Minecraft also plays the break particles and sound and sends a block-destroy game event;
        // neither happens here.
        if (dropBlock) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, entity, ItemStack.EMPTY);
        }
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    /** Sends a changed block to whoever shows it; the server level passes it to clients. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Minecraft queues these updates in west, east, down, up, north, south order, with a cap
        // on chained updates; here they run at once, recursively, in Direction.values() order.
        for (Direction d : Direction.values()) neighborChanged(pos.relative(d), block, pos);
    }

    /** Runs the neighbour-changed hook of the block at pos. */
    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) {
        if (isClientSide || !isLoaded(pos)) return;
        getBlockState(pos).handleNeighborChanged(this, pos, from, fromPos, false);
    }

    /** A comparator-readable block changed: the blocks beside it (and behind a solid one) are told. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        if (isClientSide) return;
        // Minecraft passes this on only to comparators, whether beside pos or behind a solid
        // block; here every non-air block beside pos, and the block behind a conductor, gets
        // neighborChanged.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos at = pos.relative(d);
            if (!isLoaded(at)) continue;
            BlockState there = getBlockState(at);
            if (there.isAir()) continue;
            there.handleNeighborChanged(this, at, block, pos, false);
            if (there.isRedstoneConductor(this, at)) {
                BlockPos behind = at.relative(d);
                if (isLoaded(behind)) getBlockState(behind).handleNeighborChanged(this, behind, block, pos, false);
            }
        }
    }

    // ---- light

    /** Sky light is full where nothing stands above; block light falls off by one a block from each light source. */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // No light engine is used: sky light is 0 or 15 with nothing between, so it never spreads
        // sideways under an overhang as it does in Minecraft.
        if (layer == LightLayer.SKY) {
            LevelChunk chunk = loadedChunkAt(pos);
            return chunk == null || !chunk.hasBlockAbove(pos) ? 15 : 0;
        }
        int best = 0;
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                LevelChunk chunk = chunkSource.getChunk(cx + dx, cz + dz, false);
                if (chunk != null) best = Math.max(best, chunk.lightAt(pos));
            }
        return best;
    }

    // ---- block entities

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        // An unloaded chunk gives null where Minecraft loads it, and no block entity is created
        // for a state that should have one but lacks it.
        LevelChunk chunk = loadedChunkAt(pos);
        BlockEntity be = chunk == null ? null : chunk.getBlockEntity(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (isOutsideBuildHeight(pos)) return;
        LevelChunk chunk = getChunkAt(pos);
        BlockEntity old = chunk.getBlockEntity(pos);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        chunk.putBlockEntity(blockEntity);
        pendingLoad.add(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = loadedChunkAt(pos);
        if (chunk == null) return;
        BlockEntity be = chunk.removeBlockEntity(pos);
        if (be != null) be.setRemoved();
    }

    /** The block entity's data changed and its chunk needs saving. */
    public void blockEntityChanged(BlockPos pos) {
        LevelChunk chunk = loadedChunkAt(pos);
        if (chunk != null) chunk.setUnsaved(true);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, context);
    }

    // ---- ticks

    @Override
    public LevelTickAccess<Block> getBlockTicks() {
        return blockTicks;
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduleTick(pos, block, delay, TickPriority.NORMAL);
    }

    public void scheduleTick(BlockPos pos, Block block, int delay, TickPriority priority) {
        blockTicks.schedule(pos.immutable(), block, gameTime + delay, priority);
    }

    /**
     * One game tick: the clock moves on; on the server due scheduled ticks and random ticks run; then every block
     * entity's ticker runs (new block entities get onLoad first).
     */
    public void tick() {
        gameTime++;
        if (this instanceof ServerLevel server) {
            for (ScheduledTicks.Entry<Block> due : blockTicks.takeDue(gameTime)) {
                // takeDue has already removed this tick, so a tick in an unloaded chunk is
                // dropped; Minecraft leaves such ticks pending until the chunk ticks again.
                if (!isLoaded(due.pos())) continue;
                BlockState state = getBlockState(due.pos());
                if (state.is(due.type())) state.tick(server, due.pos(), random);
            }
            randomTicks(server);
        }
        tickBlockEntities();
    }

    /** Each block that ticks randomly gets a tick as often, on average, as RANDOM_TICK_SPEED picks per 4096 blocks give. */
    private void randomTicks(ServerLevel server) {
        // Each block rolls on its own, so a section's count varies; Minecraft picks
        // RANDOM_TICK_SPEED positions per section (a game rule there), also random-ticks fluids
        // and runs rain, snow and ice effects, none of which happen here.
        for (LevelChunk chunk : new ArrayList<>(chunkSource.chunks()))
            for (var entry : new ArrayList<>(chunk.blockStates().entrySet())) {
                BlockState state = entry.getValue();
                if (state.isRandomlyTicking() && random.nextInt(4096) < RANDOM_TICK_SPEED
                        && getBlockState(entry.getKey()) == state)
                    state.randomTick(server, entry.getKey(), random);
            }
    }

    private void tickBlockEntities() {
        List<BlockEntity> fresh = new ArrayList<>(pendingLoad);
        pendingLoad.clear();
        for (BlockEntity be : fresh) if (!be.isRemoved() && be.getLevel() == this) be.onLoad();
        for (LevelChunk chunk : new ArrayList<>(chunkSource.chunks()))
            for (BlockEntity be : new ArrayList<>(chunk.getBlockEntities().values())) {
                if (be.isRemoved() || getBlockEntity(be.getBlockPos()) != be) continue;
                BlockState state = getBlockState(be.getBlockPos());
                // Minecraft logs a warning when a block entity's type does not fit its state; here
                // it is skipped silently.
                if (!be.getType().isValid(state)) continue;
                tickOne(be, state);
            }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickOne(T be, BlockState state) {
        BlockEntityTicker<T> ticker = state.getTicker(this, (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> filter) {
        Player best = null;
        double bestSq = -1;
        for (Player p : players()) {
            if (filter != null && !filter.test(p)) continue;
            double sq = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0 || sq < maxDistance * maxDistance) && (best == null || sq < bestSq)) {
                best = p;
                bestSq = sq;
            }
        }
        return best;
    }

    /** creativePlayers true leaves out creative and spectating players; false leaves out only spectators. */
    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativePlayers) {
        return getNearestPlayer(x, y, z, maxDistance,
                e -> e instanceof Player p && !p.isSpectator() && !(creativePlayers && p.isCreative()));
    }

    /** Whether no building-blocking entity stands in the shape. */
    public boolean isUnobstructed(@Nullable Entity except, VoxelShape shape) {
        if (shape.isEmpty()) return true;
        for (Entity e : getAllEntities()) {
            // Minecraft also passes over entities riding the same vehicle as except; this stub
            // does not.
            if (e == except || !e.blocksBuilding) continue;
            for (AABB box : shape.toAabbs()) if (box.intersects(e.getBoundingBox())) return false;
        }
        return true;
    }

    // ---- sounds and particles: nothing to hear or see in this level itself; the client level plays them

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    // ---- saved data

    /** Where this level's saved data files go, or null to keep them in memory only. */
    @Nullable
    protected java.nio.file.Path dataFolder() {
        return null;
    }

    /** Where this level's chunks are saved, a file each, or null to keep them in memory only. */
    @Nullable
    public java.nio.file.Path chunkFolder() {
        return null;
    }

    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) dataStorage = new DimensionDataStorage(dataFolder(), registryAccess());
        return dataStorage;
    }

    @Override
    public void close() {
        if (dataStorage != null) dataStorage.save();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension + (isClientSide ? ", client" : "") + "]";
    }

    /** Pending ticks per position and type, run in time order, then by priority, then in the order they were asked for. */
    static final class ScheduledTicks<T> implements LevelTickAccess<T> {
        record Entry<T>(BlockPos pos, T type, long at, TickPriority priority, long order) {
        }

        private final List<Entry<T>> pending = new ArrayList<>();
        private long order;

        void schedule(BlockPos pos, T type, long at, TickPriority priority) {
            if (!hasScheduledTick(pos, type)) pending.add(new Entry<>(pos, type, at, priority, order++));
        }

        @Override
        public boolean hasScheduledTick(BlockPos pos, T type) {
            for (Entry<T> e : pending) if (e.type() == type && e.pos().equals(pos)) return true;
            return false;
        }

        Collection<Entry<T>> takeDue(long now) {
            List<Entry<T>> due = new ArrayList<>();
            for (Entry<T> e : pending) if (e.at() <= now) due.add(e);
            pending.removeAll(due);
            due.sort((a, b) -> a.at() != b.at() ? Long.compare(a.at(), b.at())
                    : a.priority() != b.priority() ? a.priority().compareTo(b.priority()) : Long.compare(a.order(), b.order()));
            return due;
        }
    }
}
