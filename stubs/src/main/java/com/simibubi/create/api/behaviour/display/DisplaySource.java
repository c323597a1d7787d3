// Stand-in for Create's DisplaySource: what a block offers to a display link, and which blocks offer which sources.
package com.simibubi.create.api.behaviour.display;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.simibubi.create.foundation.gui.ModularGuiLineBuilder;
import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public abstract class DisplaySource {
    /**
     * No registry is created under this key, and the REGISTRY map is never filled in this stub,
     * unlike Create, which keeps display sources in a built-in game registry.
     */
    public static final ResourceKey<Registry<DisplaySource>> REGISTRY_KEY =
        ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("create", "display_source"));
    /** Registered display sources by id. */
    public static final Map<ResourceLocation, RegistryEntry<DisplaySource, ? extends DisplaySource>> REGISTRY = new LinkedHashMap<>();
    private static final Map<Block, List<RegistryEntry<DisplaySource, ? extends DisplaySource>>> BY_BLOCK = new HashMap<>();

    /** The lines this source shows on a target of the given size. */
    public abstract List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats);

    /** Ticks between refreshes while the link is not powered. */
    public int getPassiveRefreshTicks() {
        return 100;
    }

    /** Adds the source's own settings to the display link screen. */
    public void initConfigurationWidgets(DisplayLinkContext context, ModularGuiLineBuilder builder, boolean isFirstLine) {
    }

    /** Offers the given source on the block being built. */
    public static <B extends Block, P> NonNullUnaryOperator<BlockBuilder<B, P>> displaySource(
            RegistryEntry<DisplaySource, ? extends DisplaySource> source) {
        return builder -> builder.onRegister(block -> BY_BLOCK.computeIfAbsent(block, b -> new ArrayList<>()).add(source));
    }

    /** Every source the block offers, in the order they were attached. */
    public static List<DisplaySource> allOf(Block block) {
        List<DisplaySource> sources = new ArrayList<>();
        for (RegistryEntry<DisplaySource, ? extends DisplaySource> entry : BY_BLOCK.getOrDefault(block, List.of()))
            sources.add(entry.get());
        return sources;
    }
}
