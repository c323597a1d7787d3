/*
 * Draws a turbocharger's block entity: a flange on each face whose port joins pipe, then the
 * wheel, spun about its facing by the block entity's angle for the partial tick. Both parts share
 * one precomputed pose per facing that turns the baked +Y axis onto that face about the block
 * centre. A running turbine's heat raises the wheel's block light and warms its tint.
 */
package com.ixtano.content.turbo;

import com.ixtano.engine.sim.Thermal;
import com.ixtano.registry.CEPartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class TurbochargerRenderer extends SafeBlockEntityRenderer<TurbochargerBlockEntity> {
    /** One pose per facing that carries an +Y-baked part local space into block space. */
    private static final Matrix4f[] FACING_POSE = new Matrix4f[Direction.values().length];

    static {
        // Parts are baked facing +Y; rotate that axis onto each facing about the block centre.
        for (Direction facing : Direction.values()) {
            // Indexed by get3DDataValue, so each facing maps straight to its own slot.
            FACING_POSE[facing.get3DDataValue()] = new Matrix4f()
                .translate(0.5f, 0.5f, 0.5f)
                .rotate(new Quaternionf().rotationTo(new Vector3f(0, 1, 0), new Vector3f(facing.step())));
        }
    }

    public TurbochargerRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    protected void renderSafe(TurbochargerBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer,
            int light, int overlay) {
        BlockState state = be.getBlockState();
        Direction facing = state.getValue(TurbochargerBlock.FACING);

        renderPorts(be, state, ms, buffer, light);

        // Copied so the shared static pose is never altered. Applied to a vertex, the steps run
        // last to first: centre the part on the origin, spin about the baked Y axis, then turn
        // onto the facing and move back to the block centre.
        Matrix4f pose = new Matrix4f(FACING_POSE[facing.get3DDataValue()])
            .rotateY((float) Math.toRadians(be.wheelAngle(partialTicks)))
            .translate(-0.5f, -0.5f, -0.5f);

        ms.pushPose();
        ms.last().pose().mul(pose);
        // The normal matrix gets the same rotation so shading follows the turned faces.
        ms.last().normal().mul(new Matrix3f(pose).normal());
        // Glow stays 0 when there is no status or turbine() is false.
        float glow = be.status() != null && be.status().turbine() ? (float) Thermal.glow(be.status().heat()) : 0f;
        int lit = light;
        int blade = 0xFFFFFF;
        // Glow at or below 0.02 keeps the incoming light and plain white. At glow 1, block light
        // becomes at least 11 and the tint becomes 0xFF8250 (green 130, blue 80).
        if (glow > 0.02f) {
            // A hot wheel glows: the block light is only ever raised, never cut.
            int block = Math.max(LightTexture.block(light), Math.round(11 * glow));
            lit = LightTexture.pack(block, LightTexture.sky(light));
            // Shift the tint from white towards orange-red as the heat rises.
            blade = 0xFF0000 | Math.round(255 - 125 * glow) << 8 | Math.round(255 - 175 * glow);
        }
        CachedBuffers.partial(CEPartialModels.TURBO_WHEEL, state)
            .light(lit)
            .color(blade)
            .renderInto(ms, buffer.getBuffer(RenderType.solid()));
        ms.popPose();
    }

    /** Flanges only on faces that actually join pipe. */
    private static void renderPorts(TurbochargerBlockEntity be, BlockState state, PoseStack ms,
            MultiBufferSource buffer, int light) {
        // Port joins are looked up in the level, so with no level no flanges are drawn.
        if (be.getLevel() == null)
            return;
        for (Direction facing : Direction.values()) {
            if (!TurbochargerBlock.portJoined(be.getLevel(), be.getBlockPos(), state, facing))
                continue;
            // Flanges don't spin, so they get only the facing turn and the centring shift.
            Matrix4f pose = new Matrix4f(FACING_POSE[facing.get3DDataValue()]).translate(-0.5f, -0.5f, -0.5f);
            ms.pushPose();
            ms.last().pose().mul(pose);
            ms.last().normal().mul(new Matrix3f(pose).normal());
            CachedBuffers.partial(CEPartialModels.TURBO_PORT, state)
                .light(light)
                .renderInto(ms, buffer.getBuffer(RenderType.solid()));
            ms.popPose();
        }
    }
}
