/*
 * Draws rising bubbles inside nearby windowed fluid tanks that hold nitrous. Every twentieth
 * client tick, the tick handler sweeps the 7 by 7 loaded chunks around the player. It keeps
 * controller tanks whose shape is not PLAIN and whose fluid is nitrous, and publishes the nearest
 * twelve as an immutable snapshot in a static list. Each frame, at the AFTER_BLOCK_ENTITIES stage,
 * the render handler re-checks every cached tank and asks BubbleField where each bubble is. It
 * then draws each bubble as a small sphere mesh, built once, into one translucent buffer and
 * flushes that buffer once at the end.
 */
package com.ixtano.client.render;

import com.ixtano.IxtaNo;
import com.ixtano.registry.CEFluids;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * The bubbles drawn rising inside nitrous tanks that have a window.
 *
 * <p>What this draws is a {@link BubbleField}, which knows where and how large the bubbles are.
 * The tanks are found by a periodic sweep of the chunks around the player.
 */
public final class NitrousBubbles {

	/** How many tanks may carry bubbles at once. */
	public static final int MAX_TANKS = 12;

	/** Chunks scanned out from the player, each way. */
	private static final int SCAN_CHUNKS = 3;
	/** Ticks between scans. */
	private static final int SCAN_EVERY = 20;

	/** How opaque the bubbles are. */
	private static final float OPACITY = .7f;

	private static final ResourceLocation TEXTURE = IxtaNo.asResource("textures/block/nitrous_bubble.png");

	/**
	 * Only ever replaced, never changed in place, so the render handler always iterates a complete
	 * list. It is emptied whenever there is no level or player.
	 */
	private static List<FluidTankBlockEntity> tanks = List.of();
	/**
	 * Starts at zero, so the first tick with a world decrements it to -1 and scans at once.
	 */
	private static int countdown;

	private NitrousBubbles() {}

	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		ClientLevel level = mc.level;
		if (level == null || mc.player == null) {
			tanks = List.of();
			return;
		}

		// After a scan sets 20, the next 19 ticks count down to 1 and return; the twentieth
		// reaches 0 and scans again.
		if (--countdown > 0)
			return;
		countdown = SCAN_EVERY;

		Vec3 eye = mc.player.position();
		List<FluidTankBlockEntity> found = new ArrayList<>();

		// With SCAN_CHUNKS 3, the loops below cover dx and dz from -3 to 3, which is 49 chunks.
		ChunkPos centre = new ChunkPos(BlockPos.containing(eye));
		for (int dx = -SCAN_CHUNKS; dx <= SCAN_CHUNKS; dx++) {
			for (int dz = -SCAN_CHUNKS; dz <= SCAN_CHUNKS; dz++) {
				// Passing false asks only for an already loaded chunk, so unloaded chunks come
				// back null and are skipped rather than loaded.
				LevelChunk chunk = level.getChunkSource().getChunk(centre.x + dx, centre.z + dz, false);
				if (chunk == null)
					continue;

				for (BlockEntity be : chunk.getBlockEntities().values()) {
					if (!(be instanceof FluidTankBlockEntity tank))
						continue;
					// Only the controller stands for a multiblock tank.
					if (!tank.isController())
						continue;
					if (!hasWindow(tank))
						continue;
					if (!holdsNitrous(tank))
						continue;

					found.add(tank);
				}
			}
		}

		// Sorts nearest first by squared distance from the player's position to each controller
		// block's centre, so the cap below drops the farthest tanks.
		found.sort((a, b) -> Double.compare(a.getBlockPos().distToCenterSqr(eye), b.getBlockPos().distToCenterSqr(eye)));
		// Finding 20 tanks keeps the 12 nearest; finding 5 keeps all 5.
		tanks = List.copyOf(found.subList(0, Math.min(MAX_TANKS, found.size())));
	}

	private static boolean hasWindow(FluidTankBlockEntity tank) {
		BlockState state = tank.getBlockState();
		if (!state.hasProperty(FluidTankBlock.SHAPE))
			return false;
		// Every shape except PLAIN counts as having a window.
		return state.getValue(FluidTankBlock.SHAPE) != FluidTankBlock.Shape.PLAIN;
	}

	private static boolean holdsNitrous(FluidTankBlockEntity tank) {
		return CEFluids.isNitrous(tank.getTankInventory().getFluid());
	}

	public static void onRender(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES)
			return;
		if (tanks.isEmpty())
			return;

		Minecraft mc = Minecraft.getInstance();
		ClientLevel level = mc.level;
		if (level == null)
			return;

		// Adding the partial tick to game time gives smooth motion between ticks; dividing by 20
		// turns ticks into seconds.
		float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		double time = (level.getGameTime() + partial) / 20.0;

		Vec3 camera = event.getCamera().getPosition();
		PoseStack pose = event.getPoseStack();
		PoseStack.Pose entry = pose.last();
		MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
		RenderType type = RenderType.entityTranslucentCull(TEXTURE);
		// The buffer is requested only when the first bubble is actually drawn, so a frame with no
		// visible bubbles opens and flushes nothing.
		VertexConsumer out = null;

		// One Bubble is reused for every tank and index; BubbleField.at overwrites its fields on
		// each call.
		BubbleField.Bubble bubble = new BubbleField.Bubble();

		for (FluidTankBlockEntity tank : tanks) {
			if (tank.isRemoved()) continue;
			if (tank.getFluidLevel() == null) continue;
			if (!holdsNitrous(tank)) continue; // it may have been drained since the last scan

			// The fluid level is interpolated with the same partial tick, so the surface moves in
			// step with the bubbles.
			BubbleField.Liquid liquid = BubbleField.Liquid.of(tank.getWidth(), tank.getHeight(),
				tank.getFluidLevel().getValue(partial));

			BlockPos pos = tank.getBlockPos();
			// Seeding from the position gives each tank its own bubble pattern, and that pattern
			// stays the same from frame to frame.
			int seed = pos.hashCode();

			// Block light is kept at 8 or more so the bubbles stay visible in dark rooms.
			int light = LightTexture.pack(Math.max(8, level.getBrightness(LightLayer.BLOCK, pos)),
				level.getBrightness(LightLayer.SKY, pos));

			int count = BubbleField.count(liquid);
			for (int i = 0; i < count; i++) {
				// When it returns false, that bubble index is not drawn this frame.
				if (!BubbleField.at(i, seed, time, liquid, bubble))
					continue;

				if (out == null)
					out = buffers.getBuffer(type);

				// Bubble coordinates are offsets from the controller's corner; subtracting the
				// camera position makes them camera-relative for the pose.
				float cx = (float) (pos.getX() + bubble.x - camera.x);
				float cy = (float) (pos.getY() + bubble.y - camera.y);
				float cz = (float) (pos.getZ() + bubble.z - camera.z);

				sphere(out, entry, cx, cy, cz, bubble.size, bubble.alpha * OPACITY, light);
			}
		}

		if (out != null)
			buffers.endBatch(type);
	}

	// A unit sphere of latitude and longitude lines, built once.
	private static final int SEGMENTS = 7;
	/**
	 * The sphere is split into five latitude bands and seven longitude slices.
	 */
	private static final int RINGS = 5;

	/**
	 * This gives 6 × 8 = 48 points, with ring r and segment s stored at r × 8 + s. Column s =
	 * SEGMENTS lands on the same angle as s = 0, so the last slice closes the seam.
	 */
	private static final float[][] BALL = new float[(RINGS + 1) * (SEGMENTS + 1)][3];

	static {
		for (int r = 0; r <= RINGS; r++) {
			// Ring 0 sits at latitude -π/2 (bottom pole) and ring 5 at +π/2 (top pole).
			double lat = Math.PI * (r / (double) RINGS - .5);
			for (int s = 0; s <= SEGMENTS; s++) {
				double lon = 2 * Math.PI * s / (double) SEGMENTS;
				float[] p = BALL[r * (SEGMENTS + 1) + s];
				p[0] = (float) (Math.cos(lat) * Math.cos(lon));
				p[1] = (float) Math.sin(lat);
				p[2] = (float) (Math.cos(lat) * Math.sin(lon));
			}
		}
	}

	/**
	 * Emits one quad per band and slice, 5 × 7 = 35 quads and 140 vertices per bubble. Here j is
	 * the same segment one ring higher.
	 */
	private static void sphere(VertexConsumer out, PoseStack.Pose pose, float cx, float cy, float cz, float size, float alpha, int light) {
		for (int r = 0; r < RINGS; r++) {
			for (int s = 0; s < SEGMENTS; s++) {
				int i = r * (SEGMENTS + 1) + s;
				int j = i + SEGMENTS + 1;

				corner(out, pose, BALL[i],     cx, cy, cz, size, alpha, light);
				corner(out, pose, BALL[i + 1], cx, cy, cz, size, alpha, light);
				corner(out, pose, BALL[j + 1], cx, cy, cz, size, alpha, light);
				corner(out, pose, BALL[j],     cx, cy, cz, size, alpha, light);
			}
		}
	}

	/**
	 * Because the mesh is a unit sphere, each point is also its own outward normal. UV is fixed at
	 * the texture's centre, so every vertex samples the same spot.
	 */
	private static void corner(VertexConsumer out, PoseStack.Pose pose, float[] p, float cx, float cy, float cz, float size, float alpha, int light) {
		out.addVertex(pose, cx + p[0] * size, cy + p[1] * size, cz + p[2] * size)
			.setColor(1f, 1f, 1f, alpha)
			.setUv(.5f, .5f)
			.setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(light)
			.setNormal(pose, p[0], p[1], p[2]);
	}
}
