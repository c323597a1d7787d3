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
 * Everything a glow puff needs - a colour gradient to travel, a size, a life and a blend mode
 *
 * @param from     The colour it starts at
 * @param to       The colour it ends at
 * @param size     How large it starts
 * @param alpha    How bright it starts
 * @param growth   How much its size changes over its life
 * @param lifetime The ticks it gets
 * @param additive Whether it blends additively
 * @param weight   How heavy the puff is, 0 by default
 */
public record GlowParticleOptions(Vector3f from, Vector3f to, float size, float alpha, float growth, int lifetime, boolean additive, float weight) implements ParticleOptions {

	/**
	 * Only weight is optional, falling back to 0; every other field must be present.
	 */
	public static final MapCodec<GlowParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			ExtraCodecs.VECTOR3F.fieldOf("from").forGetter(GlowParticleOptions::from),
			ExtraCodecs.VECTOR3F.fieldOf("to").forGetter(GlowParticleOptions::to),
			Codec.FLOAT.fieldOf("size").forGetter(GlowParticleOptions::size),
			Codec.FLOAT.fieldOf("alpha").forGetter(GlowParticleOptions::alpha),
			Codec.FLOAT.fieldOf("growth").forGetter(GlowParticleOptions::growth),
			Codec.INT.fieldOf("lifetime").forGetter(GlowParticleOptions::lifetime),
			Codec.BOOL.fieldOf("additive").forGetter(GlowParticleOptions::additive),
			Codec.FLOAT.optionalFieldOf("weight", 0f).forGetter(GlowParticleOptions::weight)
	).apply(instance, (from, to, size, alpha, growth, lifetime, additive, weight) -> new GlowParticleOptions(from, to, size, alpha, growth, lifetime, additive, weight)));

	/**
	 * The decoder must read in the order written here: from, to, size, alpha, growth, lifetime,
	 * additive, weight. Java evaluates constructor arguments left to right, which is what keeps
	 * the reads below in that order, so do not reorder them.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, GlowParticleOptions> STREAM_CODEC = StreamCodec.of((buffer, o) -> {
		ByteBufCodecs.VECTOR3F.encode(buffer, o.from);
		ByteBufCodecs.VECTOR3F.encode(buffer, o.to);
		buffer.writeFloat(o.size);
		buffer.writeFloat(o.alpha);
		buffer.writeFloat(o.growth);
		buffer.writeVarInt(o.lifetime);
		buffer.writeBoolean(o.additive);
		buffer.writeFloat(o.weight);
	}, buffer -> new GlowParticleOptions(ByteBufCodecs.VECTOR3F.decode(buffer), ByteBufCodecs.VECTOR3F.decode(buffer), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readVarInt(), buffer
			.readBoolean(), buffer.readFloat()));

	/** A puff without weight */
	public GlowParticleOptions(Vector3f from, Vector3f to, float size, float alpha, float growth, int lifetime, boolean additive) {
		// Weight 0 is the same value the map form falls back to.
		this(from, to, size, alpha, growth, lifetime, additive, 0f);
	}

	/** An additive puff, colours given as 0xRRGGBB */
	public static GlowParticleOptions fire(int from, int to, float size, float alpha, float growth, int lifetime) {
		// Always additive and weightless.
		return new GlowParticleOptions(rgb(from), rgb(to), size, alpha, growth, lifetime, true);
	}

	/** A non-additive puff, colours given as 0xRRGGBB */
	public static GlowParticleOptions mist(int from, int to, float size, float alpha, float growth, int lifetime) {
		// Never additive, and weightless.
		return new GlowParticleOptions(rgb(from), rgb(to), size, alpha, growth, lifetime, false);
	}

	/**
	 * A non-additive puff with a weight, colours given as 0xRRGGBB
	 *
	 * @param weight How heavy the puff is
	 */
	public static GlowParticleOptions vapour(int from, int to, float size, float alpha, float growth, int lifetime, float weight) {
		// The only factory that sets a weight.
		return new GlowParticleOptions(rgb(from), rgb(to), size, alpha, growth, lifetime, false, weight);
	}

	/**
	 * Only the low 24 bits count. 0xFF8000 gives (1, 128/255 ≈ 0.502, 0).
	 */
	private static Vector3f rgb(int colour) {
		return new Vector3f(((colour >> 16) & 0xFF) / 255f, ((colour >> 8) & 0xFF) / 255f, (colour & 0xFF) / 255f);
	}

	@Override
	@SuppressWarnings("unchecked")
	public ParticleType<GlowParticleOptions> getType() {
		// The cast holds only while GLOW is registered for GlowParticleOptions.
		return (ParticleType<GlowParticleOptions>) (ParticleType<?>) CEParticles.GLOW.get();
	}

}
