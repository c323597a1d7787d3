/*
 * Carries one int, ticks, with the draught particle. CODEC stores it as a map field named "ticks",
 * STREAM_CODEC sends it over the network, and getType links these options to the draught particle
 * type.
 */
package com.ixtano.content.effects;

import com.ixtano.registry.CEParticles;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Options for the draught particle.
 *
 * @param ticks tick count carried with the particle
 */
public record DraughtParticleOptions(int ticks) implements ParticleOptions {
    /**
     * Map codec with the single "ticks" field; decoding passes the read value straight to the
     * record constructor.
     */
    public static final MapCodec<DraughtParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(Codec.INT.fieldOf("ticks").forGetter(DraughtParticleOptions::ticks))
            .apply(instance, DraughtParticleOptions::new));

    /**
     * VAR_INT keeps small tick counts short on the wire; composite writes the one field and
     * rebuilds the record from it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DraughtParticleOptions> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, DraughtParticleOptions::ticks, DraughtParticleOptions::new);

    @Override
    public ParticleType<DraughtParticleOptions> getType() {
        // Fetched through CEParticles on every call rather than kept in a field.
        return CEParticles.DRAUGHT.get();
    }
}
