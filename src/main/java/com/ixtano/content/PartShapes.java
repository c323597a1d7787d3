package com.ixtano.content;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The collision and selection volumes of every accessory part, in one place, built from the
 * {@link PartBoxes} tables once at class load.
 */
public final class PartShapes {

    /**
     * Holds only static shapes and helpers, so it is never instantiated.
     */
    private PartShapes() {
    }

    /** Pixel coordinates (0-16) to unit space. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Divides by 16, so pixel 8 becomes 0.5 and pixel 16 becomes 1.0.
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** The union of a {@link PartBoxes} table. */
    public static VoxelShape union(double[][] boxes) {
        // An empty table yields an empty shape. optimize merges the overlapping boxes once the
        // union is built.
        VoxelShape shape = Shapes.empty();
        for (double[] b : boxes) shape = Shapes.or(shape, box(b[0], b[1], b[2], b[3], b[4], b[5]));
        return shape.optimize();
    }

    private static VoxelShape[] directional(double[][] up) {
        // Indexed by Direction ordinal, so callers look up shapes[facing.ordinal()].
        VoxelShape[] shapes = new VoxelShape[6];
        for (Direction facing : Direction.values()) {
            shapes[facing.ordinal()] = union(PartBoxes.directional(facing.ordinal(), up));
        }
        return shapes;
    }

    private static VoxelShape[] axial(double[][] y) {
        // Indexed by Direction.Axis ordinal: X is 0, Y is 1, Z is 2.
        VoxelShape[] shapes = new VoxelShape[3];
        for (Direction.Axis axis : Direction.Axis.values()) {
            shapes[axis.ordinal()] = union(PartBoxes.axial(axis.ordinal(), y));
        }
        return shapes;
    }

    /** The wide intake manifold's core block. */
    public static final VoxelShape WIDE_INTAKE_CORE = union(PartBoxes.WIDE_INTAKE_CORE);

    /** The wide exhaust manifold's core block. */
    public static final VoxelShape WIDE_EXHAUST_CORE = union(PartBoxes.WIDE_EXHAUST_CORE);

    /** The wide intake manifold's arm, per facing. */
    public static final VoxelShape[] WIDE_INTAKE_ARM = directional(PartBoxes.WIDE_INTAKE_ARM);

    /** The wide exhaust manifold's arm, per facing. */
    public static final VoxelShape[] WIDE_EXHAUST_ARM = directional(PartBoxes.WIDE_EXHAUST_ARM);

    /** The alternator, per axis. */
    public static final VoxelShape[] ALTERNATOR = axial(PartBoxes.ALTERNATOR);

    /** The black box. */
    public static final VoxelShape BLACK_BOX = union(PartBoxes.BLACK_BOX);

    /** The governor. */
    public static final VoxelShape GOVERNOR = union(PartBoxes.GOVERNOR);

    /** The variable governor. */
    public static final VoxelShape VARIABLE_GOVERNOR = union(PartBoxes.VARIABLE_GOVERNOR);

    /** The compression brake, per axis. */
    public static final VoxelShape[] COMPRESSION_BRAKE = axial(PartBoxes.COMPRESSION_BRAKE);

    /** The exhaust brake's body. */
    public static final VoxelShape EXHAUST_BRAKE_BODY = union(PartBoxes.EXHAUST_BRAKE);

    /** The flare stack. */
    public static final VoxelShape FLARE_STACK = union(PartBoxes.FLARE_STACK);

    /** The starter motor, per facing. */
    public static final VoxelShape[] STARTER = directional(PartBoxes.STARTER);

    /** The air intake, per facing. */
    public static final VoxelShape[] AIR_INTAKE = directional(PartBoxes.AIR_INTAKE);

    /** The exhaust outlet, per facing. */
    public static final VoxelShape[] EXHAUST_OUTLET = directional(PartBoxes.EXHAUST_OUTLET);

    /** The turbocharger, per facing. */
    public static final VoxelShape[] TURBOCHARGER = directional(PartBoxes.TURBOCHARGER);

    /** The variable turbocharger, per facing. */
    public static final VoxelShape[] VARIABLE_TURBOCHARGER = directional(PartBoxes.VARIABLE_TURBOCHARGER);

    /** The supercharger, a full block. */
    public static final VoxelShape[] SUPERCHARGER = axial(PartBoxes.SUPERCHARGER);

    /** The variable supercharger, a full block. */
    public static final VoxelShape[] VARIABLE_SUPERCHARGER = axial(PartBoxes.VARIABLE_SUPERCHARGER);

    /** The air filter. */
    public static final VoxelShape[] AIR_FILTER = axial(PartBoxes.AIR_FILTER);

    /** The nitrous vaporiser. */
    public static final VoxelShape[] NITROUS_VAPORISER = axial(PartBoxes.NITROUS_VAPORISER);

    /** The compression condenser. */
    public static final VoxelShape[] COMPRESSION_CONDENSER = axial(PartBoxes.COMPRESSION_CONDENSER);

    /** The intercooler. */
    public static final VoxelShape[] INTERCOOLER = axial(PartBoxes.INTERCOOLER);

    /** The exhaust canister. */
    public static final VoxelShape[] EXHAUST_CANISTER = axial(PartBoxes.EXHAUST_CANISTER);

    /** The cam lobe, per axis. */
    public static final VoxelShape[] CAM_LOBE = axial(PartBoxes.CAM_LOBE);

    /**
     * The crank throw, per axis.
     */
    public static final VoxelShape[] CRANK_THROW = axial(PartBoxes.CRANK_THROW);

    /** The throttle body. */
    public static final VoxelShape THROTTLE_BODY = union(PartBoxes.THROTTLE_BODY);

    /** The mass airflow sensor body. */
    public static final VoxelShape MAF_BODY = union(PartBoxes.MAF_BODY);

    /** The exchanger body. */
    public static final VoxelShape EXCHANGER_BODY = union(PartBoxes.EXCHANGER_BODY);
}
