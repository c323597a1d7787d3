package com.ixtano.client.particle;

import com.ixtano.content.effects.DraughtParticleOptions;
import com.ixtano.content.effects.IntakeDraw;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/**
 * A thin streak of drawn air moving toward an engine intake. Its position is not simulated; each
 * tick it is placed along the line from its origin to the intake mouth as {@link IntakeDraw}
 * dictates.
 */
public class DraughtParticle extends StreakParticle {

	/** Base width of the streak. */
	private static final float WIDTH = 0.014f;

	/** Alpha of the streak, and the points of its life at which it finishes growing and starts
	 *  narrowing. */
	private static final float SOLID = 0.24f, GROWING = 0.35f, NARROWING = 0.85f;

	/**
	 * The mouth is an absolute point, and the offset points from the mouth back to the origin. For
	 * example, origin x 0 and toMouth x 1 give mouthX 1 and offX -1; a progress of 0.25 places the
	 * streak at x 0.75.
	 */
	private final double mouthX, mouthY, mouthZ;
	private final double offX, offY, offZ;
	private final int ticks;

	/** Bounds on the streak's half length. */
	private static final double SHORTEST = 0.05, LONGEST = 0.16;

	protected DraughtParticle(ClientLevel level,
			double originX, double originY, double originZ,
			double toMouthX, double toMouthY, double toMouthZ,
			int ticks) {
		// Starts with zero velocity; tick() derives the velocity from the placed positions.
		super(level, originX, originY, originZ, 0, 0, 0);
		this.mouthX = originX + toMouthX;
		this.mouthY = originY + toMouthY;
		this.mouthZ = originZ + toMouthZ;
		this.offX = -toMouthX;
		this.offY = -toMouthY;
		this.offZ = -toMouthZ;
		// At least one tick, so the divisions by ticks never divide by zero. With one tick, the
		// streak is removed on its first tick.
		this.ticks = Math.max(1, ticks);
		this.lifetime = this.ticks;
		this.hasPhysics = false;
		this.gravity = 0f;

		// Slightly varied stroke widths.
		this.quadSize = WIDTH * (0.8f + this.random.nextFloat() * 0.4f);

		// A faint grey-blue.
		float grey = 0.68f + this.random.nextFloat() * 0.1f;
		this.rCol = grey;
		this.gCol = grey + 0.03f;
		this.bCol = grey + 0.07f;

		this.alpha = SOLID;
	}

	/**
	 * At least the width and {@link #SHORTEST}, otherwise twice the speed capped at {@link #LONGEST}.
	 */
	@Override
	protected double halfLength(double width, double speed) {
		double shortest = Math.max(width, SHORTEST);
		// With width 0.014, a speed of 0.03 gives min(0.16, 0.06) = 0.06. A speed of 0.01 gives
		// 0.02, which is raised to the 0.05 floor.
		return Math.max(shortest, Math.min(LONGEST, speed * 2));
	}

	/** Lit by the block light where it is, or dark in unloaded chunks. */
	@Override
	protected int getLightColor(float partialTick) {
		BlockPos pos = BlockPos.containing(this.x, this.y, this.z);
		return this.level.hasChunkAt(pos) ? LevelRenderer.getLightColor(this.level, pos) : 0;
	}

	@Override
	public float getQuadSize(float partialTick) {
		float age = Mth.clamp((this.age + partialTick) / this.ticks, 0f, 1f);
		// Grows to full width early, then narrows over the last part of its life.
		float drawing = Math.min(1f, age / GROWING);
		// Width is full from 0.35 of life, then falls linearly from 1 at 0.85 to 0.3 at the end.
		// At 0.925 of life it is 0.65.
		float lifting = age < NARROWING ? 1f : 1f - (age - NARROWING) / (1f - NARROWING) * 0.7f;
		return this.quadSize * drawing * lifting;
	}

	@Override
	public void tick() {
		// The old position is saved before placing, so the velocity difference and render
		// interpolation both span exactly this tick.
		this.xo = this.x; this.yo = this.y; this.zo = this.z;

		// Removal is checked before placing, so the last placed position is at age ticks - 1.
		if (++this.age >= this.ticks) {
			this.remove();
			return;
		}

		// Progress scales the mouth-to-origin offset: 1 puts the streak at its origin, and 0 puts
		// it at the mouth.
		float progress = IntakeDraw.left(this.age, this.ticks);
		this.setPos(
				this.mouthX + this.offX * progress,
				this.mouthY + this.offY * progress,
				this.mouthZ + this.offZ * progress);

		// Velocity follows the placed position so the streak points along its path.
		this.xd = this.x - this.xo;
		this.yd = this.y - this.yo;
		this.zd = this.z - this.zo;
	}

	public static class Provider implements ParticleProvider<DraughtParticleOptions> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(DraughtParticleOptions options,
				ClientLevel level,
				double x, double y, double z,
				double toMouthX, double toMouthY, double toMouthZ) {
			DraughtParticle particle = new DraughtParticle(level, x, y, z,
					toMouthX, toMouthY, toMouthZ, options.ticks());
			particle.pickSprite(this.sprites);
			return particle;
		}
	}
}
