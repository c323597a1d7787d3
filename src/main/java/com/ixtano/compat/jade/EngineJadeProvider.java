/*
 * One shared instance serves both sides of Jade. On the server, appendServerData looks up the
 * engine view at the targeted block and stores it under EngineTooltip's key. On the client,
 * appendTooltip passes the received data to EngineTooltip.lines and adds each line it returns.
 * When no engine is found, nothing is written and the tooltip gets no engine lines.
 */
package com.ixtano.compat.jade;

import com.ixtano.api.EngineApi;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * The engine readout for Jade: the server writes the engine's view, the client turns it into tooltip lines.
 */
public final class EngineJadeProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {

    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(IxtaNoJadePlugin.ID, "engine");

    public static final EngineJadeProvider INSTANCE = new EngineJadeProvider();

    private EngineJadeProvider() {
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        for (Component line : EngineTooltip.lines(accessor.getServerData())) {
            tooltip.add(line);
        }
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        // An absent view leaves the tag without the key, and lines then returns an empty list.
        EngineApi.viewAt(accessor.getLevel(), accessor.getPosition())
                .ifPresent(view -> data.put(EngineTooltip.KEY, EngineTooltip.write(view)));
    }
}
