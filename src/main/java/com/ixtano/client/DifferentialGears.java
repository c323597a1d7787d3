package com.ixtano.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.AllPartialModels;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The gear train inside a differential: a gear on each output, two planets on the carrier's pin,
 * carrier rods, two large gears turning with the carrier, and the input cog.
 *
 * <p>The geometry is stated against the train's own axes — outputs along ±U, the pin along V, the
 * input along W — and lands in the world through three directions.
 */
final class DifferentialGears {

    private static final float SMALL = 9;
    private static final float LARGE = 15;
    private static final float CROWN = 4.6f;

    /** Offsets in pixels from the hub. */
    private static final float SIDE = 3.5f;
    private static final float PLANET = 2.2f;
    private static final float CROWN_AT = 3.8f;

    private final PoseStack ms;
    private final VertexConsumer buffer;
    private final BlockState state;
    private final int light;

    private final Direction outputDir;
    private final Direction pinDir;
    private final Direction inputDir;

    /**
     * @param outputs the axis that carries the outputs; the pin lies on the axis that is neither this
     *                nor the input's
     */
    DifferentialGears(PoseStack ms, VertexConsumer buffer, BlockState state, int light,
            Direction.Axis outputs, Direction input) {
        this.ms = ms;
        this.buffer = buffer;
        this.state = state;
        this.light = light;
        // +U is always the positive end of the output axis.
        this.outputDir = Direction.get(Direction.AxisDirection.POSITIVE, outputs);
        // The pin takes the axis that is neither the outputs' nor the input's. If those two share
        // an axis, the later remaining axis in X, Y, Z order is used.
        Direction.Axis pinionAxis = outputs;
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != outputs && axis != input.getAxis()) {
                pinionAxis = axis;
            }
        }
        this.pinDir = Direction.get(Direction.AxisDirection.POSITIVE, pinionAxis);
        this.inputDir = input;
    }

    /**
     * @param leftA  angle of the output toward {@code -U}, in radians
     * @param rightA angle of the output toward {@code +U}, in radians
     * @param pinA   angle of the input about its axis, in radians
     */
    void draw(float leftA, float rightA, float pinA) {
        // Carrier angle is the mean of the outputs, and the planets turn by half their difference.
        // For example, left 1.0 and right 0.2 give a carrier of 0.6 and planets of 0.4.
        float carrierA = (leftA + rightA) / 2;
        float planetA = (leftA - rightA) / 2;
        Direction.Axis outAxis = outputDir.getAxis();

        // The two output gears.
        cog(AllPartialModels.SHAFTLESS_COGWHEEL, -1.6f, 0, 0, 0.3888889f, outAxis, leftA, null, 0);
        cog(AllPartialModels.SHAFTLESS_COGWHEEL, 1.6f, 0, 0, 0.3888889f, outAxis, rightA, null, 0);

        // Planets on the carrier's pin, carried around the output axis.
        cog(AllPartialModels.SHAFTLESS_COGWHEEL, 0, SIDE, 0, 0.24444444f,
                pinDir.getAxis(), planetA, outputDir, carrierA);
        // Planets face each other across the hub, so the opposite planet turns the other way.
        cog(AllPartialModels.SHAFTLESS_COGWHEEL, 0, -SIDE, 0, 0.24444444f,
                pinDir.getAxis(), -planetA, outputDir, carrierA);

        // Carrier rods out along the pin and along the outputs, and the two large gears on the carrier.
        for (Direction toPin : new Direction[] { pinDir, pinDir.getOpposite() }) {
            // Pin rods run from 1.2 to 4.4 px (SIDE + 0.9), reaching past the planets at 3.5.
            arm(toPin, 1.2f, SIDE + 0.9f, 0.5f, carrierA);
        }
        for (Direction toOutput : new Direction[] { outputDir, outputDir.getOpposite() }) {
            // Output rods run from the planets' offset (2.2 px) to the large gears at 3.8 px.
            arm(toOutput, PLANET, CROWN_AT, 0.45f, carrierA);
        }
        cog(AllPartialModels.SHAFTLESS_LARGE_COGWHEEL, CROWN_AT, 0, 0, 0.30666667f,
                outAxis, 0, outputDir, carrierA);
        cog(AllPartialModels.SHAFTLESS_LARGE_COGWHEEL, -CROWN_AT, 0, 0, 0.30666667f,
                outAxis, 0, outputDir, carrierA);

        // The input cog, turning on the input's own axis.
        cog(AllPartialModels.SHAFTLESS_COGWHEEL, 0, 0, CROWN, 0.5111111f, inputDir.getAxis(), pinA, null, 0);
    }

    /**
     * Draws one cog: carried about {@code spinAxis} by {@code carrierSpin}, seated and scaled by
     * {@link #place}, laid onto {@code facing} and spun by {@code selfSpin}.
     */
    private void cog(PartialModel model, float u, float v, float w, float scale,
            Direction.Axis facing, float selfSpin, Direction spinAxis, float carrierSpin) {
        // Transforms compose like a pose stack: each later call acts in the frame left by earlier
        // ones. Reordering changes the axis a spin or offset uses.
        SuperByteBuffer buf = CachedBuffers.partial(model, state);
        place(buf, u, v, w, scale, spinAxis, carrierSpin);
        // The cogwheel model turns about UP; a facing on another axis lays it over.
        if (facing == Direction.Axis.X) {
            // A quarter turn about SOUTH or EAST moves the model's UP axis onto X or Z.
            buf.rotateCentered(Mth.HALF_PI, Direction.SOUTH);
        } else if (facing == Direction.Axis.Z) {
            buf.rotateCentered(Mth.HALF_PI, Direction.EAST);
        }
        buf.rotateCentered(selfSpin, Direction.UP);
        buf.light(light).renderInto(ms, buffer);
    }

    /** A rod from {@code inner} to {@code outer} pixels out along {@code face}, {@code thick} wide. */
    private void arm(Direction face, float inner, float outer, float thick, float spin) {
        SuperByteBuffer buf = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, face);
        // Turned about the output axis, with the carrier.
        buf.rotateCentered(spin, outputDir);
        trim(buf, face, inner, outer, thick);
        buf.light(light).renderInto(ms, buffer);
    }

    /**
     * Moves a half-shaft {@code from} pixels out along {@code face} and scales it about the block centre:
     * by {@code (to - from) / 8} along {@code face} and by {@code thick} across it.
     */
    static void trim(SuperByteBuffer buf, Direction face, float from, float to, float thick) {
        // The half-shaft spans 8 px, so this is its length ratio. For example, 4.6 to 8 px gives
        // 0.425.
        float along = (to - from) / 8;
        buf.translate(face.getStepX() * from / 16.0, face.getStepY() * from / 16.0, face.getStepZ() * from / 16.0);
        buf.translate(0.5, 0.5, 0.5);
        buf.scale(face.getStepX() != 0 ? along : thick,
                face.getStepY() != 0 ? along : thick,
                face.getStepZ() != 0 ? along : thick);
        buf.translate(-0.5, -0.5, -0.5);
    }

    /**
     * Poses a cog: carried about {@code carrierAxis} by {@code carrierSpin}, then seated {@code u}/{@code v}/
     * {@code w} pixels from the hub along the train's own axes, then scaled about its centre.
     */
    private void place(SuperByteBuffer buf, float u, float v, float w, float scale,
            Direction carrierAxis, float carrierSpin) {
        // A null carrierAxis means the part is not carried with the carrier.
        if (carrierAxis != null) {
            buf.rotateCentered(carrierSpin, carrierAxis);
        }
        // Maps train offsets onto world axes, in blocks. For example, u = 1.6 with the outputs
        // along X gives x = 0.1.
        double x = (u * outputDir.getStepX() + v * pinDir.getStepX() + w * inputDir.getStepX()) / 16.0;
        double y = (u * outputDir.getStepY() + v * pinDir.getStepY() + w * inputDir.getStepY()) / 16.0;
        double z = (u * outputDir.getStepZ() + v * pinDir.getStepZ() + w * inputDir.getStepZ()) / 16.0;
        buf.translate(x, y, z);
        buf.translate(0.5, 0.5, 0.5).scale(scale).translate(-0.5, -0.5, -0.5);
    }
}
