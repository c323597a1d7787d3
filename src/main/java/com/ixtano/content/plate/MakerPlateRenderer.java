package com.ixtano.content.plate;

import com.ixtano.content.CasingPaint;
import com.ixtano.content.WallSheetJoins;
import com.ixtano.engine.blueprint.FrameSheet;
import com.ixtano.engine.blueprint.PlateOutline;
import com.ixtano.engine.sim.PlateClass;
import com.ixtano.registry.CELang;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws the lettering as text on the face and the enamel under it. */
public class MakerPlateRenderer extends SafeBlockEntityRenderer<MakerPlateBlockEntity> {

    /** Height of the lettering above the back of the plate, in model space. */
    private static final float FACE = 0.09575f;

    /** A text pixel in blocks. */
    private static final float SCALE = 0.0085f;

    /**
     * Looked up on the block atlas for each enamel draw.
     */
    private static final ResourceLocation ENAMEL =
            ResourceLocation.fromNamespaceAndPath("create_engines", "block/maker_plate_enamel");

    /** Ticks each line of lettering stays up before the next takes its place. */
    static final int LINE_TICKS = 60;

    private final Font font;

    public MakerPlateRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    protected void renderSafe(MakerPlateBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        String name = be.name();
        boolean stamped = be.figures().stamped();
        CasingPaint face = be.facePaint();
        CasingPaint rim = be.rimPaint();
        // Nothing written and no paint: nothing to draw.
        if (name.isEmpty() && !stamped && face == CasingPaint.NONE && rim == CasingPaint.NONE) return;

        BlockState state = be.getBlockState();
        // Reading FACING needs a maker plate state; anything else draws nothing.
        if (!(state.getBlock() instanceof MakerPlateBlock)) return;
        Direction facing = state.getValue(MakerPlateBlock.FACING);

        // Model space faces +Y; turn that back onto the face of the plate.
        Matrix4f turn = new Matrix4f().translate(0.5f, 0.5f, 0.5f)
                .rotateY((float) -Math.toRadians(WallSheetJoins.turnY(facing)))
                .rotateX((float) -Math.toRadians(WallSheetJoins.turnX(facing)))
                .translate(-0.5f, -0.5f, -0.5f);

        // Enamel sits under the ink, so it goes down first.
        if (face != CasingPaint.NONE || rim != CasingPaint.NONE)
            enamel(ms, turn, buffer, face, rim, WallSheetJoins.mask(state), light);

        // One set of lines for the whole board, drawn across it: only the source plate draws them.
        FrameSheet.Sheet sheet = be.sheet();
        // Cells are relative to this plate, so a source at (0, 0) means this plate is the source.
        // Other plates on the board draw no text.
        if (sheet.source() != null && sheet.source().u() == 0 && sheet.source().v() == 0) {
            // Lifts to the lettering height and turns into font space. The negative Y scale is
            // there because font Y runs downward.
            turn.translate(0.5f, FACE, 0.5f).rotateX((float) Math.toRadians(-90)).rotateZ(Mth.PI)
                    .scale(SCALE, -SCALE, SCALE);

                ms.pushPose();
                ms.last().pose().mul(turn);
                // The normal matrix is turned too, so the text is lit from the right side.
                ms.last().normal().mul(new Matrix3f(turn).normal());

                // Text is centred on the whole board and scaled up with its smaller side.
                float pitch = 1 / SCALE;
                // The smaller side of the board, at least 1. A 3×2 board gives 2.
                float textScale = Math.max(1, Math.min(sheet.width(), sheet.height()));
                // Each extra plate across adds a block's width of room, then this is divided back
                // by the text scale. For 3×2: (74 + 2 × 117.6) / 2 ≈ 154.6.
                float room = (ROOM + (sheet.width() - 1) * pitch) / textScale;
                // Moves to the middle of the board. For minU 0 and width 3, that is one block,
                // about 117.6 px.
                ms.translate((sheet.minU() + (sheet.width() - 1) / 2f) * pitch,
                        (sheet.minV() + (sheet.height() - 1) / 2f) * pitch, 0);
                ms.scale(textScale, textScale, 1);

                long time = be.getLevel() == null ? 0 : be.getLevel().getGameTime();
                String builtBy = be.builder().isEmpty() ? "" : CELang.translate("goggles.plate.builder", be.builder()).component().getString();
                List<PlateLettering.Line> lines = PlateLettering.lines(name, builtBy,
                        stamped ? figuresLine(be, time) : "", stamped ? PlateClass.badge(be.rating()) : "");
                int colour = PlateFinish.textColour(face);
                // Stale dims only the figures lines; the name and builder keep the full colour.
                int figuresColour = be.stale() ? PlateFinish.dimmed(colour, face) : colour;
                // 0xF000F0 is full block and sky light, for glowing lettering.
                int textLight = be.glows() ? 0xF000F0 : light;
                float y = PlateLettering.top(lines.size());
                for (PlateLettering.Line line : lines) {
                    drawCentred(ms, buffer, line.text(), y, line.figures() ? figuresColour : colour, textLight, room);
                    // 11 font pixels between lines, before the text scale is applied.
                    y += 11;
                }

            ms.popPose();
            return;
        }

    }

    /** The figures line: peak power and peak torque take turns every {@link #LINE_TICKS} ticks. */
    static String figuresLine(MakerPlateBlockEntity be, long gameTime) {
        // Ticks 0–59 show power, 60–119 torque, and so on.
        boolean torque = (gameTime / LINE_TICKS) % 2 == 1;
        return torque
                ? MakerPlateBlockEntity.compact(be.figures().peakTorque()) + " SU/RPM @ " + be.figures().torqueRpm()
                : MakerPlateBlockEntity.compact(be.figures().peakPower()) + " SU @ " + be.figures().powerRpm();
    }

    private static void enamel(PoseStack ms, Matrix4f turn, MultiBufferSource buffer, CasingPaint face, CasingPaint rim, int mask, int light) {
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(ENAMEL);
        // Cutout layer: the enamel is drawn fully opaque.
        VertexConsumer out = buffer.getBuffer(RenderType.cutout());

        ms.pushPose();
        ms.last().pose().mul(turn);
        ms.last().normal().mul(new Matrix3f(turn).normal());
        PoseStack.Pose pose = ms.last();

        if (face != CasingPaint.NONE) quad(out, pose, sprite, PlateOutline.face(mask), face.tint(), light);
        // Rim strips take a darker shade of their paint.
        if (rim != CasingPaint.NONE)
            for (float[] area : PlateOutline.rims(mask))
                quad(out, pose, sprite, area, PlateFinish.rimShade(rim.tint()), light);

        ms.popPose();
    }

    private static void quad(VertexConsumer out, PoseStack.Pose pose, TextureAtlasSprite sprite, float[] box, int tint, int light) {
        // Boxes are in sixteenths of a block. The quad sits on the box's top (index 4), lifted
        // 0.001 so it does not flicker against the model face.
        float y = box[4] / 16 + 0.001f;
        float x0 = box[0] / 16, x1 = box[3] / 16, z0 = box[2] / 16, z1 = box[5] / 16;
        // Forces full alpha whatever bits the tint carries.
        int argb = 0xFF000000 | tint;
        vertex(out, pose, sprite, x0, y, z0, argb, light);
        vertex(out, pose, sprite, x0, y, z1, argb, light);
        vertex(out, pose, sprite, x1, y, z1, argb, light);
        vertex(out, pose, sprite, x1, y, z0, argb, light);
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, TextureAtlasSprite sprite, float x, float y, float z, int argb, int light) {
        out.addVertex(pose.pose(), x, y, z)
                .setColor(argb)
                .setUv(sprite.getU(x), sprite.getV(z))
                .setLight(light)
                .setNormal(pose, 0, 1, 0);
    }

    /** Pixels of font wide the line may run on one plate before it is scaled down. */
    private static final float ROOM = 74f;

    private void drawCentred(PoseStack ms, MultiBufferSource buffer, String text, float y, int colour, int light, float room) {
        float width = font.width(text);
        // Overlong lines are shrunk to fit rather than cut.
        float fit = width > room ? room / width : 1;
        ms.pushPose();
        ms.scale(fit, fit, 1);
        // Centred on x. Y is divided by fit so the line keeps its place after shrinking. A 148 px
        // line in 74 px of room gets fit 0.5.
        font.drawInBatch(text, -width / 2f, y / fit, colour, false, ms.last().pose(), buffer, Font.DisplayMode.NORMAL, 0, light);
        ms.popPose();
    }

}
