// Stand-in for Jade's plugin loading: records the registered providers and builds a block's tooltip from them.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;

public class JadeRecorder implements IWailaCommonRegistration, IWailaClientRegistration {
    public record DataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> target) {}
    public record ComponentProvider(IBlockComponentProvider provider, Class<? extends Block> target) {}

    private final List<DataProvider> dataProviders = new ArrayList<>();
    private final List<ComponentProvider> componentProviders = new ArrayList<>();

    public void load(IWailaPlugin plugin) {
        plugin.register(this);
        plugin.registerClient(this);
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<? extends BlockEntity> blockEntityClass) {
        dataProviders.add(new DataProvider(dataProvider, blockEntityClass));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        componentProviders.add(new ComponentProvider(provider, blockClass));
    }

    public List<DataProvider> getDataProviders() { return dataProviders; }
    public List<ComponentProvider> getComponentProviders() { return componentProviders; }

    /**
     * The tooltip lines for a block: the server providers for its block entity write their data
     * (read on {@code serverLevel}), then the client providers for its block add lines
     * (on {@code clientLevel}).
     */
    public List<Component> tooltip(Level serverLevel, Level clientLevel, BlockPos pos) {
        CompoundTag data = new CompoundTag();
        BlockEntity serverBe = serverLevel.getBlockEntity(pos);
        if (serverBe != null) {
            BlockAccessor server = accessor(serverLevel, pos, data);
            // Providers run in the order they were registered, while Jade sorts them by priority.
            for (DataProvider p : dataProviders) {
                if (p.target().isInstance(serverBe)) p.provider().appendServerData(data, server);
            }
        }
        // The same tag the server providers wrote is handed straight to the client accessor, while
        // Jade sends it from server to client over the network.
        BlockAccessor client = accessor(clientLevel, pos, data);
        List<Component> lines = new ArrayList<>();
        Block block = client.getBlockState().getBlock();
        for (ComponentProvider p : componentProviders) {
            // Every config key reads as on here, so each provider always runs in full, while in
            // Jade the player's settings decide.
            if (p.target().isInstance(block)) p.provider().appendTooltip(lines::add, client, key -> true);
        }
        return lines;
    }

    private static BlockAccessor accessor(Level level, BlockPos pos, CompoundTag data) {
        return new BlockAccessor() {
            @Override public Level getLevel() { return level; }
            @Override public BlockPos getPosition() { return pos; }
            @Override public BlockState getBlockState() { return level.getBlockState(pos); }
            @Override public BlockEntity getBlockEntity() { return level.getBlockEntity(pos); }
            @Override public CompoundTag getServerData() { return data; }
        };
    }
}
