package com.ixtano.compat.kubejs;

import com.ixtano.api.EngineApi;
import com.ixtano.api.EngineView;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The script-facing door to the engine API, exposed as the {@code IxtaNo} binding.
 */
public final class IxtaNoBinding {
    /**
     * Holds only static members, so no instance is ever made.
     */
    private IxtaNoBinding() {}

    /** The engine at this position, or {@code null} when there is none. */
    @Nullable
    public static EngineView engineAt(Level level, BlockPos pos) {
        // Scripts get null in place of an empty Optional, as the @Nullable contract says.
        return EngineApi.viewAt(level, pos).orElse(null);
    }
}
