package com.ixtano.client;

import com.ixtano.client.render.CERenderTypes;
import com.ixtano.content.blueprint.BlueprintBuilder;
import com.ixtano.content.blueprint.BlueprintItem;
import com.ixtano.content.blueprint.BlueprintTurner;
import com.ixtano.content.blueprint.RecordedBlueprint;
import com.ixtano.content.tool.BankBuilderItem;
import com.ixtano.engine.blueprint.Blueprint;
import com.ixtano.engine.blueprint.BlueprintCodec;
import com.ixtano.engine.blueprint.BlueprintException;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The build ghost: while a bank builder is in the main hand and a recorded blueprint in the off-hand,
 * the blueprint is turned to the player's facing, placed on the targeted block face, and every cell it
 * would occupy is drawn as a wireframe box — green where the cell is free, red where it is taken.
 */
public final class BuildPreview {

    /** The most cells the preview draws for one blueprint. */
    public static final int MAX_DRAWN = 1_500;

    /**
     * Utility holder with static state only, so it is never instantiated.
     */
    private BuildPreview() {
    }

    /**
     * Draws only at the after-translucent stage, and only when the crosshair is on a block, a bank
     * builder is in the main hand and the off-hand holds a blueprint that decodes.
     */
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }
        // Entity hits and misses give no face to build against, so they draw nothing.
        if (!(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        if (!(minecraft.player.getMainHandItem().getItem() instanceof BankBuilderItem)) {
            return;
        }
        RecordedBlueprint recorded = BlueprintItem.recorded(minecraft.player.getOffhandItem());
        // The turn follows the player's horizontal facing, and decode() caches by text and turn,
        // so a steady view reuses one Blueprint instance.
        Blueprint blueprint = recorded == null ? null
                : decode(recorded.text(), BlueprintTurner.forFacing(minecraft.player.getDirection()));
        if (blueprint == null) {
            return;
        }

        Level level = minecraft.level;
        BlockPos at = BlueprintBuilder.originOn(blueprint, hit.getBlockPos(), hit.getDirection());
        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();

        List<AABB> buildable = new ArrayList<>();
        List<AABB> blocked = new ArrayList<>();
        for (BlockPos cell : cells(blueprint, at)) {
            BlockState existing = level.getBlockState(cell);
            // Air or replaceable blocks count as free. Each box is shrunk by 0.02 per side and
            // shifted by the camera position, because this stage draws relative to the camera.
            boolean room = existing.isAir() || existing.canBeReplaced();
            (room ? buildable : blocked)
                    .add(new AABB(cell).inflate(-0.02).move(-camera.x, -camera.y, -camera.z));
        }

        // Free cells are drawn green with depth testing; taken cells are drawn red through the world.
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        for (AABB box : buildable) {
            LevelRenderer.renderLineBox(poseStack, lines, box, 0.35f, 0.9f, 0.45f, 0.9f);
        }
        // Green lines are flushed here while depth testing is still on, or they would be drawn
        // later with it off.
        buffers.endBatch(RenderType.lines());

        // Depth state is left alone when nothing is blocked.
        if (!blocked.isEmpty()) {
            RenderSystem.disableDepthTest();
            lines = buffers.getBuffer(CERenderTypes.LINES_THROUGH_WALLS);
            for (AABB box : blocked) {
                LevelRenderer.renderLineBox(poseStack, lines, box, 1.0f, 0.2f, 0.2f, 0.9f);
            }
            // Red lines must be flushed before depth testing is switched back on, or they would be
            // hidden behind blocks.
            buffers.endBatch(CERenderTypes.LINES_THROUGH_WALLS);
            RenderSystem.enableDepthTest();
        }
    }

    /**
     * The absolute cells of the drawn parts, placed from {@code origin} — at most {@value #MAX_DRAWN} of
     * them.
     */
    public static List<BlockPos> cells(Blueprint blueprint, BlockPos origin) {
        List<Blueprint.Part> parts = drawn(blueprint);
        List<BlockPos> out = new ArrayList<>(parts.size());
        for (Blueprint.Part part : parts) {
            out.add(origin.offset(part.x(), part.y(), part.z()));
        }
        return out;
    }

    /**
     * Paired with drawnFor: this holds the trimmed parts of the last blueprint seen.
     */
    private static List<Blueprint.Part> drawnParts = List.of();

    /** The parts worth painting: all of them, or the nearest {@value #MAX_DRAWN} of a dense one. */
    private static List<Blueprint.Part> drawn(Blueprint blueprint) {
        // Identity check, which works because decode() hands back the same instance until the text
        // or turn changes. The sort then runs once per new blueprint, not once per frame.
        if (blueprint == drawnFor) {
            return drawnParts;
        }
        List<Blueprint.Part> parts = blueprint.parts();
        if (parts.size() > MAX_DRAWN) {
            List<Blueprint.Part> nearest = new ArrayList<>(parts);
            // Sorted by squared distance from the blueprint's own origin, in long so large offsets
            // cannot overflow int. For example, (3, 4, 0) gives 25.
            nearest.sort(Comparator.comparingLong(
                    p -> (long) p.x() * p.x() + (long) p.y() * p.y() + (long) p.z() * p.z()));
            // A detached copy, so the cached list does not keep the full sorted list alive.
            parts = List.copyOf(nearest.subList(0, MAX_DRAWN));
        }
        drawnParts = parts;
        drawnFor = blueprint;
        return parts;
    }

    private static @Nullable Blueprint drawnFor;
    // Decode cache, so the same recording and turn are not parsed again every frame.

    private static String cachedText = "";
    private static Rotation cachedRotation = Rotation.NONE;
    private static @Nullable Blueprint cached;

    private static @Nullable Blueprint decode(String text, Rotation rotation) {
        // A failed decode is cached as null, so bad text is not parsed again every frame.
        if (text.equals(cachedText) && rotation == cachedRotation) {
            return cached;
        }
        // The key is stored before decoding, so a text that throws is remembered along with its
        // null result.
        cachedText = text;
        cachedRotation = rotation;
        try {
            Blueprint plain = BlueprintCodec.decode(text);
            cached = BlueprintTurner.turn(plain, rotation);
        } catch (BlueprintException e) {
            cached = null;
        }
        return cached;
    }
}
