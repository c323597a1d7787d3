// Stand-in for Catnip's SuperByteBuffer: a model with a transform, light and tint; drawing is a no-op here.
package net.createmod.catnip.render;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

public class SuperByteBuffer {
    private final String model;
    private final Matrix4f transform = new Matrix4f();
    private int light;
    private int color = 0xFFFFFF;

    public SuperByteBuffer(String model) {
        this.model = model;
    }

    public SuperByteBuffer translate(double x, double y, double z) {
        transform.translate((float) x, (float) y, (float) z);
        return this;
    }

    public SuperByteBuffer scale(float factor) {
        return scale(factor, factor, factor);
    }

    public SuperByteBuffer scale(float x, float y, float z) {
        transform.scale(x, y, z);
        return this;
    }

    /** Turns by {@code radians} about the axis of {@code axis}, through the block centre. */
    public SuperByteBuffer rotateCentered(float radians, Direction axis) {
        transform.translate(0.5f, 0.5f, 0.5f)
                .rotate(radians, axis.getStepX(), axis.getStepY(), axis.getStepZ())
                .translate(-0.5f, -0.5f, -0.5f);
        return this;
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    public SuperByteBuffer color(int color) {
        this.color = color;
        return this;
    }

    /** No GPU here: nothing is drawn; the transform is reset as after a real draw. */
    public void renderInto(PoseStack ms, VertexConsumer consumer) {
        // Only the transform is reset here, so light and colour stay set for the next draw, while
        // Catnip's render resets them as well.
        transform.identity();
    }

    public Matrix4f getTransform() {
        return transform;
    }

    public int getLight() {
        return light;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "SuperByteBuffer[" + model + "]";
    }
}
