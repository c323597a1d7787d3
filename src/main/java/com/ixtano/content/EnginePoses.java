package com.ixtano.content;

import com.ixtano.config.CEClientConfig;
import com.ixtano.content.camshaft.CamLobeBlock;
import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.content.crankshaft.CrankThrowBlock;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.cylinder.CylinderBlockEntity;
import com.ixtano.content.cylinder.CylinderSeat;
import com.ixtano.content.effects.EngineRock;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.content.head.CylinderHeadBlockEntity;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.engine.CrankGeometry;
import com.ixtano.engine.CylinderStatus;
import com.ixtano.engine.EngineSummary;
import com.ixtano.engine.sim.CamProfile;
import com.ixtano.engine.sim.CylinderModel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Live pose matrices for engine power blocks.
 *
 * <p>
 * Every value here is the pose a part sits in this frame, built from the
 * shaft and cam rotations, so the renderers of cranks, cams, cylinders, heads
 * and rotor housings all read their animation from one place.
 */
public final class EnginePoses {

    /** A unit vector along +Y, the up axis every model is authored on. */
    private static final Vector3f UP = new Vector3f(0.0f, 1.0f, 0.0f);
    /** Model-unit offset of each valve stem from the head's centre along the cam axis. */
    private static final float STEM_SPACING = 0.1875f;
    /** The largest render-unit lift of a valve stem. */
    private static final float MAX_LIFT = 0.09375f;
    /** Crank-pin eccentricity in the rotor, in render units (3/32 of a block). */
    private static final float ROTOR_ECCENTRICITY = 3.0f / 32.0f;

    /** Where an inline cylinder's two ends belong this frame. */
    public record CylinderPose(Matrix4f piston, Matrix4f rod, boolean showPiston, boolean showRod) {
    }

    /** Where the two stems of a cylinder head land this frame. */
    public record ValvePose(Matrix4f intake, Matrix4f exhaust) {
    }

    private EnginePoses() {
    }

    /**
     * The pose a component authored on +Y holds when turned by {@code turns}
     * degrees about {@code axis}, about the model centre.
     */
    public static Matrix4f rotatingPart(Direction.Axis axis, float turns) {
        // Read right to left on a vertex: centre the model, lay +Y onto the axis, spin about that
        // axis, then move back. Swapping the two rotations would spin the part about its authored
        // Y instead.
        return new Matrix4f()
                .translate(0.5f, 0.5f, 0.5f)
                .rotate(CrankGeometry.spin(axis, turns))
                .rotate(CrankGeometry.modelToAxis(axis))
                .translate(-0.5f, -0.5f, -0.5f);
    }

    /**
     * The drawn shaft angle this partial tick, in degrees: the shaft's rotation
     * plus its throw offset and the placement-dependent shaft phase.
     */
    public static double drawnShaft(CrankshaftBlockEntity crank, float partialTick) {
        Direction.Axis axis = crank.getBlockState().getValue(BlockStateProperties.AXIS);
        // Left unwrapped on purpose; crankAngle wraps it to one turn and rotor to three.
        return crank.rotation(partialTick) + crank.throwAngle()
                + CrankGeometry.createShaftPhase(axis, crank.getBlockPos());
    }

    /**
     * The drawn crank angle in degrees, including the firing surge, wrapped to
     * one turn.
     */
    public static float crankAngle(CrankshaftBlockEntity crank, float partialTick) {
        // Java's remainder keeps the dividend's sign, so a shaft turning backwards gives an angle
        // in (−360, 0] rather than 0..360.
        return (float) ((drawnShaft(crank, partialTick) + surge(crank, partialTick)) % 360.0);
    }

    /** The firing surge, or zero off a crank throw or without an engine summary. */
    private static double surge(CrankshaftBlockEntity crank, float partialTick) {
        if (!(crank.getBlockState().getBlock() instanceof CrankThrowBlock)) {
            return 0.0;
        }
        EngineSummary engine = crank.engineSummary();
        return engine == null ? 0.0
                : CrankSurge.offset(
                        crank.rotation(partialTick),
                        crank.getTheoreticalSpeed(),
                        engine.ripple(),
                        engine.firing());
    }

    /** The cam's rotation plus its lobe angle, in degrees, wrapped to one turn. */
    public static float camAngle(CamshaftBlockEntity cam, float partialTick) {
        // Like crankAngle, this is negative for a cam turning backwards.
        return (float) ((cam.rotation(partialTick) + cam.lobeAngle()) % 360.0);
    }

    /** The three phased lobe angles the renderers read, in degrees. */
    public record LobeAngles(float intake, float exhaust, float injector) {
    }

    /**
     * Lobe angles for the intake, exhaust and injector lobes: each is phased so
     * its lift peak points toward the cylinder the cam drives. The cam follows
     * the adjacent cylinder (directly or through its head) whose lobe shift is
     * smallest; without one it keeps the rest direction.
     */
    public static LobeAngles lobeAngles(CamshaftBlockEntity cam, float partialTick) {
        Direction.Axis axis = cam.getBlockState().getValue(BlockStateProperties.AXIS);
        double turned = cam.rotation(partialTick);
        // Direction and distance are split: turned −450 gives sense −1 and travelled 90, always
        // within 0..360.
        double sense = turned < 0.0 ? -1.0 : 1.0;
        double travelled = Math.abs(turned % 360.0);
        double toward = 0.0;
        double shift = 0.0;
        net.minecraft.world.level.Level level = cam.getLevel();
        if (level != null) {
            Direction follower = null;
            for (Direction face : Direction.values()) {
                if (face.getAxis() == axis) continue;
                BlockPos at = cam.getBlockPos().relative(face);
                BlockState state = level.getBlockState(at);
                BlockPos cylinderPos;
                if (state.getBlock() instanceof CylinderHeadBlock) {
                    cylinderPos = at.relative(state.getValue(CylinderHeadBlock.FACING).getOpposite());
                } else if (state.getBlock() instanceof CylinderBlock) {
                    cylinderPos = at;
                } else {
                    continue;
                }
                // A cylinder counts only if its status names this cam as its lobe; one driven by
                // another cam is skipped.
                if (!(level.getBlockEntity(cylinderPos) instanceof CylinderBlockEntity cylinder
                        && cylinder.status() != null
                        && cam.getBlockPos().equals(cylinder.status().lobe()))) continue;
                double lobeShift = cylinder.status().lobeShift();
                // The smallest absolute lobe shift wins; on a tie the face met first in Direction
                // order is kept.
                if (follower == null || Math.abs(lobeShift) < Math.abs(shift)) {
                    follower = face;
                    shift = lobeShift;
                }
            }
            if (follower != null) {
                toward = CrankGeometry.signedAngle(axis,
                        CrankGeometry.restDirection(axis), new Vector3f(follower.step()));
            }
        }
        double base = travelled - cam.lobeAngle() - shift;
        CamProfile profile = CamProfile.BASIC;
        return new LobeAngles(
                lobeAngle(toward, sense, base, liftPeak(profile.intakeOpen(), profile.intakeClose())),
                lobeAngle(toward, sense, base, liftPeak(profile.exhaustOpen(), profile.exhaustClose())),
                lobeAngle(toward, sense, base, profile.injection()));
    }

    /** Centre of an open→close lift window, in the 720° cycle's degrees. */
    private static double liftPeak(double open, double close) {
        // The double remainder folds a window that wraps past zero into 0..720: open 700, close 20
        // gives a duration of 40 and a peak at 720, which is not wrapped back.
        double duration = ((close - open) % 720.0 + 720.0) % 720.0;
        return open + duration / 2.0;
    }

    private static float lobeAngle(double toward, double sense, double base, double peak) {
        // The cast applies before the float remainder, so the result keeps the sign of the sum and
        // can be negative. Cycle degrees are halved about 360: with toward 0, sense 1, base 0 and
        // a peak at 540 the lobe sits at 180 − 90 = 90.
        return (float) (toward + 180.0 + sense * (base - (peak - 360.0) / 2.0)) % 360.0f;
    }

    /**
     * The rotor's pose this partial tick: offset by the eccentric and turned at
     * a third of the shaft angle.
     */
    public static Matrix4f rotor(RotorHousingBlockEntity housing, float partialTick) {
        Direction.Axis axis = housing.getBlockState().getValue(BlockStateProperties.AXIS);
        // Wrapped at three shaft turns, one full rotor turn, so the rotor angle stays continuous.
        float angle = (float) (drawnShaft(housing, partialTick) % 1080.0);
        // The pin swings at full shaft speed while the body turns at a third: at shaft angle 540
        // the pin is half a turn round and the rotor has turned 180.
        Vector3f pin = CrankGeometry.featureDirection(axis, angle).mul(ROTOR_ECCENTRICITY);
        return new Matrix4f()
                .translate(0.5f, 0.5f, 0.5f)
                .translate(pin)
                .rotate(CrankGeometry.spin(axis, angle / 3.0f))
                .rotate(CrankGeometry.modelToAxis(axis))
                .translate(-0.5f, -0.5f, -0.5f);
    }

    /**
     * Rotates a model authored with a face up onto the direction {@code facing}.
     */
    public static Matrix4f facingFrame(Direction facing) {
        return new Matrix4f()
                .translate(0.5f, 0.5f, 0.5f)
                .rotate(new Quaternionf().rotationTo(UP, new Vector3f(facing.step())))
                .translate(-0.5f, -0.5f, -0.5f);
    }

    /**
     * Rotates a model authored on +Y onto the shaft axis {@code axis}, about the
     * model centre.
     */
    public static Matrix4f axisFrame(Direction.Axis axis) {
        return new Matrix4f()
                .translate(0.5f, 0.5f, 0.5f)
                .rotate(CrankGeometry.modelToAxis(axis))
                .translate(-0.5f, -0.5f, -0.5f);
    }

    /**
     * -----------------------------------------------------------------------
     * Cylinder
     * -----------------------------------------------------------------------
     */

    public static CylinderPose cylinder(CylinderBlockEntity cylinder, float partialTick) {
        BlockState state = cylinder.getBlockState();
        Vector3f bore = new Vector3f(state.getValue(CylinderBlock.FACING).step());

        CrankshaftBlockEntity crank = cylinder.crankThrow();
        boolean connected = crank != null && state.getValue(CylinderBlock.HAS_ROD);

        // Unconnected, the pin is parked along the bore at the 0.25 throw, which holds the piston
        // at its farthest point.
        Vector3f pin = connected
                ? CrankGeometry.featureDirection(
                        crank.getBlockState().getValue(BlockStateProperties.AXIS),
                        crankAngle(crank, partialTick))
                        .mul(0.25f)
                : new Vector3f(bore).mul(0.25f);

        Vector3f reach = new Vector3f(bore);
        boolean offset = crank != null && CylinderSeat.offset(crank.getBlockPos(), cylinder.getBlockPos(),
                state.getValue(CylinderBlock.FACING));

        // An offset cylinder does not sit one block along its bore from the
        // crank, so the throw centre is placed by the actual block offset.
        if (offset) {
            BlockPos away = cylinder.getBlockPos().subtract(crank.getBlockPos());
            reach.set(away.getX(), away.getY(), away.getZ());
        }
        // This block's centre minus the reach puts the crank's throw centre in this block's
        // coordinates.
        Vector3f throwCentre = new Vector3f(0.5f).sub(reach);
        Vector3f pinPos = new Vector3f(throwCentre).add(pin);

        Vector3f wrist;
        float rodLength = 0.875f;
        if (offset) {
            // Solve the rod length along the crank-to-cylinder direction and
            // place the wrist on the cylinder's own bore line.
            Vector3f bank = new Vector3f(reach).normalize();
            float along = pin.dot(bank);
            float across = pin.lengthSquared() - along * along;
            // Both rod solves need the pin's squared distance off the line to stay under 0.875² ≈
            // 0.766, or the square root is NaN. Travel is measured from the throw centre, so the
            // wrist lands travel − 1 along the bore from this block's centre.
            float travel = along + (float) Math.sqrt(rodLength * rodLength - across);
            wrist = new Vector3f(0.5f).add(new Vector3f(bore).mul(travel - 1.0f));
        } else {
            // The wrist sits along the bore where the rod from the pin reaches it.
            float along = pin.dot(bore);
            Vector3f across = new Vector3f(pin).sub(new Vector3f(bore).mul(along));
            // With the pin straight along the bore the wrist is 0.25 + 0.875 = 1.125 from the
            // throw centre, 0.125 past this block's centre. Pointed away it is 0.625, which gives
            // a 0.5 stroke for a 0.25 throw.
            float wristDistance = along + (float) Math.sqrt(rodLength * rodLength - across.lengthSquared());
            wrist = new Vector3f(throwCentre).add(new Vector3f(bore).mul(wristDistance));
        }
        Vector3f rodDirection = new Vector3f(wrist).sub(pinPos).normalize();

        // Turn the piston onto the bore at the wrist, centring the authored model.
        Matrix4f piston = new Matrix4f()
                .translate(wrist)
                .rotate(new Quaternionf().rotationTo(UP, bore))
                .translate(-0.5f, 0.0f, -0.5f);

        // The rod points from the pin to the wrist; an offset rod is stretched
        // so its length matches the actual pin-to-wrist distance.
        Matrix4f rod = new Matrix4f()
                .translate(pinPos)
                .rotate(new Quaternionf().rotationTo(UP, rodDirection));
        // The scale comes after the rotation in the chain, so on the vertex it stretches along the
        // rod's own length before it is turned. It scales only Y, leaving the X/Z centring
        // untouched.
        if (offset) {
            rod.scale(1.0f, wrist.distance(pinPos) / rodLength, 1.0f);
        }
        // This centres the model in X and Z about the rod line while its base stays on the pin.
        rod.translate(-0.5f, 0.0f, -0.5f);

        // Combustion shake: translate the piston and rod sideways across the
        // bore by an amount derived from the engine's roughness, seeded per
        // cylinder by its block position.
        if (connected && crank.engineSummary() != null && CEClientConfig.engineShake()) {
            // The seed keeps only the low 32 bits of the packed position.
            float[] stray = EngineRock.stray(crank.engineSummary().roughness(), crankAngle(crank, partialTick),
                    (int) cylinder.getBlockPos().asLong());
            if (stray[0] != 0.0f || stray[1] != 0.0f) {
                // Two axes perpendicular to the bore carry the stray; cross with a
                // vector that is never parallel to the bore.
                Vector3f first = new Vector3f(bore)
                        .cross(Math.abs(bore.y) > 0.5f ? new Vector3f(1, 0, 0) : UP)
                        .normalize();
                // Bore and first are perpendicular unit vectors, so their cross product is unit
                // length without normalising.
                Vector3f second = new Vector3f(bore).cross(first);
                Vector3f aside = first.mul(stray[0]).add(second.mul(stray[1]));
                // Pre-multiplying applies the shift in this block's frame after the whole pose, so
                // it is not turned with the piston or rod.
                piston = new Matrix4f().translate(aside).mul(piston);
                rod = new Matrix4f().translate(aside).mul(rod);
            }
        }

        // The rod shows exactly when the cylinder is connected to a crank.
        return new CylinderPose(piston, rod, state.getValue(CylinderBlock.HAS_PISTON), connected);
    }

    /**
     * -----------------------------------------------------------------------
     * Valves
     * -----------------------------------------------------------------------
     */

    @Nullable
    public static ValvePose valves(CylinderHeadBlockEntity head, float partialTick) {
        Level level = head.getLevel();
        if (level == null) {
            return null;
        }
        Direction cylinderSide = head.getBlockState().getValue(CylinderHeadBlock.FACING).getOpposite();
        for (Direction face : Direction.values()) {
            if (face == cylinderSide) {
                continue;
            }
            BlockState neighbour = level.getBlockState(head.getBlockPos().relative(face));
            // A lobe whose axis points at the head is skipped; the cam must run across the shared
            // face. The first lobe found in Direction order wins.
            if (!(neighbour.getBlock() instanceof CamLobeBlock)
                    || neighbour.getValue(BlockStateProperties.AXIS) == face.getAxis()) {
                continue;
            }
            if (!(level.getBlockEntity(head.getBlockPos().relative(face)) instanceof CamshaftBlockEntity lobe)) {
                continue;
            }

            // The valve lift is driven by the lobe's actual rotation.
            float angle = (float) Math.abs(lobe.rotation(partialTick) % 360.0);
            // Shifted by the cylinder's lobe shift when the head sits on a cylinder.
            double shift = level.getBlockEntity(head.getBlockPos().relative(cylinderSide))
                    instanceof CylinderBlockEntity cylinder && cylinder.status() != null
                            ? cylinder.status().lobeShift() : 0.0;
            double camCycle = CylinderModel.camCycleAngle(angle, lobe.lobeAngle() + shift);
            // Both stems ride the shared cycle angle, one either side of the centre along the cam axis.
            Vector3f camAxis = CrankGeometry.axisVector(neighbour.getValue(BlockStateProperties.AXIS));
            Vector3f normal = new Vector3f(face.step());
            Matrix4f intake = stem(normal, camAxis, STEM_SPACING,
                    (float) CamProfile.BASIC.intakeLift(camCycle));
            Matrix4f exhaust = stem(normal, camAxis, -STEM_SPACING,
                    (float) CamProfile.BASIC.exhaustLift(camCycle));
            return new ValvePose(intake, exhaust);
        }
        // No overhead lobe: a cylinder facing this head may still drive its
        // valves from a side cam through the rocker path.
        return level.getBlockEntity(head.getBlockPos().relative(cylinderSide))
                instanceof CylinderBlockEntity cylinder
                && cylinder.getBlockState().getValue(CylinderBlock.FACING) == cylinderSide.getOpposite()
                        ? rockerValves(cylinder, partialTick) : null;
    }

    /**
     * The rocker-driven valve stems this frame, read off the side cam.
     */
    @Nullable
    private static ValvePose rockerValves(CylinderBlockEntity cylinder, float partialTick) {
        SideCam cam = sideCam(cylinder, partialTick);
        if (cam == null) return null;
        // Intake at 5.0 and exhaust at 8.0 match the columns pushrods uses, so the stem, rod and
        // rocker of one valve line up.
        return new ValvePose(rockerStem(cam, 5.0, cam.intake()),
                rockerStem(cam, 8.0, cam.exhaust()));
    }

    /** A rocker-driven valve stem: in its lobe's column, pushed in by the lift. */
    private static Matrix4f rockerStem(SideCam cam, double lobeAt, double lift) {
        return new Matrix4f(cam.frame())
                .translate(PushrodGeometry.across(lobeAt, cam.alignment()) + 0.5f,
                        0.46875f, 1.0625f - PushrodGeometry.stemTravel(lift))
                // Lay the stem over onto the side-cam frame's Z axis.
                .rotateX((float) (Math.PI / 2.0))
                .translate(-0.5f, 0.0f, -0.5f);
    }

    /** The intake and exhaust pushrod and rocker poses. */
    public record PushrodPose(Matrix4f intakeRod, Matrix4f intakeRocker,
                              Matrix4f exhaustRod, Matrix4f exhaustRocker) {
    }

    /**
     * The pushrods and rockers this frame, animated off the side cam exactly as
     * the rocker stems are.
     */
    @Nullable
    public static PushrodPose pushrods(CylinderBlockEntity cylinder, float partialTick) {
        SideCam cam = sideCam(cylinder, partialTick);
        if (cam == null) return null;
        return new PushrodPose(rod(cam.frame(), 5.0, cam.alignment(), cam.intake()),
                rocker(cam.frame(), 5.0, cam.alignment(), cam.intake()),
                rod(cam.frame(), 8.0, cam.alignment(), cam.exhaust()),
                rocker(cam.frame(), 8.0, cam.alignment(), cam.exhaust()));
    }

    /** The frame the side valvetrain lives in, the cam's alignment to it, and the live lifts. */
    private record SideCam(Matrix4f frame, int alignment, double intake, double exhaust) {
    }

    /** The side cylinder's frame, cam alignment and live valve lifts, or null without a usable side cam. */
    @Nullable
    private static SideCam sideCam(CylinderBlockEntity cylinder, float partialTick) {
        Level level = cylinder.getLevel();
        CylinderStatus status = cylinder.status();
        if (level == null || status == null || status.lobe() == null) return null;
        Direction bore = cylinder.getBlockState().getValue(CylinderBlock.FACING);

        // The cam side comes from the lobe position stored in the cylinder's status.
        BlockPos lobePos = status.lobe();
        BlockPos away = lobePos.subtract(cylinder.getBlockPos());
        // fromDelta yields a direction only for a one-block step along one axis, so the lobe must
        // touch the cylinder face to face. That side must also run across the bore.
        Direction side = Direction.fromDelta(away.getX(), away.getY(), away.getZ());
        if (side == null || side.getAxis() == bore.getAxis()) return null;
        BlockState lobeState = level.getBlockState(lobePos);
        if (!(lobeState.getBlock() instanceof CamLobeBlock)
                || !(level.getBlockEntity(lobePos) instanceof CamshaftBlockEntity lobe)) return null;

        Direction.Axis camAxis = lobeState.getValue(BlockStateProperties.AXIS);
        // The cam may not run along the bore. The block one step along the bore and one toward the
        // cam must be air, or nothing is drawn.
        if (camAxis == bore.getAxis() || !level.getBlockState(
                cylinder.getBlockPos().relative(bore).relative(side)).isAir()) return null;

        float angle = (float) Math.abs(lobe.rotation(partialTick) % 360.0);
        double camCycle = CylinderModel.camCycleAngle(angle, lobe.lobeAngle() + status.lobeShift());
        Vector3f y = new Vector3f(bore.step());
        Vector3f z = new Vector3f(side.step());
        // y and z are perpendicular unit steps, so x is unit and x, y, z form a right-handed
        // basis. The matrix columns send a model's +Y along the bore and +Z toward the cam.
        Vector3f x = new Vector3f(y).cross(z);
        // Whether the cam axis runs along or against the frame's X axis.
        int alignment = x.dot(CrankGeometry.axisVector(camAxis)) >= 0.0f ? 1 : -1;
        Matrix4f frame = new Matrix4f().translate(0.5f, 0.5f, 0.5f)
                .mul(new Matrix4f().set(new Matrix3f(x, y, z)))
                .translate(-0.5f, -0.5f, -0.5f);
        return new SideCam(frame, alignment, CamProfile.BASIC.intakeLift(camCycle), CamProfile.BASIC.exhaustLift(camCycle));
    }

    /** A pushrod: in its lobe's column, rising with the lift. */
    private static Matrix4f rod(Matrix4f frame, double lobeAt, int alignment, double lift) {
        return new Matrix4f(frame).translate(PushrodGeometry.across(lobeAt, alignment), PushrodGeometry.rise(lift), 0.0f);
    }

    /** A rocker: one block up in its lobe's column, tilting about its pivot with the lift. */
    private static Matrix4f rocker(Matrix4f frame, double lobeAt, int alignment, double lift) {
        // Lifted one block along the bore, the rocker tilts about a pivot 0.25 up and 0.875 toward
        // the cam; rockerAngle is in degrees.
        return new Matrix4f(frame).translate(PushrodGeometry.across(lobeAt, alignment), 1.0f, 0.0f).translate(0.0f, 0.25f, 0.875f).rotateX((float) Math.toRadians(PushrodGeometry.rockerAngle(lift))).translate(0.0f, -0.25f, -0.875f);
    }

    private static Matrix4f stem(Vector3f normal, Vector3f camAxis, float offset, float lift) {
        // Each unit of lift draws the stem in from the cam-side face by MAX_LIFT: at lift 0 it
        // sits 0.5 from centre, at lift 1 it sits 0.40625 from centre.
        Vector3f at = new Vector3f(0.5f).add(new Vector3f(normal).mul(0.5f - lift * MAX_LIFT)).add(new Vector3f(camAxis).mul(offset));
        return new Matrix4f().translate(at).rotate(new Quaternionf().rotationTo(UP, normal)).translate(-0.5f, 0.0f, -0.5f);
    }
}
