package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.crankshaft.CrankThrowBlock;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.rotor.RotorHousingBlock;
import com.ixtano.engine.sim.Wear;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.world.level.block.state.BlockState;

/** Flywheel PartialModel handles for the behavioural engine parts. */
public final class CEPartialModels {
    // --- Rotating cores ---
    public static final PartialModel CRANKSHAFT = block("crankshaft/block");
    public static final PartialModel CRANK_THROW = block("crank_throw/block");
    public static final PartialModel LIGHT_CRANK_THROW = block("light_crank_throw/block");
    public static final PartialModel HEAVY_CRANK_THROW = block("heavy_crank_throw/block");
    public static final PartialModel CAMSHAFT = block("camshaft/block");
    public static final PartialModel CAM_LOBE = block("cam_lobe/block");
    public static final PartialModel CAM_LOBE_SHAFT = block("cam_lobe/shaft");
    public static final PartialModel CAM_LOBE_INTAKE = block("cam_lobe/intake");
    public static final PartialModel CAM_LOBE_EXHAUST = block("cam_lobe/exhaust");
    public static final PartialModel CAM_LOBE_INJECTOR = block("cam_lobe/injector");
    public static final PartialModel ROTOR_ECCENTRIC = block("rotor_housing/eccentric");
    public static final PartialModel ROTOR = block("rotor_housing/rotor");

    // --- Reciprocating chain ---
    public static final PartialModel PISTON = block("cylinder/piston");

    /**
     * Piston variants, indexed as in {@link #pistons()}: standard cast [0], forged [1],
     * high-compression [2], low-compression [3].
     */
    public static final PartialModel FORGED_PISTON = block("cylinder/forged_piston");
    public static final PartialModel HIGH_COMPRESSION_PISTON = block("cylinder/high_compression_piston");
    public static final PartialModel LOW_COMPRESSION_PISTON = block("cylinder/low_compression_piston");
    private static final PartialModel[] PISTON_RINGS = {
            block("cylinder/rings_1"), block("cylinder/rings_2"), block("cylinder/rings_3")};

    /**
     * Rotors indexed as in {@link #rotors()}: standard cast [0], high-compression [1],
     * low-compression [2], lightweight [3], precision [4].
     */
    public static final PartialModel HIGH_COMPRESSION_ROTOR = block("rotor_housing/high_compression_rotor");
    public static final PartialModel LOW_COMPRESSION_ROTOR = block("rotor_housing/low_compression_rotor");
    public static final PartialModel LIGHTWEIGHT_ROTOR = block("rotor_housing/lightweight_rotor");
    public static final PartialModel PRECISION_ROTOR = block("rotor_housing/precision_rotor");

    public static final PartialModel CONNECTING_ROD = block("cylinder/rod");
    public static final PartialModel LIGHT_CONNECTING_ROD = block("cylinder/light_rod");
    public static final PartialModel HEAVY_CONNECTING_ROD = block("cylinder/heavy_rod");
    public static final PartialModel VALVE_STEM = block("cylinder_head/valve");

    // --- Worn and broken skins ---
    public static final PartialModel HEAD_WRECK = block("cylinder_head/wreck");
    public static final PartialModel HEAD_BLOWN_GASKET = block("cylinder_head/blown_gasket");
    public static final PartialModel HEAD_WARPED = block("cylinder_head/warped");
    public static final PartialModel CYLINDER_WRECK = block("cylinder/wreck");
    public static final PartialModel ROTOR_WRECK = block("rotor_housing/wreck");
    public static final PartialModel SEIZED_RING = block("cylinder/seized_ring");

    // --- Other moving parts ---
    public static final PartialModel PUSHROD = block("cylinder/pushrod");
    public static final PartialModel ROCKER = block("cylinder_head/rocker");
    public static final PartialModel RAIN_CAP_FLAP = block("rain_cap/flap");
    public static final PartialModel TURBO_WHEEL = block("turbocharger/wheel");
    public static final PartialModel TURBO_PORT = block("turbocharger/port");
    public static final PartialModel SUPERCHARGER_ROTOR = block("supercharger/rotor");
    public static final PartialModel FLYWHEEL_DISC = block("cast_flywheel/disc");
    public static final PartialModel DUAL_MASS_PRIMARY = block("dual_mass_flywheel/primary");
    public static final PartialModel DUAL_MASS_SECONDARY = block("dual_mass_flywheel/secondary");

    private CEPartialModels() {}

    /** Side-effect hook: merely loading this class creates all partial models. */
    public static void init() {}

    /** Crankshaft model for a block state; crank throws get the model of their type. */
    public static PartialModel crank(BlockState stateHere) {
        if (stateHere.getBlock() instanceof CrankThrowBlock throwBlock) {
            // A switch expression on an enum with no default must cover every constant, so a new
            // crank type fails to compile until it gets a model here.
            return switch (throwBlock.crankType()) {
                case STANDARD -> CRANK_THROW;
                case LIGHT -> LIGHT_CRANK_THROW;
                case HEAVY -> HEAVY_CRANK_THROW;
            };
        }
        // Any block that is not a CrankThrowBlock, including the plain crankshaft, gets
        // CRANKSHAFT.
        return CRANKSHAFT;
    }

    /** Connecting-rod model for a {@link Wear.Rod} kind. */
    public static PartialModel rod(Wear.Rod kind) {
        return switch (kind) {
            case STANDARD -> CONNECTING_ROD;
            case LIGHT -> LIGHT_CONNECTING_ROD;
            case HEAVY -> HEAVY_CONNECTING_ROD;
        };
    }

    /** The four driven piston models: standard cast, forged, high-compression, low-compression. */
    public static PartialModel[] pistons() {
        // Builds a new array on each call, so callers cannot change a shared table. The order must
        // match the values pistonIndex returns.
        return new PartialModel[] {PISTON, FORGED_PISTON, HIGH_COMPRESSION_PISTON, LOW_COMPRESSION_PISTON};
    }

    /** Index into {@link #pistons()} for a cylinder block state. */
    public static int pistonIndex(BlockState state) {
        // Compression is checked before the forged flag. A forged piston in a HIGH or LOW cylinder
        // still maps to 2 or 3, and FORGED_PISTON matters only at STANDARD compression.
        return switch (state.getValue(CylinderBlock.COMPRESSION)) {
            case HIGH -> 2;
            case LOW -> 3;
            case STANDARD -> state.getValue(CylinderBlock.FORGED_PISTON) ? 1 : 0;
        };
    }

    /** A piston ring model, {@code rings} in 1..3. */
    public static PartialModel rings(int rings) {
        // Maps the one-based count to the array, so rings 1 gives rings_1. Values outside 1..3
        // throw ArrayIndexOutOfBoundsException.
        return PISTON_RINGS[rings - 1];
    }

    /** The five rotor models: standard, high-compression, low-compression, lightweight, precision. */
    public static PartialModel[] rotors() {
        // A new array on each call. The order must match the values rotorIndex returns.
        return new PartialModel[] {ROTOR, HIGH_COMPRESSION_ROTOR, LOW_COMPRESSION_ROTOR, LIGHTWEIGHT_ROTOR, PRECISION_ROTOR};
    }

    /** Index into {@link #rotors()} for a driven rotor block state (make beats profile). */
    public static int rotorIndex(BlockState state) {
        // Make is checked before compression, so a LIGHTWEIGHT rotor with HIGH compression still
        // gives 3. Compression is read only for STANDARD make.
        return switch (state.getValue(RotorHousingBlock.MAKE)) {
            case LIGHTWEIGHT -> 3;
            case PRECISION -> 4;
            case STANDARD -> switch (state.getValue(RotorHousingBlock.COMPRESSION)) {
                case HIGH -> 1;
                case LOW -> 2;
                case STANDARD -> 0;
            };
        };
    }

    private static PartialModel block(String path) {
        // Every path is placed under "block/". For example, "cylinder/piston" resolves via
        // IxtaNo.asResource to "block/cylinder/piston".
        return PartialModel.of(IxtaNo.asResource("block/" + path));
    }
}
