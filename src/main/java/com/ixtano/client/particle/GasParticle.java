package com.ixtano.client.particle;

import com.ixtano.content.effects.ExhaustJet;
import com.ixtano.content.effects.GasParticleOptions;
import com.ixtano.content.effects.ParticleLayerOrder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class GasParticle extends TextureSheetParticle {

	/** Base size, the extra size factor of a jet puff, and the fraction of the size a puff starts
	 *  at. */
	private static final float FULL_SIZE = 0.30f, JET_SIZE = 1.5f, STARTING_SIZE = 0.45f;

	/** Scales the options' lift into an upward pull. */
	private static final float VANILLA_SMOKE_LIFT = 0.25f;

	/** Ticks over which the puff fades in. */
	private static final float FADE_IN = 2f;

	/**
	 * Size factor applied while rendering: {@link #render} moves the particle along the view ray by
	 * the scale from {@link ParticleLayerOrder#gasPushScale} and scales its size to match, then puts
	 * the position back.
	 */
	private float push = 1f;
	private final float solid;
	private final float swirl;
	private float jet;
	private final float exit;
	private final double alongX, alongY, alongZ;
	private double driftX, driftY, driftZ;

	protected GasParticle(ClientLevel level,
			double x, double y, double z,
			double xSpeed, double ySpeed, double zSpeed,
			GasParticleOptions options,
			SpriteSet sprites) {
		super(level, x, y, z);
		this.solid = options.alpha();
		this.swirl = this.random.nextFloat() * Mth.TWO_PI;
		this.xd = xSpeed;
		this.yd = ySpeed;
		this.zd = zSpeed;

		// The exit speed and direction drive the jet's own slowdown in tick().
		double exit = Math.sqrt(xSpeed * xSpeed + ySpeed * ySpeed + zSpeed * zSpeed);
		// A jet needs both a positive jet option and an exit speed above 0.01. This also keeps the
		// direction below from dividing by a near-zero speed.
		this.jet = options.jet() > 0 && exit > 0.01f ? options.jet() : 0f;
		this.exit = (float) exit;
		// Unit direction of the exit velocity, or zero when there is no jet.
		this.alongX = this.jet > 0 ? xSpeed / exit : 0;
		this.alongY = this.jet > 0 ? ySpeed / exit : 0;
		this.alongZ = this.jet > 0 ? zSpeed / exit : 0;

		this.friction = 0.90f;
		// A positive lift becomes a negative gravity, which raises the puff.
		this.gravity = -options.lift() * VANILLA_SMOKE_LIFT;

		float tint = 0.9f + this.random.nextFloat() * 0.2f;
		this.rCol = Mth.clamp(options.color().x() * tint, 0f, 1f);
		this.gCol = Mth.clamp(options.color().y() * tint, 0f, 1f);
		this.bCol = Mth.clamp(options.color().z() * tint, 0f, 1f);

		// Starts invisible; tick() fades it in over FADE_IN ticks.
		this.alpha = 0f;
		this.quadSize = FULL_SIZE * options.scale()
				* (0.85f + this.random.nextFloat() * 0.3f)
				* (this.jet > 0 ? JET_SIZE : 1f);
		// Lifetime varies by ±20% and is at least 2 ticks.
		this.lifetime = Math.max(2, Math.round(options.lifetime() * (0.8f + this.random.nextFloat() * 0.4f)));
		this.pickSprite(sprites);
	}

	@Override
	public net.minecraft.client.particle.ParticleRenderType getRenderType() {
		return ParticleLayer.GAS;
	}

	@Override
	public float getQuadSize(float partialTick) {
		float age = Mth.clamp((this.age + partialTick) / this.lifetime, 0f, 1f);

		// Most of the size is there from the start; the rest grows in with the square root of age.
		return this.quadSize * (STARTING_SIZE + (1f - STARTING_SIZE) * (float) Math.sqrt(age)) * this.push;
	}

	@Override
	public void render(VertexConsumer buffer, Camera camera, float partialTick) {
		Vec3 eye = camera.getPosition();
		double lx = Mth.lerp(partialTick, this.xo, this.x);
		double ly = Mth.lerp(partialTick, this.yo, this.y);
		double lz = Mth.lerp(partialTick, this.zo, this.z);
		double dx = lx - eye.x, dy = ly - eye.y, dz = lz - eye.z;
		double scale = com.ixtano.content.effects.ParticleLayerOrder
				.gasPushScale(Math.sqrt(dx * dx + dy * dy + dz * dz));

		// The current and previous positions are saved. Both are set to the pushed point so
		// interpolation inside super.render lands exactly there. The finally block restores them,
		// and push, even if rendering throws.
		double bx = this.x, by = this.y, bz = this.z, px = this.xo, py = this.yo, pz = this.zo;
		this.xo = this.x = eye.x + dx * scale;
		this.yo = this.y = eye.y + dy * scale;
		this.zo = this.z = eye.z + dz * scale;
		// Scaling the size by the same factor as the distance from the eye keeps the puff's
		// on-screen size unchanged.
		this.push = (float) scale;
		try {
			super.render(buffer, camera, partialTick);
		} finally {
			this.x = bx; this.y = by; this.z = bz;
			this.xo = px; this.yo = py; this.zo = pz;
			this.push = 1f;
		}
	}

	@Override
	public void tick() {
		float body = this.jet > 0 ? ExhaustJet.step(this.exit, this.jet, this.age) : 0f;
		if (this.jet > 0) {
			// Each tick, velocity is rebuilt as drift plus the jet body along the exit direction.
			// This replaces whatever friction did to the jet part last tick.
			this.xd = this.driftX + this.alongX * body;
			this.yd = this.driftY + this.alongY * body;
			this.zd = this.driftZ + this.alongZ * body;
		}

		// A sideways swirl that grows with age.
		float billow = 0.0025f * this.age / this.lifetime;
		this.xd += Mth.sin(this.age * 0.3f + this.swirl) * billow;
		this.zd += Mth.cos(this.age * 0.3f + this.swirl) * billow;

		super.tick();
		if (this.removed) return;

		if (this.jet > 0) unblow(body);

		float age = (float) this.age / this.lifetime;
		// At half life, alpha is 0.75 of solid once the two-tick fade-in has passed.
		this.alpha = this.solid * Math.min(1f, this.age / FADE_IN) * (1f - age * age);

		// Gas entering a fluid disappears; checked every fourth tick.
		if ((this.age & 3) == 0 && !this.level.getFluidState(BlockPos.containing(this.x, this.y, this.z)).isEmpty()) {
			this.remove();
		}
	}

	private void unblow(float body) {
		// The parent tick multiplied velocity by friction, so body * friction is the jet's share.
		// The remainder is kept as drift for the next rebuild.
		double transported = body * this.friction;
		// A zero component on an axis the jet pushes along is taken as a stall.
		boolean stalled = this.xd == 0 && this.alongX != 0
				|| this.yd == 0 && this.alongY != 0
				|| this.zd == 0 && this.alongZ != 0;

		this.driftX = this.xd - this.alongX * transported;
		this.driftY = this.yd - this.alongY * transported;
		this.driftZ = this.zd - this.alongZ * transported;

		// Clearing jet stops later ticks from rebuilding velocity from the jet body.
		if (stalled || body == 0f) {
			this.jet = 0f;
			// A stalled puff stops; a spent jet leaves only the drift.
			this.xd = stalled ? 0 : this.driftX;
			this.yd = stalled ? 0 : this.driftY;
			this.zd = stalled ? 0 : this.driftZ;
		}
	}

	public static class Provider implements ParticleProvider<GasParticleOptions> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(GasParticleOptions options, ClientLevel level,
				double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
			return new GasParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, options, this.sprites);
		}
	}
}
