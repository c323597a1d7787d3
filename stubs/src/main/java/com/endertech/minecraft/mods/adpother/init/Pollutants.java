// Stand-in for the pollution mod's Pollutants: its built-in gases (air-like, nothing collides with them).
package com.endertech.minecraft.mods.adpother.init;

import com.endertech.minecraft.mods.adpother.blocks.Pollutant;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Pollutants {
    private Pollutants() {
    }

    public enum BuiltIn {
        CARBON, SULFUR;

        private Pollutant<?> pollutant;

        public synchronized Pollutant<?> get() {
            if (pollutant == null) pollutant = new Pollutant<>(BlockBehaviour.Properties.of().air().noCollission());
            return pollutant;
        }
    }
}
