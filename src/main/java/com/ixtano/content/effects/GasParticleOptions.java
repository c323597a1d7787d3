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
import net.minecraft.util.ExtraCodecs;

import org.joml.Vector3f;

/**
 * Everything a gas puff needs, as one value that can be sent over the network
 *
 * @param color    The colour the puff starts at, each component 0 to 1
 * @param scale    How large the puff starts
 * @param alpha    How solid it starts
 * @param lift     How fast it climbs
 * @param lifetime How many ticks it lives
 * @param jet      How strongly it was blown out, 0 when it is not blown
 */
public record GasParticleOptions(Vector3f color, float scale, float alpha, float lift, int lifetime, float jet) implements ParticleOptions {

	/**
	 * Only jet is optional here; entries written without it read back with jet 0, a puff that is
	 * not blown out. Every other field is required.
	 */
	public static final MapCodec<GasParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			ExtraCodecs.VECTOR3F.fieldOf("color").forGetter(GasParticleOptions::color),
			Codec.FLOAT.fieldOf("scale").forGetter(GasParticleOptions::scale),
			Codec.FLOAT.fieldOf("alpha").forGetter(GasParticleOptions::alpha),
			Codec.FLOAT.fieldOf("lift").forGetter(GasParticleOptions::lift),
			Codec.INT.fieldOf("lifetime").forGetter(GasParticleOptions::lifetime),
			Codec.FLOAT.optionalFieldOf("jet", 0f).forGetter(GasParticleOptions::jet)
	).apply(instance, (color, scale, alpha, lift, lifetime, jet) -> new GasParticleOptions(color, scale, alpha, lift, lifetime, jet)));

	/**
	 * Wire order is color, scale, alpha, lift, lifetime, jet, and jet is always written, unlike in
	 * the map form.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, GasParticleOptions> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.VECTOR3F, GasParticleOptions::color,
			ByteBufCodecs.FLOAT, GasParticleOptions::scale, ByteBufCodecs.FLOAT, GasParticleOptions::alpha, ByteBufCodecs.FLOAT, GasParticleOptions::lift,
			ByteBufCodecs.VAR_INT, GasParticleOptions::lifetime, ByteBufCodecs.FLOAT, GasParticleOptions::jet, GasParticleOptions::new);

	/** A puff that is not blown out */
	public GasParticleOptions(Vector3f color, float scale, float alpha, float lift, int lifetime) {
		// A jet of 0 is what marks a puff as not blown out.
		this(color, scale, alpha, lift, lifetime, 0f);
	}

	/** A puff with its colour given as separate components */
	public GasParticleOptions(float r, float g, float b, float scale, float alpha, float lift, int lifetime) {
		// The components are stored as given, with nothing keeping them within 0 to 1.
		this(new Vector3f(r, g, b), scale, alpha, lift, lifetime);
	}

	/** The same puff, blown out with the given jet */
	public GasParticleOptions blown(float decay) {
		// Every field but the jet is kept, and the argument becomes the jet.
		return new GasParticleOptions(color, scale, alpha, lift, lifetime, decay);
	}

	@Override
	@SuppressWarnings("unchecked")
	public ParticleType<GasParticleOptions> getType() {
		// The cast holds only while GAS is registered for GasParticleOptions.
		return (ParticleType<GasParticleOptions>) (ParticleType<?>) CEParticles.GAS.get();
	}

}
