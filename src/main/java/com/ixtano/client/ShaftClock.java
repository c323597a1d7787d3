package com.ixtano.client;

import com.ixtano.content.AnimationDiagnostic;
import com.ixtano.content.RenderRotation;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.joml.Vector3f;

/**
 * Every frame: stores the gap between the level renderer's tick clock and the animation render
 * time, which shaft rotation uses as its time shift.
 */
public final class ShaftClock {
    private ShaftClock() {}

    /**
     * Reads the frame's partial tick and stores the clock gap as the shaft time shift.
     */
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // With no level there is no render time to compare against, so the previous shift stays.
        if (mc.level == null) return;
        if (AnimationDiagnostic.ENABLED) {
            Camera camera = mc.gameRenderer.getMainCamera();
            AnimationDiagnostic.camera(camera.getPosition(), new Vector3f(camera.getLookVector()));
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Example: ticks 100 plus partial 0.25 minus render time 99.75 gives a shift of 0.5.
        RenderRotation.setShaftTimeShift(
                mc.levelRenderer.ticks + partial - AnimationTickHolder.getRenderTime(mc.level));
    }
}
