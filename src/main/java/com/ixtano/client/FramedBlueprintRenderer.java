/*
 * Draws a framed blueprint as one flat panel spread over its whole sheet of frames. Only the frame
 * at sheet offset (0,0) draws. It builds a matrix that lays the panel on the block's facing side,
 * centres the panel on the sheet and turns it by the sheet's turn. It then draws the plan as
 * coloured quads and the name and figure lines as text. The plan and the text share one set of
 * half-extents and one raise factor, so the plan fills the band left between the name line at the
 * top and the two figure lines at the bottom.
 */
package com.ixtano.client;

import com.ixtano.content.blueprint.FramedBlueprintBlock;
import com.ixtano.content.blueprint.FramedBlueprintBlockEntity;
import com.ixtano.content.plate.MakerPlateBlockEntity;
import com.ixtano.engine.EngineController;
import com.ixtano.engine.blueprint.Blueprint;
import com.ixtano.engine.blueprint.FrameSheet;
import com.ixtano.engine.blueprint.PaperTurn;
import com.ixtano.engine.blueprint.PlanView;
import com.ixtano.engine.sim.PlateClass;
import com.ixtano.engine.sim.PlateFigures;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Paints the plan and the figures of a blueprint onto a {@linkplain FrameSheet sheet} of frames.
 * The whole sheet is drawn once, by its source frame, as one flat panel across all of its frames.
 */
public class FramedBlueprintRenderer extends SafeBlockEntityRenderer<FramedBlueprintBlockEntity> {

    /**
     * Offset of the panel along the block's up axis, in block units, applied inside the facing
     * rotation.
     */
    private static final float FACE = 0.079f;
    /**
     * Sheet units the text is moved towards the viewer, so it lies in front of the plan quads and
     * not in their plane.
     */
    private static final float TEXT_LIFT = 0.7f;
    /**
     * Block units per sheet unit; the face matrix negates it on y, so sheet y grows downward as
     * text coordinates do.
     */
    private static final float SCALE = 0.0085f;
    private static final float HALF = 40f;        // margin around the outermost frames' centres

    private final Font font;

    public FramedBlueprintRenderer(BlockEntityRendererProvider.Context context) {
        font = context.getFont();
    }

    @Override
    protected void renderSafe(FramedBlueprintBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        Blueprint blueprint = be.drawing();
        PlanView plan = be.planView();
        if (blueprint == null || plan == null) return;

        var sheet = be.sheet();
        // one piece per sheet, drawn by the sheet's source frame only
        if (sheet.source() == null || sheet.source().u() != 0 || sheet.source().v() != 0) return;

        Direction facing = be.getBlockState().getValue(FramedBlueprintBlock.FACING);
        // Tilt in degrees: 0 for UP, 180 for DOWN and 90 for any horizontal facing.
        int x = facing == Direction.UP ? 0 : facing == Direction.DOWN ? 180 : 90;
        // Horizontal facings turn by their yaw plus 180, so NORTH (yaw 180) gets 0 and SOUTH (yaw
        // 0) gets 180.
        int y = facing.getAxis().isVertical() ? 0 : ((int) facing.toYRot() + 180) % 360;

        Matrix4f face = new Matrix4f()
            .translate(0.5f, 0.5f, 0.5f)
            .rotateY((float) -Math.toRadians(y))
            .rotateX((float) -Math.toRadians(x))
            .translate(-0.5f, -0.5f, -0.5f)
            .translate(0.5f, FACE, 0.5f)
            .rotateX((float) Math.toRadians(-90))
            .rotateZ((float) Math.PI)
            .scale(SCALE, -SCALE, SCALE);

        // centred on the sheet, not on its source frame
        float tile = 117.64705f;    // one block in sheet units (1 / SCALE)
        // Centre of the middle frame in sheet units, e.g. minU 0 and width 3 give (0 + 1) * 117.65
        // = 117.65.
        float centreX = (sheet.minU() + (sheet.width() - 1) / 2f) * tile;
        float centreY = (sheet.minV() + (sheet.height() - 1) / 2f) * tile;

        // half-extents of the frames' centres, as laid out for the current turn
        int turn = be.turn();
        // Distance from the sheet centre to the outermost frame centres, using the width the turn
        // lays out; a 3-wide layout gives 2 * 117.65 / 2 = 117.65, and HALF is added where it is
        // passed on.
        float quadHalfX = (PaperTurn.layoutWidth(sheet.width(), sheet.height(), turn) - 1) * tile / 2f;
        float quadHalfY = (PaperTurn.layoutHeight(sheet.width(), sheet.height(), turn) - 1) * tile / 2f;

        // Text size and text margins scale with the sheet's shorter side, at least 1, so a 2x3
        // sheet gets 2.
        float raise = Math.max(1, Math.min(sheet.width(), sheet.height()));

        ms.pushPose();
        ms.last().pose().mul(face);
        // The normal matrix takes the same rotation as the pose, so lighting follows the face.
        ms.last().normal().mul(new Matrix3f(face).normal());

        // the whole sheet, plan and text, turns about its centre
        if (turn != 0) {
            // Moving to the centre and back around the rotation makes the panel turn about the
            // sheet centre instead of the source frame's origin.
            ms.translate(centreX, centreY, 0);
            ms.mulPose(new Quaternionf().rotateZ(PaperTurn.radians(turn)));
            ms.translate(-centreX, -centreY, 0);
        }

        // Largest plan cell in sheet units: 8 for each frame along the longer side.
        float paper = 8f * Math.max(sheet.width(), sheet.height());

        drawPlan(ms, buffer, plan, centreX, centreY, quadHalfX + HALF, quadHalfY + HALF, raise, paper);
        drawText(ms, buffer, blueprint, light, centreX, centreY, quadHalfX + HALF, quadHalfY + HALF, raise);

        ms.popPose();
    }

    private void drawPlan(PoseStack ms, MultiBufferSource buffer, PlanView plan, float centreX, float centreY, float halfX, float halfY, float raise, float paper) {
        int minX = plan.minX();
        int minZ = plan.minZ();
        int minY = plan.minY();
        int maxY = plan.maxY();
        float spanX = plan.spanX();
        float spanZ = plan.spanZ();
        // as large as the paper allows, but fitted inside the area left between the text lines
        float size = Math.min(paper, Math.min((halfX * 2 - 4) / spanX, (halfY * 2 - 36 * raise) / spanZ));
        float left = centreX - size * spanX / 2f;
        // The plan band starts 14 * raise below the top edge and is halfY * 2 - 36 * raise tall;
        // the plan is centred vertically inside it.
        float top = centreY - halfY + 14 * raise + (halfY * 2 - 36 * raise) / 2f - size * spanZ / 2f;
        // At least 1, so a plan with a single layer does not divide by zero.
        double span = Math.max(1, maxY - minY);

        VertexConsumer solid = buffer.getBuffer(RenderType.debugQuads());
        Matrix4f matrix = ms.last().pose();

        for (Blueprint.Part part : plan.seen()) {
            float x0 = left + (part.x() - minX) * size;
            float y0 = top + (part.z() - minZ) * size;
            // The factor passed to shade runs from 1 for parts on the lowest layer to 0 for parts
            // on the highest.
            int colour = BlueprintScreen.shade(BlueprintScreen.colourOf(part.block()), 1 - (part.y() - minY) / span);
            quad(solid, matrix, x0, y0, x0 + size, y0 + size, colour);
        }
    }

    private static void quad(VertexConsumer out, Matrix4f matrix, float x0, float y0, float x1, float y1, int argb) {
        // The alpha byte is dropped; each quad is written fully opaque.
        int r = argb >> 16 & 0xFF;
        int g = argb >> 8 & 0xFF;
        int b = argb & 0xFF;
        out.addVertex(matrix, x0, y0, 0).setColor(r, g, b, 255);
        out.addVertex(matrix, x1, y0, 0).setColor(r, g, b, 255);
        out.addVertex(matrix, x1, y1, 0).setColor(r, g, b, 255);
        out.addVertex(matrix, x0, y1, 0).setColor(r, g, b, 255);
    }

    private void drawText(PoseStack ms, MultiBufferSource buffer, Blueprint blueprint, int light, float centreX, float centreY, float halfX, float halfY, float raise) {
        ms.pushPose();
        ms.translate(0, 0, TEXT_LIFT);
        // The name sits 3 * raise below the panel's top edge.
        drawCentred(ms, buffer, blueprint.name(), centreX, centreY - halfY + 3 * raise, halfX, raise, light, 0xD7E6FA);
        PlateFigures figures = blueprint.figures();
        if (figures == null) {
            // The pose pushed above is popped before the early return, so the stack stays
            // balanced.
            ms.popPose();
            return;
        }
        String badge = PlateClass.badge(PlateClass.rating(figures, EngineController.speedScale()));   // may be empty
        // With an empty badge the line starts directly with the power, without a leading space.
        drawCentred(ms, buffer, (badge.isEmpty() ? "" : badge + " ") + MakerPlateBlockEntity.compact(figures.peakPower()) + " SU @ " + figures.powerRpm(), centreX, centreY + halfY - 18 * raise, halfX, raise, light, 0x9AFFA8);
        drawCentred(ms, buffer, MakerPlateBlockEntity.compact(figures.peakTorque()) + " per RPM @ " + figures.torqueRpm(), centreX, centreY + halfY - 9 * raise, halfX, raise, light, 0x9AE0FF);
        ms.popPose();
    }

    private void drawCentred(PoseStack ms, MultiBufferSource buffer, String text, float centreX, float top, float halfX, float raise, int light, int colour) {
        // Empty text is skipped before its zero width reaches the scaling below.
        if (text.isEmpty()) return;
        float width = font.width(text) * raise;
        // Text wider than the panel less 4 units is shrunk to fit: a width of 120 against room for
        // 76 gives a fit of about 0.633.
        float fit = width > halfX * 2 - 4 ? (halfX * 2 - 4) / width : 1;
        float size = raise * fit;
        ms.pushPose();
        ms.scale(size, size, 1);
        // The pose is already scaled by size, so the coordinates are divided by it. The x is
        // chosen so the scaled text is centred on centreX.
        font.drawInBatch(text, (centreX - width * fit / 2f) / size, top / size, colour, false, ms.last().pose(), buffer, Font.DisplayMode.NORMAL, 0, light);
        ms.popPose();
    }
}
