// Stand-in for NeoForge's BlockCapability: a kind of handler that blocks and block entities expose, by context (usually the side).
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> providers = new IdentityHashMap<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        // Makes a new capability on every call; NeoForge returns the one already made for the same
        // name.
        return new BlockCapability<>(name, typeClass, contextClass);
    }

    /** A capability whose context is the side it is asked from (null: no particular side). */
    public static <T> BlockCapability<T, @Nullable Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    public ResourceLocation name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    public Class<C> contextClass() {
        return contextClass;
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        providers.computeIfAbsent(type, t -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    /**
     * The handler at {@code pos}: asks the providers registered for the block entity there, in order,
     * and returns the first answer, or null. The block entity is looked up when not given.
     */
    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockEntity blockEntity, C context) {
        // Only block entity providers are asked, so no block entity means null; NeoForge also asks
        // providers registered for the block.
        BlockEntity be = blockEntity != null ? blockEntity : level.getBlockEntity(pos);
        if (be == null || be.isRemoved()) return null;
        List<ICapabilityProvider<BlockEntity, C, T>> list = providers.get(be.getType());
        if (list == null) return null;
        for (ICapabilityProvider<BlockEntity, C, T> provider : list) {
            T found = provider.getCapability(be, context);
            if (found != null) return found;
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
