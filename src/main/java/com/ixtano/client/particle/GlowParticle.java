package com.ixtano.client.particle;

import com.ixtano.content.effects.GlowParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;

public class GlowParticle extends TextureSheetParticle {

	private final GlowParticleOptions options;

	protected GlowParticle(ClientLevel level,
			double x, double y, double z,
			double xSpeed, double ySpeed, double zSpeed,
			GlowParticleOptions options,
			SpriteSet sprites) {
		super(level, x, y, z);
		this.options = options;

		this.xd = xSpeed;
		this.yd = ySpeed;
		this.zd = zSpeed;

		/*
		 * Drag quickly dissipates the creation velocity. Without weight there is no gravity; a
		 * weighted mote falls in proportion to its weight.
		 */
		this.friction = 0.88f;
		// Weight is clamped to 0..1, so gravity ranges from 0 to 0.07.
		this.gravity = options.weight() > 0 ? 0.07f * Mth.clamp(options.weight(), 0f, 1f) : 0f;
		this.hasPhysics = false;

		// Size and lifetime vary by ±20%, and lifetime is at least 2 ticks.
		this.quadSize = options.size() * (0.8f + this.random.nextFloat() * 0.4f);
		this.lifetime = Math.max(2, Math.round(options.lifetime() * (0.8f + this.random.nextFloat() * 0.4f)));

		// Randomize the initial rotation angle for each particle.
		this.roll = this.oRoll = this.random.nextFloat() * Mth.TWO_PI;

		// Start at the "from" colour; tick() moves toward the "to" colour.
		this.rCol = options.from().x();
		this.gCol = options.from().y();
		this.bCol = options.from().z();

		// Gradually fade in to prevent flashing.
		this.alpha = 0f;

		this.pickSprite(sprites);
	}

	@Override
	public net.minecraft.client.particle.ParticleRenderType getRenderType() {
		// Additive motes use the glow layer; others the vanilla translucent sheet.
		return this.options.additive()
				? ParticleLayer.GLOW
				: ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
	}

	/*
	 * Additive motes are drawn fullbright.
	 */
	@Override
	protected int getLightColor(float partialTick) {
		// Packed light with both block and sky light at their maximum.
		return this.options.additive() ? 0xF000F0 : super.getLightColor(partialTick);
	}

	@Override
	public float getQuadSize(float partialTick) {
		float age = Mth.clamp((this.age + partialTick) / this.lifetime, 0f, 1f);

		// Size moves linearly from quadSize at birth to quadSize * growth at the end of life.
		return this.quadSize * Mth.lerp(age, 1f, this.options.growth());
	}

	@Override
	public void tick() {
		/*
		 * Smooth overlapping sinusoids replacing per-tick noise. Velocity changes become smooth,
		 * producing drifting in opposite directions. Time controls phase directly.
		 *
		 * The multipliers on x, y, and z determine that the three components are derived from
		 * different functions of different space coordinates, preventing synchronous sway.
		 *
		 * Weight damps the drift, and a weighted mote sways even less vertically.
		 */
		double time = this.age * 0.35;
		// With weight 0 and size 0.1, drift is 0.006 + 0.005 = 0.011; with weight 1 it is 0.15 of
		// that, 0.00165.
		double drift = (0.006 + this.quadSize * 0.05) * (1 - 0.85 * Mth.clamp(this.options.weight(), 0f, 1f));
		this.xd += Math.sin(this.y * 19 + time + this.z * 7) * drift;
		// A weighted mote keeps only 0.2 of the vertical sway.
		this.yd += Math.sin(this.z * 17 + time * 1.3 + this.x * 5) * drift * (this.options.weight() > 0 ? 0.2 : 1.0);
		this.zd += Math.sin(this.x * 21 + time * 0.8 + this.y * 6) * drift;

		// A small random spin, biased to one side.
		this.oRoll = this.roll;
		// The factor spans -0.3 to 0.7, so the roll gains 0.008 per tick on average.
		this.roll += 0.04f * (this.random.nextFloat() - 0.3f);

		super.tick();
		if (this.removed) return;

		float age = (float) this.age / this.lifetime;
		// Colour is recomputed from the fraction of life, so it reaches the "to" colour at the
		// end.
		this.rCol = Mth.lerp(age, this.options.from().x(), this.options.to().x());
		this.gCol = Mth.lerp(age, this.options.from().y(), this.options.to().y());
		this.bCol = Mth.lerp(age, this.options.from().z(), this.options.to().z());

		// Gradual entry and slight fadeout. Quadratic fade prevents abrupt disappearance. Alpha multiplies over both.
		float fadeOut = 1f - age * age;
		// At half life, fadeOut is 0.75, giving 0.75 of the options' alpha.
		this.alpha = this.options.alpha() * Math.min(1f, (this.age + 1) / 2f) * fadeOut;
	}

	public static class Provider implements ParticleProvider<GlowParticleOptions> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(GlowParticleOptions options, ClientLevel level,
				double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
			return new GlowParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, options, this.sprites);
		}
	}
}
