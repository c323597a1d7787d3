package com.ixtano.engine.sim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Nitrous injection: while the feed is ready, every cylinder in the charge breathes a denser,
 * cooler intake.
 *
 * <p>What it costs is a fixed draw per cylinder firing, taken from the feed in whole millibuckets;
 * once the feed can't cover a draw the injector stops and the bank drops back to plain air.
 */
public final class Nitrous {
    /** The intake pressure gain at full strength, scaled by {@code Balance.nitrousGain}. */
    public static final double OXYGEN_GAIN = 0.13;

    /** The share of intake temperature the charge loses on the way in. */
    public static final double CHARGE_COOLING = 0.05;

    /** What one cylinder firing costs in millibuckets, before {@code Balance.nitrousUse}. */
    public static final double DRAW_PER_FIRING = 2.0;

    /**
     * The draw per firing, from the configured use: {@link #DRAW_PER_FIRING} at
     * {@code nitrous.use} 1.0, scaling with it.
     */
    public static double drawPerFiring() {return DRAW_PER_FIRING * Balance.nitrousUse;}

    /** Where the nitrous comes from, which is the host's call. */
    public interface Feed {
        /** A feed that is always ready and never runs dry. */
        Feed UNLIMITED = new Feed() {
            @Override
            public boolean ready() {return true;}

            @Override
            public int draw(int millibuckets) {return millibuckets;}
        };

        /** Whether the injectors are open at all this tick. */
        boolean ready();

        /** Takes up to this many millibuckets, returning what was actually drawn. */
        int draw(int millibuckets);
    }

    /** The cylinders this system sprays. */
    private final List<Breather> charge;
    private final Feed feed;
    private boolean active;
    /** The draw owed but not yet taken (millibuckets are whole): held until a whole one is owed. */
    private double owed;
    /** Which cylinders were burning last tick, so each firing draws once. Matches {@code charge} by index. */
    private final boolean[] burning;

    /** The cylinders this system sprays. */
    public List<Breather> charge() {return charge;}

    /** Whether the jets are open, as of the last {@link #tick}. */
    public boolean active() {return active;}

    public Nitrous(List<? extends Breather> charge, Feed feed) {
        // The list is copied so that `burning` keeps matching it by index even if the caller's
        // list changes afterwards.
        this.charge = List.copyOf(charge);
        this.feed = feed;
        burning = new boolean[this.charge.size()];
    }

    /**
     * This system mapped onto copies of its cylinders, on a new feed. A cylinder missing from the
     * {@code copies} is dropped.
     */
    public Nitrous copyOnto(Map<? extends Breather, ? extends Breather> copies, Feed feed) {
        var mapped = new ArrayList<Breather>();
        for (var cylinder : charge) {
            var copy = copies.get(cylinder);
            // A dropped cylinder shifts the indices after it. The new system starts with every
            // `burning` flag clear and nothing owed.
            if (copy != null) mapped.add(copy);
        }
        return new Nitrous(mapped, feed);
    }

    /** Asks the feed whether the jets are open, and pays for the cylinders that fired. */
    void tick(double dt) {
        active = feed.ready();
        // While the jets are closed, nothing is owed and the `burning` flags are left as they
        // stood.
        if (!active || charge.isEmpty()) return;

        // Each cylinder that started burning since last tick owes one firing's draw; the whole
        // millibuckets owed are taken, and a short draw closes the jets.
        for (int i = 0, n = charge.size(); i < n; i++) {
            // Only a `CylinderModel` can count as firing; any other breather is sprayed but never
            // paid for.
            var fired = charge.get(i) instanceof CylinderModel cyl && cyl.burnHeatLastTick() > 0;
            // This counts the rising edge only: a cylinder that burns across several ticks pays
            // once.
            if (fired && !burning[i]) owed += drawPerFiring();
            burning[i] = fired;
        }
        // At `nitrous.use` 0.75, a firing owes 1.5 millibuckets. One is taken now, and 0.5 carries
        // over to the next tick.
        var draw = (int) owed;
        if (draw <= 0) return;
        owed -= draw;
        // The owed amount has already been reduced, so the shortfall is not carried. The jets
        // close for this tick only, and the next tick asks the feed again.
        if (feed.draw(draw) < draw) active = false;
    }

    /** Sprays into every cylinder while the jets are open: pressure in, its heat out. */
    void apply() {
        if (!active) return;
        for (int i = 0, n = charge.size(); i < n; i++) {
            var cylinder = charge.get(i);
            // At `nitrousGain` 1, pressure is scaled by 1.13 and temperature by 0.95. Both
            // multiply the current values, so a second `apply` in the same tick compounds.
            cylinder.setIntakePressure(cylinder.intakePressure() * (1 + OXYGEN_GAIN * Balance.nitrousGain));
            cylinder.setIntakeTemperature(cylinder.intakeTemperature() * (1 - CHARGE_COOLING));
        }
    }
}
