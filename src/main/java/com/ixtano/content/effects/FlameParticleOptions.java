/*
 * Carries one flame kind as particle options. Both the saved map codec and the network codec
 * reduce it to its ordinal and rebuild it through FlameKind.byOrdinal. getType ties the options to
 * the registered fuel flame particle.
 */
package com.ixtano.content.effects;

import com.ixtano.registry.CEParticles;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Options for a fuel flame particle. Only the {@link FlameKind} travels, as its ordinal.
 */
public record FlameParticleOptions(FlameKind kind) implements ParticleOptions {

	/**
	 * Stored as a plain int, so reordering FlameKind's constants changes what saved values decode
	 * to.
	 */
	public static final MapCodec<FlameParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			Codec.INT.fieldOf("kind").forGetter(o -> o.kind.ordinal())
	).apply(instance, ordinal -> new FlameParticleOptions(FlameKind.byOrdinal(ordinal))));

	public static final StreamCodec<RegistryFriendlyByteBuf, FlameParticleOptions> STREAM_CODEC = StreamCodec.of((buffer, o) -> {
		// A var int keeps small ordinals, such as 2, to one byte.
		buffer.writeVarInt(o.kind.ordinal());
	}, buffer -> new FlameParticleOptions(FlameKind.byOrdinal(buffer.readVarInt())));

	@Override
	@SuppressWarnings("unchecked")
	public ParticleType<FlameParticleOptions> getType() {
		// The unchecked cast through the wildcard holds only while this registry entry is
		// registered for these options.
		return (ParticleType<FlameParticleOptions>) (ParticleType<?>) CEParticles.FUEL_FLAME.get();
	}

}
