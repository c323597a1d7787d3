/*
 * Draws the engine's moving parts on the CPU path whenever the level cannot use Flywheel
 * visualization. Each nested renderer reads its block entity's block state and a render time,
 * builds one Matrix4f per part (mostly through EnginePoses), and passes model, state and matrix to
 * the shared draw helper. Base.renderSafe is the single gate: where visualization is supported it
 * returns before any part is drawn, otherwise it fetches the level's render time and calls the
 * subclass's render. Cylinder is the one exception, drawing its chamber volume after that gate
 * whether or not the parts were skipped.
 */
package com.ixtano.content;

import com.ixtano.client.render.ChamberVolume;
import com.ixtano.content.camshaft.CamLobeBlock;
import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.cylinder.CylinderBlockEntity;
import com.ixtano.content.flywheel.CastFlywheelBlockEntity;
import com.ixtano.content.flywheel.DualMassPose;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.content.head.CylinderHeadBlockEntity;
import com.ixtano.content.rotor.RotorHousingBlock;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.content.supercharger.SuperchargerBlockEntity;
import com.ixtano.registry.CEPartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Block entity renderers for the engine's moving parts, used when Flywheel visualization is unavailable.
 */
public final class EnginePartRenderers {

    /**
     * The class only groups the renderer types and is never instantiated.
     */
    private EnginePartRenderers() {}

    /**
     * Subclasses implement only render; the visualization check and the render-time lookup live
     * here once for all of them.
     */
    private abstract static class Base<T extends BlockEntity> extends SafeBlockEntityRenderer<T> {
        /**
         * The context is accepted to match the renderer-provider constructor shape but is neither
         * used nor stored.
         */
        protected Base(BlockEntityRendererProvider.Context ctx) {}

        @Override
        protected void renderSafe(T be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
            // Skipping here keeps each part from being drawn twice when a Flywheel visual already
            // shows it.
            if (VisualizationManager.supportsVisualization(be.getLevel())) return; // Flywheel owns the art
            // Subclasses receive the level's animation render time rather than partialTicks, and
            // pass it to the pose helpers.
            render(be, AnimationTickHolder.getRenderTime(be.getLevel()), ms, buffer, light);
        }

        /**
         * Called only when visualization is unsupported, with the render time already resolved;
         * light is passed through, overlay is not.
         */
        protected abstract void render(T be, float renderTime, PoseStack ms, MultiBufferSource buffer, int light);

        /**
         * The part matrix is multiplied onto the current pose inside a push/pop pair, so each part
         * is placed relative to the block and no transform leaks into the next draw call; without
         * the pop, successive parts would stack their rotations.
         */
        protected static void draw(PartialModel model, BlockState state, Matrix4f pose, PoseStack ms,
                                   MultiBufferSource buffer, int light) {
            ms.pushPose();
            ms.last().pose().mul(pose);
            // The upper-left 3x3 of the pose is turned into a normal matrix (inverse transpose),
            // so shading follows the part's rotation and stays correct even if the pose scales.
            ms.last().normal().mul(new Matrix3f(pose).normal());
            // Every part goes into the solid render type with the block's packed light.
            CachedBuffers.partial(model, state).light(light).renderInto(ms, buffer.getBuffer(RenderType.solid()));
            ms.popPose();
        }
    }

    // -------------------------------------------------------------- crankshaft
    public static class Crankshaft extends Base<CrankshaftBlockEntity> {
        public Crankshaft(BlockEntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        protected void render(CrankshaftBlockEntity be, float renderTime, PoseStack ms, MultiBufferSource buffer, int light) {
            BlockState state = be.getBlockState();
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            // The crank model is chosen from the block state, and it turns about the block's AXIS
            // by the angle crankAngle derives from the render time.
            draw(CEPartialModels.crank(state), state, EnginePoses.rotatingPart(axis, EnginePoses.crankAngle(be, renderTime)),
                    ms, buffer, light);
        }
    }

    // --------------------------------------------------------- cast flywheel
    public static class CastFlywheel extends Base<CastFlywheelBlockEntity> {
        public CastFlywheel(BlockEntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        protected void render(CastFlywheelBlockEntity be, float renderTime, PoseStack ms, MultiBufferSource buffer, int light) {
            BlockState state = be.getBlockState();
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            // Create's kinetic angle comes back in radians and is converted to degrees before
            // being handed to rotatingPart.
            float angle = (float) Math.toDegrees(KineticBlockEntityRenderer.getAngleForBe(be, be.getBlockPos(), axis));
            draw(CEPartialModels.FLYWHEEL_DISC, state, EnginePoses.rotatingPart(axis, angle), ms, buffer, light);
        }
    }

    // ------------------------------------------------------ dual-mass flywheel
    public static class DualMassFlywheel extends Base<CastFlywheelBlockEntity> {
        public DualMassFlywheel(BlockEntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        protected void render(CastFlywheelBlockEntity be, float renderTime, PoseStack ms, MultiBufferSource buffer, int light) {
            BlockState state = be.getBlockState();
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            // The primary angle is computed first because the secondary mass's angle is derived
            // from it, together with the render time.
            float spring = DualMassPose.primary(be, axis);
            draw(CEPartialModels.DUAL_MASS_PRIMARY, state, EnginePoses.rotatingPart(axis, spring), ms, buffer, light);
            draw(CEPartialModels.DUAL_MASS_SECONDARY, state,
                    EnginePoses.rotatingPart(axis, DualMassPose.secondary(be, spring, renderTime)), ms, buffer, light);
        }
    }

    // --------------------------------------------------------------- supercharger
    public static class Supercharger extends Base<SuperchargerBlockEntity> {
        public Supercharger(BlockEntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        protected void render(SuperchargerBlockEntity be, float renderTime, PoseStack ms, MultiBufferSource buffer, int light) {
            BlockState state = be.getBlockState();
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            // The rotor follows the same kinetic angle as the cast flywheel, converted from
            // radians to degrees.
            float angle = (float) Math.toDegrees(KineticBlockEntityRenderer.getAngleForBe(be, be.getBlockPos(), axis));
            draw(CEPartialModels.SUPERCHARGER_ROTOR, state, EnginePoses.rotatingPart(axis, angle), ms, buffer, light);
        }
    }

    // --------------------------------------------------------------- rotor pocket
    public static class RotorHousing extends Base<RotorHousingBlockEntity> {
        public RotorHousing(BlockEntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        protected void render(RotorHousingBlockEntity be, float renderTime, PoseStack ms, MultiBufferSource buffer, int light) {
            BlockState state = be.getBlockState();
            // the eccentric turns with the crank angle
            draw(CEPartialModels.ROTOR_ECCENTRIC, state,
                    EnginePoses.rotatingPart(state.getValue(BlockStateProperties.AXIS), EnginePoses.crankAngle(be, renderTime)),
                    ms, buffer, light);
            // A rotor is drawn only when the state says one is fitted; its model is picked by
            // indexing rotors() with rotorIndex, and it is posed by EnginePoses.rotor rather than
            // a plain axis rotation.
            if (state.getValue(RotorHousingBlock.HAS_ROTOR)) {
                draw(CEPartialModels.rotors()[CEPartialModels.rotorIndex(state)], state, EnginePoses.rotor(be, renderTime),
                        ms, buffer, light);
            }
            // The wreck overlay is drawn in addition to the eccentric and rotor, in a fixed axis
            // frame with no rotation.
            if (be.showsApexFailed()) {
                draw(CEPartialModels.ROTOR_WRECK, state,
                        EnginePoses.axisFrame(state.getValue(BlockStateProperties.AXIS)), ms, buffer, light);
            }
        }
    }

    // --------------------------------------------------- camshaft + cam lobes
    public static class Camshaft extends Base<CamshaftBlockEntity> {
        public Camshaft(BlockEntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        protected void render(CamshaftBlockEntity be, float renderTime, PoseStack ms, MultiBufferSource buffer, int light) {
            BlockState state = be.getBlockState();
            // Plain shafts and lobe shafts share this block entity type, so the variant is told
            // apart by the block's class.
            boolean lobes = state.getBlock() instanceof CamLobeBlock;
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            draw(lobes ? CEPartialModels.CAM_LOBE_SHAFT : CEPartialModels.CAMSHAFT, state,
                    EnginePoses.rotatingPart(axis, EnginePoses.camAngle(be, renderTime)), ms, buffer, light);
            // A plain camshaft draws only its shaft.
            if (!lobes) return;
            // Lobe angles are computed once; the three lobes then turn about the same axis, each
            // by its own angle.
            EnginePoses.LobeAngles angles = EnginePoses.lobeAngles(be, renderTime);
            draw(CEPartialModels.CAM_LOBE_INTAKE, state, EnginePoses.rotatingPart(axis, angles.intake()), ms, buffer, light);
            draw(CEPartialModels.CAM_LOBE_EXHAUST, state, EnginePoses.rotatingPart(axis, angles.exhaust()), ms, buffer, light);
            draw(CEPartialModels.CAM_LOBE_INJECTOR, state, EnginePoses.rotatingPart(axis, angles.injector()), ms, buffer, light);
        }
    }

    // ------------------------------------------------------------ cylinder kit
    public static class Cylinder extends Base<CylinderBlockEntity> {
        public Cylinder(BlockEntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        protected void renderSafe(CylinderBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
            // The parent handles the visualization gate for the mechanical parts; the chamber
            // volume is drawn afterwards, outside that gate, so it appears even when Flywheel is
            // active.
            super.renderSafe(be, partialTicks, ms, buffer, light, overlay);
            ChamberVolume.render(be, AnimationTickHolder.getRenderTime(be.getLevel()), ms, buffer);
        }

        @Override
        protected void render(CylinderBlockEntity be, float renderTime, PoseStack ms, MultiBufferSource buffer, int light) {
            // One pose serves the whole cylinder: piston, ring stack and seized ring all reuse
            // p.piston(), so they move as one.
            EnginePoses.CylinderPose p = EnginePoses.cylinder(be, renderTime);
            // The wreck is drawn on top of whatever else still shows, not in place of it, oriented
            // only by FACING.
            if (be.showsThrown()) {
                draw(CEPartialModels.CYLINDER_WRECK, be.getBlockState(),
                        EnginePoses.facingFrame(be.getBlockState().getValue(CylinderBlock.FACING)), ms, buffer, light);
            }
            // the seized ring rides the piston transform
            if (be.showsSeized() && p.showPiston()) {
                draw(CEPartialModels.SEIZED_RING, be.getBlockState(), p.piston(), ms, buffer, light);
            }
            // When the piston is hidden, its rings are skipped with it.
            if (p.showPiston()) {
                // the fitted piston
                BlockState kit = be.getBlockState();
                draw(CEPartialModels.pistons()[CEPartialModels.pistonIndex(kit)], kit, p.piston(), ms, buffer, light);
                // the ring stack rides the same transform
                if (kit.getValue(CylinderBlock.RINGS) > 0) {
                    draw(CEPartialModels.rings(kit.getValue(CylinderBlock.RINGS)), kit, p.piston(), ms, buffer, light);
                }
            }
            // The rod's visibility is independent of the piston's and it has its own transform.
            if (p.showRod()) {
                draw(CEPartialModels.rod(be.rodKind()), be.getBlockState(), p.rod(), ms, buffer, light);
            }
            // push-rods and rockers, when present
            EnginePoses.PushrodPose pr = EnginePoses.pushrods(be, renderTime);
            // A null pose means no push-rods or rockers are drawn; both sides share one model each
            // and differ only in their matrices.
            if (pr != null) {
                draw(CEPartialModels.PUSHROD, be.getBlockState(), pr.intakeRod(), ms, buffer, light);
                draw(CEPartialModels.PUSHROD, be.getBlockState(), pr.exhaustRod(), ms, buffer, light);
                draw(CEPartialModels.ROCKER, be.getBlockState(), pr.intakeRocker(), ms, buffer, light);
                draw(CEPartialModels.ROCKER, be.getBlockState(), pr.exhaustRocker(), ms, buffer, light);
            }
        }
    }

    // -------------------------------------------------------------------- head
    public static class Head extends Base<CylinderHeadBlockEntity> {
        public Head(BlockEntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        protected void render(CylinderHeadBlockEntity be, float renderTime, PoseStack ms, MultiBufferSource buffer, int light) {
            // One facing frame is computed and shared by all the damage overlays.
            Matrix4f frame = EnginePoses.facingFrame(be.getBlockState().getValue(CylinderHeadBlock.FACING));
            // a broken head shows its wreck instead of the blown gasket or the warp
            if (be.showsBroken()) {
                draw(CEPartialModels.HEAD_WRECK, be.getBlockState(), frame, ms, buffer, light);
            } else if (be.showsBlown()) {
                draw(CEPartialModels.HEAD_BLOWN_GASKET, be.getBlockState(), frame, ms, buffer, light);
            }
            // Warp can show together with a blown gasket but never with a broken head: broken
            // draws only the wreck, while blown and warped draws the gasket and then the warp.
            if (be.showsWarped() && !be.showsBroken()) {
                draw(CEPartialModels.HEAD_WARPED, be.getBlockState(), frame, ms, buffer, light);
            }
            EnginePoses.ValvePose v = EnginePoses.valves(be, renderTime);
            // Damage overlays are drawn before this check, so they still appear when there are no
            // valves to pose.
            if (v == null) return;
            draw(CEPartialModels.VALVE_STEM, be.getBlockState(), v.intake(), ms, buffer, light);
            draw(CEPartialModels.VALVE_STEM, be.getBlockState(), v.exhaust(), ms, buffer, light);
        }
    }
}
