package com.ixtano.content.blueprint;

import com.ixtano.engine.EngineProviders;
import com.ixtano.engine.blueprint.BlueprintPolicy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Decides which blocks a blueprint may name: this mod's namespace, Create's,
 * and whatever blocks {@link EngineProviders#claims} accepts.
 */
public final class EngineBlueprintPolicy implements BlueprintPolicy {
    public static final EngineBlueprintPolicy INSTANCE = new EngineBlueprintPolicy();

    /** Create's namespace, which is always allowed. */
    public static final String CREATE = "create";

    private EngineBlueprintPolicy() {}

    /** Whether a namespace belongs in an engine blueprint. */
    public static boolean allowsNamespace(String namespace) {
        // Only these two namespaces pass outright. A block from any other namespace must be
        // claimed by EngineProviders.
        return namespace.equals("create_engines") || namespace.equals(CREATE);
    }

    /** Whether {@code block} belongs in an engine blueprint. */
    public static boolean allows(Block block) {
        return allowsNamespace(BuiltInRegistries.BLOCK.getKey(block).getNamespace())
                || EngineProviders.claims(block);
    }

    /** Resolves a recorded block id back to a block the policy admits. */
    @Nullable
    public static Block block(String id) {
        var location = ResourceLocation.tryParse(id);
        if (location == null) return null;
        Block block = BuiltInRegistries.BLOCK.getOptional(location).orElse(null);
        // Malformed ids, unknown ids and blocks the policy refuses all come back as null.
        return block != null && allows(block) ? block : null;
    }

    @Override
    public boolean allowsBlock(String id) {
        return block(id) != null;
    }

    @Override
    public boolean allowsState(String id, String property, String value) {
        Block block = block(id);
        if (block == null) return false;
        Property<?> target = block.getStateDefinition().getProperty(property);
        // The property name and the value must both exist on that block. A known property with a
        // value it cannot parse fails.
        return target != null && target.getValue(value).isPresent();
    }

    @Override
    public int dialMin(String id, String name) {
        EngineDials.Dial dial = EngineDials.find(id, name);
        // An unknown dial gets min MAX_VALUE above max MIN_VALUE, an empty range that no value
        // fits.
        return dial == null ? Integer.MAX_VALUE : dial.min();
    }

    @Override
    public int dialMax(String id, String name) {
        EngineDials.Dial dial = EngineDials.find(id, name);
        return dial == null ? Integer.MIN_VALUE : dial.max();
    }
}
