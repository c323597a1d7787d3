/*
 * Creates every part this cylinder could show up front as Flywheel transformed instances: one per
 * piston model, one per ring count, one per rod kind, the wreck, the scorch ring, and two pushrods
 * plus two rockers. Each visible frame it poses them from EnginePoses at the current render time.
 * The last* fields cache the previous pose, fitting and visibility, so animate only rewrites the
 * instances whose state changed. The constructor calls animate once so the parts are posed before
 * the first frame, and beginFrame calls it again only when structure culling reports the cylinder
 * visible.
 */
package com.ixtano.content.cylinder;

import com.ixtano.compat.sable.SableCompat;
import com.ixtano.content.AnimationDiagnostic;
import com.ixtano.content.EnginePoses;
import com.ixtano.content.StructureCulling;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.sim.Wear;
import com.ixtano.registry.CEPartialModels;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import java.util.function.Consumer;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.core.BlockPos;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

/**
 * Renders a cylinder's moving parts - piston, rings, rod, thrown-rod wreck, seized
 * ring and side-valve pushrods - posed each frame from {@link EnginePoses}.
 */
public class CylinderVisual extends AbstractBlockEntityVisual<CylinderBlockEntity> implements SimpleDynamicVisual {
    /** One instance per piston model; only the fitted one is shown. */
    private final TransformedInstance[] pistons;

    /** One instance per ring count; only the fitted one is shown. */
    private final TransformedInstance[] rings;
    /**
     * -1 never matches a real ring count, so the first animate call treats the fitting as changed
     * and poses the parts.
     */
    private int lastRings = -1;

    /** One instance per rod kind; only the fitted kind is shown. */
    private final TransformedInstance[] rods;
    /**
     * Null at first, so the first animate call differs from any rod kind and hides every rod
     * before posing the fitted one.
     */
    private Wear.Rod lastRod;

    /** The thrown-rod wreck and the seized-piston scorch ring. */
    private final TransformedInstance wreck;
    private final TransformedInstance scorch;
    /**
     * A boxed Boolean so that null can mean "never posed"; the first animate call then always
     * poses the wreck, hidden when the rod is not thrown.
     */
    private Boolean lastThrown;
    private boolean lastSeized;

    /** Intake rod, exhaust rod, intake rocker, exhaust rocker. */
    private final TransformedInstance[] pushrods;

    /**
     * -1 is no valid piston index, forcing the first animate call to hide the piston and ring
     * instances and pose the fitted ones.
     */
    private int lastPiston = -1;
    /**
     * Starts true so that a missing pushrod pose on the first animate call still runs the hide
     * loop once.
     */
    private boolean pushrodsShown = true;

    /**
     * Null until the first animate call; the pose records' equals then lets unchanged frames skip
     * re-posing.
     */
    private EnginePoses.CylinderPose lastPose;
    private EnginePoses.PushrodPose lastPushrodPose;

    public CylinderVisual(VisualizationContext context, CylinderBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);

        PartialModel[] piston = CEPartialModels.pistons();
        this.pistons = new TransformedInstance[piston.length];
        for (int i = 0; i < piston.length; i++) {
            this.pistons[i] = instance(piston[i]);
        }

        // Index i holds the model for i + 1 rings, so a ring count of 2 uses rings[1] and a count
        // of 0 shows none.
        this.rings = new TransformedInstance[3];
        for (int i = 0; i < this.rings.length; i++) {
            this.rings[i] = instance(CEPartialModels.rings(i + 1));
        }

        // Indexed by ordinal, so rods[rod.ordinal()] picks the fitted kind directly.
        this.rods = new TransformedInstance[Wear.Rod.values().length];
        for (Wear.Rod rod : Wear.Rod.values()) {
            this.rods[rod.ordinal()] = instance(CEPartialModels.rod(rod));
        }
        this.wreck = instance(CEPartialModels.CYLINDER_WRECK);
        this.scorch = instance(CEPartialModels.SEIZED_RING);
        this.pushrods = new TransformedInstance[]{
                instance(CEPartialModels.PUSHROD), instance(CEPartialModels.PUSHROD),
                instance(CEPartialModels.ROCKER), instance(CEPartialModels.ROCKER)
        };

        // Poses the instances before the first beginFrame, which may not call animate if the
        // structure is culled.
        animate();

        if (AnimationDiagnostic.ENABLED) {
            LoggerFactory.getLogger("IxtaNo").info(
                    "[animation diagnostic] cylinder visual created at {} (visualPos {}, onStructure {})",
                    pos, visualPos, SableCompat.onStructure(this.level, this.pos));
        }
    }

    private TransformedInstance instance(PartialModel model) {
        return instancerProvider()
                .instancer(InstanceTypes.TRANSFORMED, Models.partial(model))
                .createInstance();
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        // The visual's own frustum check; StructureCulling receives it and gives the final answer
        // used below.
        boolean plotVisible = isVisible(context.frustum());
        boolean structureVisible = StructureCulling.visible(this.level, this.pos, context.frustum(), plotVisible);

        // Computes its own cylinder pose and passes lastPose beside it, so the log compares the
        // drawn pose with the current one; NaN stands in when there is no crank throw.
        if (AnimationDiagnostic.ENABLED) {
            float renderTime = AnimationTickHolder.getRenderTime(this.level);
            CrankshaftBlockEntity throwBE = this.blockEntity.crankThrow();
            AnimationDiagnostic.frame(this.level, this.pos, this.visualPos, plotVisible, structureVisible,
                    renderTime,
                    throwBE == null ? Double.NaN : throwBE.getTheoreticalSpeed(),
                    throwBE == null ? Double.NaN : EnginePoses.drawnShaft(throwBE, renderTime),
                    EnginePoses.cylinder(this.blockEntity, renderTime),
                    this.lastPose);
        }

        // A culled frame skips animate entirely; the cached last* values stay stale, so the next
        // visible frame sees the difference and re-poses.
        if (!structureVisible) return;

        animate();
    }

    /**
     * Reapplies this cylinder's transforms at the current render time, touching only
     * the instances whose pose or fitting changed since the last call.
     */
    private void animate() {
        EnginePoses.CylinderPose pose =
                EnginePoses.cylinder(this.blockEntity, AnimationTickHolder.getRenderTime(this.level));
        // every instance below composes its pose onto this origin
        BlockPos origin = getVisualPosition();

        // A changed piston model or ring count hides the old instances before the
        // fitted ones are posed.
        int piston = CEPartialModels.pistonIndex(this.blockEntity.getBlockState());
        int rings = this.blockEntity.getBlockState().getValue(CylinderBlock.RINGS);
        // Ring instances share the piston's transform, so a change in either the piston model or
        // the ring count re-poses both.
        boolean part = piston != this.lastPiston || rings != this.lastRings;
        if (part) {
            hide(this.pistons);
            hide(this.rings);
        }

        // A changed rod kind hides every rod before the fitted kind is posed.
        boolean seized = this.blockEntity.showsSeized();
        Wear.Rod rod = this.blockEntity.rodKind();
        if (rod != this.lastRod) {
            for (TransformedInstance m : this.rods) {
                m.setVisible(false);
                m.setChanged();
            }
        }
        // A changed piston fitting, pose, seizure or rod kind re-poses the piston, rings, rod and
        // scorch ring together; otherwise those instances keep last frame's transform.
        if (part || !pose.equals(this.lastPose) || seized != this.lastSeized || rod != this.lastRod) {
            pose(this.pistons[piston], pose.showPiston(), origin, pose.piston());
            if (rings > 0) {
                pose(this.rings[rings - 1], pose.showPiston(), origin, pose.piston());
            }
            this.lastPiston = piston;
            this.lastRings = rings;

            // Only the fitted rod kind is posed; the rest stay hidden from the loop above, or from
            // an earlier change.
            pose(this.rods[rod.ordinal()], pose.showRod(), origin, pose.rod());
            this.lastRod = rod;

            // The scorch ring follows the piston.
            pose(this.scorch, seized && pose.showPiston(), origin, pose.piston());
            this.lastSeized = seized;
            this.lastPose = pose;
        }

        // The wreck sits fixed in the housing, turned to the cylinder's facing.
        boolean thrown = this.blockEntity.showsThrown();
        // The wreck's transform depends only on the facing, so it is re-posed only when the thrown
        // flag flips, or on the first call.
        if (this.lastThrown == null || this.lastThrown != thrown) {
            pose(this.wreck, thrown, origin, EnginePoses.facingFrame(
                    this.blockEntity.getBlockState().getValue(CylinderBlock.FACING)));
            this.lastThrown = thrown;
        }

        // Pushrods and rockers are hidden while there is no pushrod pose.
        var pushrodPose = EnginePoses.pushrods(
                this.blockEntity, AnimationTickHolder.getRenderTime(this.level));
        // Hides all four parts once on the switch to no pose, then returns early on later frames
        // without touching them.
        if (pushrodPose == null) {
            if (this.pushrodsShown) {
                for (TransformedInstance it : this.pushrods) {
                    it.setVisible(false);
                    it.setChanged();
                }
                this.pushrodsShown = false;
            }
            return;
        }
        // Coming back from hidden always re-poses, even if the new pose equals the last one stored
        // before hiding.
        if (!this.pushrodsShown || !pushrodPose.equals(this.lastPushrodPose)) {
            this.pushrodsShown = true;
            this.lastPushrodPose = pushrodPose;
            pose(this.pushrods[0], true, origin, pushrodPose.intakeRod());
            pose(this.pushrods[1], true, origin, pushrodPose.exhaustRod());
            pose(this.pushrods[2], true, origin, pushrodPose.intakeRocker());
            pose(this.pushrods[3], true, origin, pushrodPose.exhaustRocker());
        }
    }

    private static void hide(TransformedInstance[] instances) {
        for (TransformedInstance m : instances) {
            m.setVisible(false);
            m.setChanged();
        }
    }

    /**
     * Resets to identity, moves to the visual origin, then multiplies by the part's pose, so every
     * pose matrix is relative to the block's visual position.
     */
    private static void pose(TransformedInstance instance, boolean visible, BlockPos origin, Matrix4f pose) {
        instance.setVisible(visible);
        instance.setIdentityTransform().translate(origin).mul(pose).setChanged();
    }

    /**
     * Relights every instance, hidden ones included, so a part that later becomes visible already
     * has current light.
     */
    @Override
    public void updateLight(float partialTick) {
        relight(this.pistons);
        relight(this.rings);
        relight(this.wreck, this.scorch);
        relight(this.rods);
        relight(this.pushrods);
    }

    /**
     * Deletes every instance the constructor created, whatever its visibility.
     */
    @Override
    protected void _delete() {
        for (TransformedInstance m : this.pistons) m.delete();
        for (TransformedInstance m : this.rings) m.delete();
        for (TransformedInstance m : this.rods) m.delete();
        this.wreck.delete();
        this.scorch.delete();
        for (TransformedInstance m : this.pushrods) m.delete();
    }

    /**
     * Hands every instance to the block-breaking overlay, including hidden ones.
     */
    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
        for (TransformedInstance m : this.pistons) consumer.accept(m);
        for (TransformedInstance m : this.rings) consumer.accept(m);
        for (TransformedInstance m : this.rods) consumer.accept(m);
        consumer.accept(this.wreck);
        consumer.accept(this.scorch);
        for (TransformedInstance m : this.pushrods) consumer.accept(m);
    }
}
