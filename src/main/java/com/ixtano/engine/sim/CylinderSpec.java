package com.ixtano.engine.sim;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The physical design of one cylinder — how it's shaped and built. The crude values
 * are the baseline; precision and custom parts multiply their effects on top
 * (see {@link #build}).
 *
 * <p><b>compressionRatio</b> sets the clearance volume, <b>rodRatio</b> is crank radius
 * to connecting-rod length, <b>intakeFlow</b> / <b>exhaustFlow</b> are the cylinder's
 * breathing capacity, and <b>maxFuelPerShot</b> is the most fuel one shot can take.
 *
 * <p><b>ignitionDelay</b> and <b>burnDuration</b> shape the combustion, while
 * <b>frictionStatic</b> and <b>frictionViscous</b> are the drag at rest and per unit of
 * speed (see {@link #frictionAt}). <b>inertia</b> is the cylinder's share of the crank's
 * rotating mass and <b>displacement</b> scales its swept volume.
 */
public record CylinderSpec(double compressionRatio, double rodRatio, double intakeFlow,
                           double exhaustFlow, double maxFuelPerShot,
                           double ignitionDelay, double burnDuration,
                           double frictionStatic, double frictionViscous, double inertia,
                           double displacement, double injectorFlow) {

    public static final double SPEED_GAIN = 1.27;

    /** Without the injector flow term — defaults to the stock injector. */
    public CylinderSpec(double compressionRatio, double rodRatio, double intakeFlow,
                        double exhaustFlow, double maxFuelPerShot,
                        double ignitionDelay, double burnDuration,
                        double frictionStatic, double frictionViscous, double inertia,
                        double displacement) {
        this(compressionRatio, rodRatio, intakeFlow, exhaustFlow, maxFuelPerShot,
                ignitionDelay, burnDuration, frictionStatic, frictionViscous, inertia, displacement, 1.0);
    }

    /** Without the displacement term — defaults to the standard unit cylinder. */
    public CylinderSpec(double compressionRatio, double rodRatio, double intakeFlow,
                        double exhaustFlow, double maxFuelPerShot,
                        double ignitionDelay, double burnDuration,
                        double frictionStatic, double frictionViscous, double inertia) {
        this(compressionRatio, rodRatio, intakeFlow, exhaustFlow, maxFuelPerShot,
                ignitionDelay, burnDuration, frictionStatic, frictionViscous, inertia, 1.0);
    }

    /** The baseline: a crude cylinder. Compression 12:1, a 3.5:1 rod, a nominal
     *  breathing flow and the default injector size. */
    public static final CylinderSpec CRUDE = new CylinderSpec(
            12.0,                  // compression
            2.0 / 7.0,             // rod/crank ratio → 3.5:1 rod
            25.4,                  // breathing flow
            25.4,
            0.5,                   // fuel per shot
            0.015748031496062992,  // ignitionDelay
            0.047244094488188976,  // burnDuration
            0.08,                  // frictionStatic
            0.007874015748031496,  // frictionViscous
            0.15);                 // inertia
    /** Rotor-housing capacity relative to the unit cylinder. */
    private static final double ROTARY_DISPLACEMENT = 0.65;

    /** The Wankel: no piston, so no rod. A 9.5:1 ratio and 0.65 of the unit
     *  displacement per housing. rodRatio near 0 is the sentinel for the Wankel
     *  geometry. */
    public static final CylinderSpec ROTARY = new CylinderSpec(
            9.5,                   // compression
            1 / 10_000.0,          // sentinel: rotary
            40.64,                 // breathing flow
            40.64,
            0.325,                 // fuel per shot
            0.015748031496062992,  // ignitionDelay
            0.07086614173228346,   // burnDuration
            0.05,                  // apex seal friction
            0.004724409448818898,
            0.07,                  // inertia
            ROTARY_DISPLACEMENT);
    // ------------------- the Wankel part shapes --------------------
    public static final double HIGH_COMPRESSION = 1.20;
    public static final double LOW_COMPRESSION = 0.80;
    public static final double HIGH_COMPRESSION_VISCOUS = 0.65;
    public static final double HIGH_COMPRESSION_CRANK_DRAG = 0.15;
    public static final double CRANK_DRAG_FADE_RPM = 96.0;
    public static final double HIGH_ROTOR_EARLY_LOSS = 0.08;
    public static final double LOW_ROTOR_BOOST_GAIN = 0.12;
    public static final double ROTOR_EXHAUST_ENERGY = 1.15;
    public static final int MAX_RINGS = 3;
    public static final double RING_GAIN = 0.01;
    /** Precision-part factors. */
    public static final double PRECISION_COMPRESSION = 1.20;
    public static final double PRECISION_BORE_STATIC = 0.70;
    public static final double PRECISION_BORE_VISCOUS = 0.80;
    public static final double PRECISION_BREATHING = 1.50;
    public static final double PRECISION_HEAD_DELAY = 0.80;
    public static final double PRECISION_PISTON_INERTIA = 0.70;
    public static final double PRECISION_PISTON_STATIC = 0.80;
    public static final double PRECISION_PISTON_VISCOUS = 0.70;
    public static final double PRECISION_INJECTOR_DELAY = 0.80;
    public static final double PRECISION_INJECTOR_BURN = 0.70;
    public static final double PRECISION_INJECTOR_FLOW = 1.30;

    /** Rotary with only the injector choice and no rotor part. */
    public static CylinderSpec buildRotary(boolean precisionInjector) {
        return buildRotary(precisionInjector, null);
    }

    /** The stock rotary with a rotor part applied. Every rotor part changes the
     *  compression; only the lightweight and precision rotors also change friction
     *  and inertia. */
    public static CylinderSpec buildRotary(boolean precisionInjector,
                                           PartEffects.@Nullable Part rotor) {
        // A null rotor means no rotor part, so the stock rotary comes back unchanged.
        if (rotor == null) return buildStockRotary(precisionInjector);
        CylinderSpec stock = buildStockRotary(precisionInjector);
        PartEffects.Effect e = PartEffects.of(rotor);
        // Other rotor parts keep the stock friction and inertia factors of 1.0.
        boolean frictionPart = rotor == PartEffects.Part.LIGHTWEIGHT_ROTOR
                || rotor == PartEffects.Part.PRECISION_ROTOR;
        double t = Tuning.precisionBonus;
        double compression = stock.compressionRatio * Tuning.blend(e.compression(), t);
        // Floor of 1.5 keeps clearanceVolume() finite and positive: a ratio of 1 would divide by
        // zero there, and 1.5 gives a clearance of 2.
        return new CylinderSpec(Math.max(1.5, compression), stock.rodRatio,
                stock.intakeFlow, stock.exhaustFlow, stock.maxFuelPerShot,
                stock.ignitionDelay, stock.burnDuration,
                stock.frictionStatic * (frictionPart
                        ? Tuning.blend(e.frictionStatic(), t) : 1.0),
                stock.frictionViscous * (frictionPart
                        ? Tuning.blend(e.frictionViscous(), t) : 1.0),
                stock.inertia * (frictionPart
                        ? Tuning.blend(e.inertia(), t) : 1.0),
                stock.displacement,
                stock.injectorFlow);
    }

    private static CylinderSpec buildStockRotary(boolean precisionInjector) {
        double power = Tuning.rotaryPower;
        // With no precision injector and unit rotary power nothing differs, so the shared ROTARY
        // constant is returned instead of a new record.
        if (!precisionInjector && power == 1.0) return ROTARY;
        PartEffects.Effect injector = PartEffects.of(PartEffects.Part.INJECTOR);
        double delayF = precisionInjector
                ? Tuning.blend(injector.ignitionDelay(), Tuning.precisionBonus)
                : 1.0;
        double burnF = precisionInjector
                ? Tuning.blend(injector.burn(), Tuning.precisionBonus)
                : 1.0;
        return new CylinderSpec(
                ROTARY.compressionRatio, ROTARY.rodRatio, ROTARY.intakeFlow, ROTARY.exhaustFlow,
                ROTARY.maxFuelPerShot * power,
                ROTARY.ignitionDelay * delayF, ROTARY.burnDuration * burnF,
                ROTARY.frictionStatic, ROTARY.frictionViscous, ROTARY.inertia,
                ROTARY.displacement * power,
                precisionInjector
                        ? Tuning.blend(injector.injectorFlow(), Tuning.precisionBonus)
                        : 1.0);
    }

    /**
     * The full cylinder for a given part set — crude multiplied by each fitted part's effect.
     */
    public static CylinderSpec build(boolean precisionBore, boolean precisionHead,
                                     boolean precisionPiston, boolean precisionInjector) {
        return build(precisionBore, precisionHead, precisionPiston,
                precisionInjector, List.of());
    }

    /**
     * Multiply crude by the fitted precision parts, then by each custom part.
     *
     * @param own the custom part keys, each resolved through {@link PartEffects#ofCustom}
     */
    public static CylinderSpec build(boolean precisionBore, boolean precisionHead,
                                     boolean precisionPiston, boolean precisionInjector,
                                     List<String> own) {
        return build(precisionBore, precisionHead, precisionPiston, precisionInjector, null, own);
    }

    public static CylinderSpec build(boolean precisionBore, boolean precisionHead,
                                     boolean precisionPiston, boolean precisionInjector,
                                     PartEffects.@Nullable Part compressionPart, List<String> own) {
        double cr = CRUDE.compressionRatio;
        double fi = CRUDE.intakeFlow, fe = CRUDE.exhaustFlow;
        double id = CRUDE.ignitionDelay, bd = CRUDE.burnDuration;
        double fs = CRUDE.frictionStatic, fv = CRUDE.frictionViscous, in = CRUDE.inertia;
        double injectorFlow = 1.0;
        double t = Tuning.precisionBonus;
        PartEffects.Part[] parts = PartEffects.Part.values();
        // Catalog parts come first and custom parts follow at parts.length onward. Only the
        // catalog slots of this array are ever read.
        boolean[] selected = new boolean[parts.length + own.size()];
        // These six indices assume the first Part constants are, in order, bore, head, piston,
        // injector, HIGH_COMPRESSION and LOW_COMPRESSION. Reordering the enum changes which part
        // each flag fits. An enum with fewer than six constants throws here.
        selected[0] = precisionBore;
        selected[1] = precisionHead;
        selected[2] = precisionPiston;
        selected[3] = precisionInjector;
        // A null compressionPart leaves both compression slots unfitted.
        selected[4] = compressionPart == PartEffects.Part.HIGH_COMPRESSION;
        selected[5] = compressionPart == PartEffects.Part.LOW_COMPRESSION;
        for (int i = 0; i < selected.length; i++) {
            // Catalog parts apply only when fitted; custom parts always apply.
            if (i >= parts.length || selected[i]) {
                PartEffects.Effect e = i < parts.length
                        ? PartEffects.of(parts[i])
                        : PartEffects.ofCustom(own.get(i - parts.length));
                cr *= Tuning.blend(e.compression(), t);
                // Breathing scales intake and exhaust flow by the same factor.
                fi *= Tuning.blend(e.breathing(), t);
                fe *= Tuning.blend(e.breathing(), t);
                id *= Tuning.blend(e.ignitionDelay(), t);
                bd *= Tuning.blend(e.burn(), t);
                fs *= Tuning.blend(e.frictionStatic(), t);
                fv *= Tuning.blend(e.frictionViscous(), t);
                in *= Tuning.blend(e.inertia(), t);
                injectorFlow *= Tuning.blend(e.injectorFlow(), t);
            }
        }
        // The floor is applied once, after every factor, so an intermediate product below 1.5 can
        // still be raised back by a later part.
        cr = Math.max(1.5, cr);
        // rodRatio and fuel per shot always stay crude, and displacement is always the unit 1.0,
        // whatever parts are fitted.
        return new CylinderSpec(cr, CRUDE.rodRatio, fi, fe, CRUDE.maxFuelPerShot,
                id, bd, fs, fv, in, 1.0, injectorFlow);
    }

    /**
     * Clearance volume as a fraction of the swept volume, solved from
     * {@code compressionRatio = (1 + c) / c}.
     */
    public double clearanceVolume() {
        // Crude 12:1 gives 1/11 ≈ 0.091 of the swept volume, and rotary 9.5:1 gives 1/8.5 ≈ 0.118.
        return 1.0 / (compressionRatio - 1.0);
    }

    /**
     * Cylinder volume vs crank angle, scaled by {@code displacement}:
     *
     * <pre>
     *     λ         = rodRatio
     *     pistonPos = (1 − √(1 − (λ·sinθ)²)) / λ
     *     volume    = displacement · (c + ½·(1 − cosθ + pistonPos))
     * </pre>
     *
     * @param crankDegrees crank angle, 0 = TDC
     */
    public double volumeAt(double crankDegrees) {
        double t = Math.toRadians(crankDegrees);
        double singt = Math.sin(t);
        double x = rodRatio * singt;
        // pistonPos divides by rodRatio, so a ratio of exactly 0 would give 0/0. The rotary's tiny
        // 1/10000 keeps it finite, and the term then stays near zero. For crude λ = 2/7 at 90° it
        // is ≈ 0.146.
        double pistonPos = (1.0 - Math.sqrt(1.0 - x * x)) / rodRatio;
        // At 0° this is displacement·c. At 180°, sinθ = 0, so it is displacement·(c + 1), making
        // the swept volume exactly displacement. Crude: 0.091 to 1.091.
        return displacement * (clearanceVolume() + 0.5 * (1.0 - Math.cos(t) + pistonPos));
    }

    /**
     * The geometry (volume and heat surface term) as a cached sampled lookup
     * rather than transcendentals evaluated every tick per cylinder.
     */
    public Geometry geometry() {
        // Records compare by value, so every equal spec shares one table, built on first use.
        return GEOMETRIES.computeIfAbsent(this, Geometry::new);
    }

    private static final Map<CylinderSpec, Geometry> GEOMETRIES = TableCache.create();

    /**
     * A cylinder's volume and heat surface tabulated once over one revolution
     * at eighth-degree sampling, read back by linear interpolation.
     */
    public static final class Geometry {
        /**
         * 2880 samples per revolution.
         */
        private static final int PER_DEGREE = 8, SIZE = 360 * PER_DEGREE;
        /**
         * read() touches index + 1, so the table runs two samples past 360°. A wrapped angle
         * landing exactly on 360 still has a neighbour.
         */
        private final double[] volume = new double[SIZE + 2];
        private final double[] heat = new double[SIZE + 2];

        private Geometry(CylinderSpec spec) {
            for (int i = 0; i < volume.length; i++) {
                volume[i] = spec.volumeAt(i / (double) PER_DEGREE);
                // The surface term grows as volume to the 0.3 power, so it swings far less than
                // the volume across the stroke.
                heat[i] = Math.pow(volume[i], 0.30000000000000004);
            }
        }

        /** Volume at this crank angle, interpolated from the table. */
        public double volume(double crankDegrees) {
            return read(volume, crankDegrees);
        }

        /** Heat-transfer surface term at this crank angle, interpolated from the table. */
        public double heat(double crankDegrees) {
            return read(heat, crankDegrees);
        }

        private static double read(double[] table, double crankDegrees) {
            // Example: 90.3° gives at = 722.4, so samples 722 and 723 are blended with weight 0.4.
            double at = SimMath.wrap(crankDegrees, 360.0) * PER_DEGREE;
            int index = (int) at;
            double low = table[index];
            return low + (table[index + 1] - low) * (at - index);
        }
    }

    /**
     * Total drag at a given crank speed and film state: a fixed dry-friction floor
     * plus a speed-proportional viscous term, each scaled by the lubricant's film.
     */
    public double frictionAt(double omega, double film) {
        // Both terms scale with the film state. At omega 0 only the static floor remains.
        return frictionStatic * Lubrication.staticFactor(film)
                + frictionViscous * omega * Lubrication.viscousFactor(film);
    }
}
