/*
 * A short-lived exhaust flame tongue drawn as a streak in the flame render layer. Friction damps
 * its velocity, negative gravity lifts it slightly, and each tick adds random jitter, while its
 * colour and sprite follow its fraction of life through the flame kind. The plain provider always
 * makes gasoline flames; the kind provider takes the kind from the options.
 */
package com.ixtano.client.particle;

import com.ixtano.content.effects.FlameKind;
import com.ixtano.content.effects.FlameMotion;
import com.ixtano.content.effects.FlameParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public class ExhaustFlameParticle extends StreakParticle {

	private final SpriteSet sprites;
	private final float width;
	private final FlameKind kind;

	protected ExhaustFlameParticle(ClientLevel level,
			double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
			SpriteSet sprites) {
		this(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, FlameKind.GASOLINE);
	}

	protected ExhaustFlameParticle(ClientLevel level,
			double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
			SpriteSet sprites, FlameKind kind) {
		super(level, x, y, z, xSpeed, ySpeed, zSpeed);
		this.sprites = sprites;
		this.kind = kind;

		// Strong drag and a slight upward pull.
		this.friction = 0.80f;
		this.gravity = -0.25f;
		this.hasPhysics = false;

		// Width lies between 0.08 and 0.145 and is kept apart from quadSize so that getQuadSize
		// can scale from it.
		this.width = 0.08f + this.random.nextFloat() * 0.065f;
		this.quadSize = this.width;
		// Lives 5 to 9 ticks.
		this.lifetime = 5 + this.random.nextInt(5);

		// Sets the starting colour and sprite so the particle looks right before its first tick.
		colour(0);
		setSpriteFromAge(sprites);
	}

	@Override
	public ParticleRenderType getRenderType() {
		return ParticleLayer.FLAME;
	}

	@Override
	protected double halfLength(double halfWidth, double velocity) {
		return FlameMotion.tongueHalfLength(halfWidth, velocity);
	}

	@Override
	public float getQuadSize(float partialTick) {
		float age = Mth.clamp((this.age + partialTick) / this.lifetime, 0f, 1f);
		// Grows from 0.6 to full width over the first 0.3 of life, then shrinks; at the end it is
		// 1 - 0.7 * 0.75 = 0.475 of the width.
		float grown = age < 0.3f ? 0.6f + (age / 0.3f) * 0.4f : 1f - (age - 0.3f) * 0.75f;
		return this.width * grown;
	}

	@Override
	public void tick() {
		super.tick();
		// super.tick() removes the particle once its lifetime is reached, so further updates are
		// skipped.
		if (this.removed) return;

		// Each component gets a random nudge of at most ±0.01 per tick.
		this.xd += (this.random.nextFloat() - 0.5f) * 0.02;
		this.yd += (this.random.nextFloat() - 0.5f) * 0.02;
		this.zd += (this.random.nextFloat() - 0.5f) * 0.02;

		colour((float) this.age / this.lifetime);
		setSpriteFromAge(this.sprites);
	}

	/*
	 * Colour comes from the flame kind at the given point of life; alpha holds until 0.6 of the
	 * life and then fades, scaled by the kind's strength.
	 */
	private void colour(float age) {
		float[] colour = kind.colour(age);
		this.rCol = colour[0];
		this.gCol = colour[1];
		this.bCol = colour[2];
		// At the end of life, alpha is 1 - 0.4 * 1.6 = 0.36 times the strength.
		this.alpha = (age < 0.6f ? 1f : 1f - (age - 0.6f) * 1.6f) * kind.strength();
	}

	public static class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(SimpleParticleType type, ClientLevel level,
				double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
			return new ExhaustFlameParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
		}
	}

	/** Spawns flames of the kind given in the options. */
	public static class KindProvider implements ParticleProvider<FlameParticleOptions> {
		private final SpriteSet sprites;

		public KindProvider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(FlameParticleOptions options, ClientLevel level,
				double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
			return new ExhaustFlameParticle(level, x, y, z, xSpeed, ySpeed, zSpeed,
					this.sprites, options.kind());
		}
	}
}
