/*
 * Every 20 client ticks, the code scans the block entities in an 11-by-11 chunk square around the
 * player. It looks for controller fluid tanks and pipes holding nitrous, and records the nearest
 * ones, up to each cap, in a shared position-keyed map of per-block frost state. Each frame after
 * block entities render, that state is eased toward cold or warm with FrostLevel and stale entries
 * are pruned. A Painter then writes translucent quads over the boxes FrostShape supplies, in a
 * haze pass and a glint pass mapped by FrostTexture. The scan only sets targets; the render pass
 * advances levels using elapsed game time.
 */
package com.ixtano.client.render;

import com.ixtano.IxtaNo;
import com.ixtano.registry.CEFluids;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.content.fluids.PipeConnection;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlockEntity;
import com.simibubi.create.content.fluids.pipes.StraightPipeBlockEntity;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Draws frost over nearby fluid tanks and pipes that hold nitrous.
 *
 * <p>The shapes, timing and texture mapping live in {@link FrostShape},
 * {@link FrostLevel} and {@link FrostTexture}; this class is the Minecraft glue.
 */
public final class ColdFrost {

	/** Most tanks drawn at once. */
	public static final int MAX_TANKS = 24;
	/** Most pipes drawn at once. */
	public static final int MAX_PIPES = 128;

	/**
	 * Chunk radius of the scan: dx and dz run from -5 to 5, so 121 chunks are checked.
	 */
	private static final int SCAN_CHUNKS = 5;
	/**
	 * Client ticks between scans; countdown starts at 0, so the first tick in a world scans at
	 * once.
	 */
	private static final int SCAN_EVERY = 20;
	private static final ResourceLocation TEXTURE = IxtaNo.asResource("textures/block/frost.png");

	/** What the last scan decided about one block. */
	private record Cold(BlockPos pos, List<FrostShape.Box> boxes, int width, int height, float fill) {
	}

	/** What one block actually shows — updated every frame so it builds and melts. */
	private static final class Rime {
		/**
		 * Current frost amount, 0..1, advanced each frame by FrostLevel.step.
		 */
		float level;
		/**
		 * Game time of the last frame this entry was stepped; -1 makes the first frame use zero
		 * elapsed time.
		 */
		float stamp = -1;
		boolean cold;
		List<FrostShape.Box> boxes = List.of();
		int width;
		int height;
		/**
		 * Stays -1 until keep first records a fill, which lets keep tell a brand-new entry apart.
		 */
		float fill = -1;
		/**
		 * Fill level actually drawn, eased each frame toward fill.
		 */
		float shownFill;
	}

	/**
	 * Entries are created only by keep and removed by the render pass, or all at once when there
	 * is no level or player.
	 */
	private static final Map<BlockPos, Rime> RIME = new HashMap<>();
	private static int countdown;
	private static final int STRIPS = 8;

	private ColdFrost() {
	}

	private static boolean isNitrous(FluidStack stack) {
		return CEFluids.isNitrous(stack);
	}

	// --- client tick -------------------------------------------------------

	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		ClientLevel level = mc.level;
		// Leaving the world drops all frost so nothing carries over to the next level.
		if (level == null || mc.player == null) {
			RIME.clear();
			return;
		}
		if (--countdown > 0) {
			return;
		}
		countdown = SCAN_EVERY;
		scan(level, mc.player.position());
	}

	private static void scan(ClientLevel level, Vec3 eye) {
		List<Cold> tanks = new ArrayList<>();
		List<Cold> pipes = new ArrayList<>();

		ChunkPos centre = new ChunkPos(BlockPos.containing(eye));
		for (int dx = -SCAN_CHUNKS; dx <= SCAN_CHUNKS; dx++) {
			for (int dz = -SCAN_CHUNKS; dz <= SCAN_CHUNKS; dz++) {
				// Passing false avoids loading chunks; unloaded ones come back null and are
				// skipped.
				LevelChunk chunk = level.getChunkSource().getChunk(centre.x + dx, centre.z + dz, false);
				if (chunk == null) {
					continue;
				}
				for (BlockEntity be : chunk.getBlockEntities().values()) {
					if (be instanceof FluidTankBlockEntity tank) {
						// Only the controller is taken, so a multiblock tank is recorded once with
						// the controller's width, height and fill.
						if (tank.isController() && isNitrous(tank.getTankInventory().getFluid())) {
							tanks.add(new Cold(tank.getBlockPos(),
									List.of(FrostShape.tank(tank.getWidth(), tank.getHeight(), tank.getFillState())),
									tank.getWidth(), tank.getHeight(), tank.getFillState()));
						}
					} else if (be instanceof FluidPipeBlockEntity || be instanceof StraightPipeBlockEntity) {
						Set<FrostShape.Face> arms = coldArms(be);
						if (arms != null) {
							// Pipes carry no width, height or fill level.
							pipes.add(new Cold(be.getBlockPos(), FrostShape.pipe(arms), 0, 0, 0));
						}
					}
				}
			}
		}

		// Mark everything warm, then mark cold again whatever this pass found;
		// the rest melts away.
		for (Rime rime : RIME.values()) {
			rime.cold = false;
		}
		// Tanks and pipes are capped separately, each keeping its nearest entries.
		keep(tanks, MAX_TANKS, eye);
		keep(pipes, MAX_PIPES, eye);
	}

	/**
	 * The faces this pipe can carry flow through, or {@code null} if none of
	 * them is carrying nitrous.
	 */
	private static Set<FrostShape.Face> coldArms(BlockEntity pipe) {
		FluidTransportBehaviour transport = BlockEntityBehaviour.get(pipe, FluidTransportBehaviour.TYPE);
		// A pipe with no behaviour or no interfaces yet counts as not cold.
		if (transport == null || transport.interfaces == null) {
			return null;
		}
		boolean cold = false;
		Set<FrostShape.Face> arms = EnumSet.noneOf(FrostShape.Face.class);
		for (Map.Entry<Direction, PipeConnection> side : transport.interfaces.entrySet()) {
			if (!transport.canHaveFlowToward(pipe.getBlockState(), side.getKey())) {
				// No flow can pass this side.
				continue;
			}
			// Direction and Face declare their constants in the same order, so the ordinal
			// converts one to the other.
			arms.add(FrostShape.Face.values()[side.getKey().ordinal()]);
			PipeConnection.Flow flow = transport.getFlow(side.getKey());
			if (flow != null && isNitrous(flow.fluid)) {
				cold = true;
			}
		}
		// Once any side carries nitrous, every flow-capable side becomes an arm, including sides
		// carrying other fluids.
		return cold ? arms : null;
	}

	private static void keep(List<Cold> found, int most, Vec3 eye) {
		// Sorted nearest-first by squared distance from the player to each block's centre.
		found.sort((a, b) -> Double.compare(a.pos.distToCenterSqr(eye), b.pos.distToCenterSqr(eye)));
		for (Cold cold : found.subList(0, Math.min(most, found.size()))) {
			// An existing entry is reused, so its level keeps easing instead of restarting at
			// zero.
			Rime rime = RIME.computeIfAbsent(cold.pos, k -> new Rime());
			rime.cold = true;
			rime.boxes = cold.boxes;
			rime.width = cold.width;
			rime.height = cold.height;
			// On a new entry, shownFill snaps to the scanned fill, so a half-full tank appears at
			// half height rather than sweeping up from empty.
			if (rime.fill < 0) {
				rime.shownFill = cold.fill;
			}
			rime.fill = cold.fill;
		}
	}

	// --- render ------------------------------------------------------------

	public static void onRender(RenderLevelStageEvent event) {
		// Drawing after block entities puts the frost over the tank and pipe models.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES || RIME.isEmpty()) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		ClientLevel level = mc.level;
		if (level == null) {
			return;
		}
		// Time in ticks with the partial tick added, so easing stays smooth between ticks.
		float now = level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
		Vec3 camera = event.getCamera().getPosition();
		PoseStack pose = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
		RenderType type = RenderType.entityTranslucentCull(TEXTURE);
		VertexConsumer out = null;

		List<BlockPos> gone = new ArrayList<>();
		for (Map.Entry<BlockPos, Rime> entry : RIME.entrySet()) {
			Rime rime = entry.getValue();
			float dt = rime.stamp < 0 ? 0 : now - rime.stamp;
			rime.level = FrostLevel.step(rime.level, rime.cold, dt);
			rime.stamp = now;
			if (rime.width > 0 && rime.fill >= 0) {
				// Exponential ease toward the scanned fill, for tanks only: with dt = 8 ticks the
				// factor is 1 - e^-1, about 0.63 of the gap.
				rime.shownFill += (rime.fill - rime.shownFill) * (1 - (float) Math.exp(-dt / 8));
			}

			// Drop blocks that are no longer a tank or a pipe.
			BlockEntity there = level.getBlockEntity(entry.getKey());
			// A block that changed into something else is dropped regardless of its frost level.
			if (!(there instanceof FluidTankBlockEntity)
					&& !(there instanceof FluidPipeBlockEntity)
					&& !(there instanceof StraightPipeBlockEntity)) {
				gone.add(entry.getKey());
				continue;
			}
			// A warm entry is forgotten only once it has fully melted.
			if (rime.level <= 0 && !rime.cold) {
				gone.add(entry.getKey());
				continue;
			}
			// Nearly invisible frost is kept but not drawn.
			if (rime.level <= 0.01f) {
				continue;
			}
			// The buffer is fetched lazily, so endBatch runs only when something was drawn.
			if (out == null) {
				out = buffers.getBuffer(type);
			}

			BlockPos at = entry.getKey();
			int light = LightTexture.pack(
					level.getBrightness(LightLayer.BLOCK, at),
					level.getBrightness(LightLayer.SKY, at));
			Painter painter = new Painter(pose.last(), out, at, camera, light);

			// Pipes are recorded with width 0. A tank draws a full-height box, and the fill is
			// applied through opacity instead. For example, height 3 and shownFill 0.5 give fill
			// 0.5 with a fade band of 1/3.
			boolean tank = rime.width > 0 && rime.fill >= 0;
			List<FrostShape.Box> boxes = tank
					? List.of(FrostShape.tank(rime.width, rime.height, 1))
					: rime.boxes;
			painter.level = rime.level;
			painter.fill = tank ? FrostLevel.plateau(rime.shownFill, rime.height) : -1;
			painter.band = tank ? FrostLevel.fade(rime.height) : 1;
			// Opacity heights become fractions of the whole tank, or of one block for a pipe.
			painter.span = rime.width > 0 ? rime.height : 1;

			// Layers form the outer loop, so all haze quads for a block are written before its
			// glint quads.
			for (int layer = 0; layer < FrostTexture.LAYERS; layer++) {
				for (FrostShape.Box box : boxes) {
					if (box.y1() - box.y0() <= 0.034) {
						continue;
					}
					// The glint box is pushed past the drawn faces so it sits just outside the
					// haze.
					painter.draw(layer == FrostTexture.GLINT ? box.grow(FrostTexture.GLINT_LIFT) : box, layer);
				}
			}
		}
		// Removal waits until iteration over the map is finished.
		gone.forEach(RIME::remove);

		if (out != null) {
			buffers.endBatch(type);
		}
	}

	/**
	 * Writes frost quads onto one block's boxes, split into one-block cells
	 * across and eighth-block strips up each side.
	 */
	private static final class Painter {
		private final PoseStack.Pose m;
		private final VertexConsumer out;
		private final double ox;
		private final double oy;
		private final double oz;
		/**
		 * Block coordinates feed the texture variant hash, so each face keeps its orientation
		 * between frames.
		 */
		private final int bx;
		private final int by;
		private final int bz;
		private final int light;

		/**
		 * Set by onRender before each block's boxes are drawn; layer is set by draw.
		 */
		private float level;
		private float fill;
		private float band;
		private float span;
		private int layer;

		Painter(PoseStack.Pose m, VertexConsumer out, BlockPos at, Vec3 camera, int light) {
			this.m = m;
			this.out = out;
			bx = at.getX();
			by = at.getY();
			bz = at.getZ();
			// Work in camera-relative coordinates to keep vertex precision.
			ox = bx - camera.x;
			oy = by - camera.y;
			oz = bz - camera.z;
			this.light = light;
		}

		void draw(FrostShape.Box box, int layer) {
			this.layer = layer;

			if (box.draws(FrostShape.Face.NORTH)) {
				// North and south faces run u along x; west and east run it along z.
				side(box.x0(), box.x1(), box.y0(), box.y1(), box.z0(), 0, 0, -1, true);
			}
			if (box.draws(FrostShape.Face.SOUTH)) {
				side(box.x0(), box.x1(), box.y0(), box.y1(), box.z1(), 0, 0, 1, true);
			}
			if (box.draws(FrostShape.Face.WEST)) {
				side(box.z0(), box.z1(), box.y0(), box.y1(), box.x0(), -1, 0, 0, false);
			}
			if (box.draws(FrostShape.Face.EAST)) {
				side(box.z0(), box.z1(), box.y0(), box.y1(), box.x1(), 1, 0, 0, false);
			}
			if (box.draws(FrostShape.Face.UP)) {
				flat(box, box.y1(), 1);
			}
			if (box.draws(FrostShape.Face.DOWN)) {
				flat(box, box.y0(), -1);
			}
		}

		/** One side: u along the face, v up it, dist fixed across it. */
		private void side(double a0, double a1, double y0, double y1, double dist, float nx, float ny, float nz, boolean uIsX) {
			// The code walks up the face in eighth-block strips. Each strip takes its opacity at
			// its bottom and top edges, and the vertex alpha blends between them.
			for (double ba = y0; ba < y1;) {
				double bb = next(ba, y1, 0.125);
				float alphaLow = opacity(ba);
				float alphaHigh = opacity(bb);
				// Strips transparent at both edges are skipped.
				if (alphaLow <= 0.003f && alphaHigh <= 0.003f) {
					ba = bb;
					continue;
				}
				// vcell is the whole block holding the strip's middle, so ba - vcell and bb -
				// vcell lie in 0..1 for the texture.
				int vcell = (int) Math.floor((ba + bb) / 2);

				// Across the face, cells are one block wide, so the texture repeats once per
				// block.
				for (double aa = a0; aa < a1;) {
					double ab = next(aa, a1, 1);
					int cell = (int) Math.floor((aa + ab) / 2);

					// The face index is 3*nx + nz + 3: west 0, north 2, south 4, east 6. Flat
					// faces use 7 and 8, so no two directions share a hash input.
					int variant = FrostTexture.variant(
							uIsX ? bx + cell : (int) Math.floor(bx + dist),
							by + vcell,
							uIsX ? (int) Math.floor(bz + dist) : bz + cell,
							(int) (3 * nx + nz + 3));
					float ua = FrostTexture.u(layer, FrostTexture.mirror(variant, 1, (float) (aa - cell)));
					float ub = FrostTexture.u(layer, FrostTexture.mirror(variant, 1, (float) (ab - cell)));
					float va = FrostTexture.v(FrostTexture.mirror(variant, 2, (float) (ba - vcell)));
					float vb = FrostTexture.v(FrostTexture.mirror(variant, 2, (float) (bb - vcell)));

					// Reverse the run on some faces so every quad winds facing outward.
					boolean flip = (nx + nz < 0) == uIsX;
					double s0 = flip ? ab : aa;
					double s1 = flip ? aa : ab;
					float t0 = flip ? ub : ua;
					float t1 = flip ? ua : ub;

					if (uIsX) {
						quad(s0, ba, dist, s1, ba, dist, s1, bb, dist, s0, bb, dist, t0, t1, va, vb, alphaLow, alphaHigh, nx, ny, nz);
					} else {
						quad(dist, ba, s0, dist, ba, s1, dist, bb, s1, dist, bb, s0, t0, t1, va, vb, alphaLow, alphaHigh, nx, ny, nz);
					}
					aa = ab;
				}
				ba = bb;
			}
		}

		/** A horizontal face at height y: u runs along x, v along z. */
		private void flat(FrostShape.Box box, double y, float ny) {
			// A flat face lies at one height, so it has one opacity throughout.
			float alpha = opacity(y);
			if (alpha <= 0.003f) {
				return;
			}
			for (double ua = box.x0(); ua < box.x1();) {
				double ub = next(ua, box.x1(), 1);
				int xc = (int) Math.floor((ua + ub) / 2);

				for (double va = box.z0(); va < box.z1();) {
					double vb = next(va, box.z1(), 1);
					int zc = (int) Math.floor((va + vb) / 2);

					// The variant uses the block row the face lies in.
					int variant = FrostTexture.variant(bx + xc, (int) Math.floor(by + y), bz + zc, ny > 0 ? 7 : 8);
					float gu0 = FrostTexture.u(layer, FrostTexture.mirror(variant, 1, (float) (ua - xc)));
					float gu1 = FrostTexture.u(layer, FrostTexture.mirror(variant, 1, (float) (ub - xc)));
					float gv0 = FrostTexture.v(FrostTexture.mirror(variant, 2, (float) (va - zc)));
					float gv1 = FrostTexture.v(FrostTexture.mirror(variant, 2, (float) (vb - zc)));
					if (ny > 0) {
						// The vertex order is reversed between top and bottom faces so each winds
						// toward its normal.
						quad(ua, y, vb, ub, y, vb, ub, y, va, ua, y, va, gu0, gu1, gv1, gv0, alpha, alpha, 0, 1, 0);
					} else {
						quad(ua, y, va, ub, y, va, ub, y, vb, ua, y, vb, gu0, gu1, gv0, gv1, alpha, alpha, 0, -1, 0);
					}
					va = vb;
				}
				ua = ub;
			}
		}

		private float opacity(double y) {
			// Height as a fraction of the whole tank, or of the block for pipes.
			float frac = (float) (y / span);
			// For example, at level 0.5 with no fill limit, frac 0 gives alpha(0.8) = 0.896 and
			// frac 1 gives alpha(0.2) = 0.104, so frost thins with height.
			float coverage = FrostLevel.creep(level, frac)
					* FrostLevel.reach(frac, fill, band);
			// The glint is the coverage squared, so it shows only where the haze is dense.
			return layer == FrostTexture.GLINT ? FrostTexture.glint(coverage) : coverage;
		}

		private static double next(double from, double to, double step) {
			// Example: from 0.3 with step 0.125 gives 0.375. The epsilon moves a value that rounds
			// just below a boundary past it, so no sliver strip is cut.
			double cut = (Math.floor(from / step + 1.0e-6) + 1) * step;
			return Math.min(to, cut);
		}

		private void quad(double ax, double ay, double az, double bx, double by, double bz,
						  double cx, double cy, double cz, double dx, double dy, double dz,
						  float u0, float u1, float v0, float v1,
						  float alphaLow, float alphaHigh,
						  float nx, float ny, float nz) {
			// The first two vertices take v0 and the low alpha; the last two take v1 and the high
			// alpha.
			vertex(ax, ay, az, u0, v0, alphaLow, nx, ny, nz);
			vertex(bx, by, bz, u1, v0, alphaLow, nx, ny, nz);
			vertex(cx, cy, cz, u1, v1, alphaHigh, nx, ny, nz);
			vertex(dx, dy, dz, u0, v1, alphaHigh, nx, ny, nz);
		}

		private void vertex(double x, double y, double z, float u, float v, float alpha, float nx, float ny, float nz) {
			// Offsets make each position camera-relative before the pose matrix is applied.
			out.addVertex(m, (float) (x + ox), (float) (y + oy), (float) (z + oz))
					.setColor(1, 1, 1, alpha)
					.setUv(u, v)
					.setOverlay(OverlayTexture.NO_OVERLAY)
					.setLight(light)
					.setNormal(m, nx, ny, nz);
		}
	}
}
