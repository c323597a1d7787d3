/*
 * Keeps an engine's oil state between ticks: film, dilution and condition, each held in 0..1 by
 * its setter. update draws oil from an OilSupply and moves the film toward that supply's
 * lubricity. stress must be called before age, because stress records whether a filter is fitted
 * and age uses that flag to clean fuel out. The static friction factors read a film value and
 * touch no instance.
 */
package com.ixtano.engine.sim;

/**
 * The engine's oil: the film on its bearings, the fuel diluting it and the condition of the charge.
 * The film is built by oil drawn from the supply as the engine turns and wears off when the supply
 * runs short; dilution is added and boiled off by the power cycles; the condition falls with use.
 * All three stay in 0..1.
 */
public final class Lubrication {
    /** Extra static friction of a fully dry engine, at {@code Balance.dryFriction} 1. */
    private static final double DRY_STATIC = 2.0;
    /** Extra viscous friction of a fully dry engine; at 6× the viscous drag a dry engine tops out at about half speed. */
    private static final double DRY_VISCOUS = 5.0;
    /** The share of the film that fully diluted oil loses. */
    private static final double DILUTION_LOSS = 0.5;
    /** Extra drag of fully spent oil, while oil ageing is on. */
    private static final double SPENT_DRAG = 0.1;
    /** Oil drawn per revolution of each moving part, in mB, at {@code Balance.oilUse} 1. */
    static final double MB_PER_PART_REVOLUTION = 0.02;
    /** Oil that burns off is used this many times faster. */
    private static final double BURN_OFF_USE = 2.0;
    /** Seconds for a fed film to close most of the gap to the oil's lubricity. */
    private static final double FILM_BUILD_SECONDS = 2.0;
    /** Film lost per revolution when nothing is drawn. */
    private static final double FILM_LOSS_PER_REVOLUTION = 0.002;
    /** Condition lost per revolution at stress 1, at {@code Balance.oilAgeRate} 1. */
    private static final double AGE_PER_REVOLUTION = 5.0e-5;
    /** Stress with an Oil Filter on a serviced sump. */
    private static final double FILTERED_STRESS = 0.5;
    /** Dilution an Oil Filter takes out per revolution. */
    private static final double FILTER_CLEANING = 0.002;
    /** The oil a sump holds, over which an exchange is mixed. */
    static final double OIL_VOLUME = 1000.0;

    /**
     * Written only through the setters, which clamp to 0..1 and turn NaN into 0.
     */
    private double film;
    private double dilution;
    private double condition = 1.0;
    /**
     * Set by the last stress call and read by age.
     */
    private boolean filtered;

    public Lubrication(double film) {
        setFilm(film);
    }

    /** Static friction factor: 1 at a full film, rising as the film thins. A NaN film counts as full. */
    public static double staticFactor(double film) {
        // Example: a half film at dryFriction 1 gives 1 + 2 × 0.5 = 2.
        return 1 + DRY_STATIC * Balance.dryFriction * (1 - full(film));
    }

    /** Viscous friction factor: 1 at a full film, rising as the film thins. A NaN film counts as full. */
    public static double viscousFactor(double film) {
        // Example: a dry film at dryFriction 1 gives 1 + 5 = 6.
        return 1 + DRY_VISCOUS * Balance.dryFriction * (1 - full(film));
    }

    private static double full(double film) {
        // Unlike unit, this turns a NaN film into a full one, so a NaN reading adds no friction.
        return Double.isNaN(film) ? 1 : Math.clamp(film, 0.0, 1.0);
    }

    private static double unit(double value) {
        return Double.isNaN(value) ? 0 : Math.clamp(value, 0.0, 1.0);
    }

    public double film() {
        return film;
    }

    public void setFilm(double film) {
        this.film = unit(film);
    }

    public double dilution() {
        return dilution;
    }

    public void setDilution(double dilution) {
        this.dilution = unit(dilution);
    }

    public double condition() {
        return condition;
    }

    public void setCondition(double condition) {
        this.condition = unit(condition);
    }

    /** The film less what fuel in the oil takes from it. */
    public double effective() {
        // Example: film 0.8 at dilution 0.5 gives 0.8 × 0.75 = 0.6; fully diluted oil keeps half
        // its film.
        return film * (1 - DILUTION_LOSS * dilution);
    }

    /** Unburned fuel washed into the oil. */
    public void dilute(double amount) {
        // Negative amounts are ignored, and the setter caps dilution at 1.
        setDilution(dilution + Math.max(0, amount));
    }

    /** Fuel boiled out of the oil by a clean cycle. */
    public void boilOff(double amount) {
        setDilution(dilution - Math.max(0, amount));
    }

    /** Spent oil drags a little; nothing while oil ageing is off. */
    public double drag() {
        // Example: condition 0.5 gives a drag of 1.05.
        return Tuning.oilAgeing ? 1 + SPENT_DRAG * (1 - condition) : 1;
    }

    /**
     * How hard the oil is worked at this temperature: 1 at normal running heat, more when hot, and
     * halved by a filter. The filter also cleans fuel out of the oil as it ages.
     */
    public double stress(double temperature, boolean filtered) {
        this.filtered = filtered;
        // Heat is temperature over Thermal.NORMAL, never below 0.5, then squared; a non-finite
        // temperature counts as normal. Example: 1.5 times normal gives 2.25, or 1.125 with a
        // filter.
        double heat = Double.isFinite(temperature) ? Math.max(0.5, temperature / Thermal.NORMAL) : 1;
        return heat * heat * (filtered ? FILTERED_STRESS : 1);
    }

    /** Ages the oil by these revolutions at this stress. */
    public void age(double revolutions, double stress) {
        if (!(revolutions > 0)) return;
        // Zero, negative or NaN revolutions do nothing. Filter cleaning runs even while oil ageing
        // is off or stress is zero.
        if (filtered) boilOff(FILTER_CLEANING * revolutions);
        if (!Tuning.oilAgeing || !(stress > 0)) return;
        // Example: 1000 revolutions at stress 1 and oilAgeRate 1 cost 0.05 of condition.
        setCondition(condition - revolutions * stress * AGE_PER_REVOLUTION * Balance.oilAgeRate);
    }

    /**
     * Draws oil for these revolutions of these moving parts. Fed, the film builds within seconds
     * toward the oil's lubricity; short, it wears off a little at a time.
     */
    public void update(double revolutions, double dt, double parts, OilSupply supply) {
        if (!(revolutions > 0) || !(dt > 0)) return;
        // Example: 100 revolutions of 4 parts at oilUse 1 want 8 mB, or 16 when the supply burns
        // off.
        double wanted = revolutions * Math.max(0, parts) * MB_PER_PART_REVOLUTION * Balance.oilUse
                * (supply.burnsOff() ? BURN_OFF_USE : 1);
        // A negative draw counts as none; fed is the share actually drawn, capped at 1.
        double drawn = wanted > 0 ? Math.max(0, supply.draw(wanted)) : 0;
        double fed = wanted > 0 ? Math.min(1, drawn / wanted) : 0;
        if (fed > 0) {
            double target = unit(supply.lubricity());
            // The film closes 1 - e^(-dt/2) of its gap to the supply's lubricity, scaled by fed;
            // at dt 0.05, fully fed, that is about 2.5%. The target can sit below the film, so a
            // poorer oil thins it.
            setFilm(film + (target - film) * (1 - Math.exp(-dt / FILM_BUILD_SECONDS)) * fed);
        }
        if (fed < 1) {
            // The unfed share wears the film per revolution: 100 revolutions with nothing drawn
            // lose 0.2, and half fed they lose 0.1. Both steps can run in one call.
            setFilm(film - FILM_LOSS_PER_REVOLUTION * revolutions * (1 - fed));
        }
    }

    /** Fresh oil exchanged into the sump: it mixes in, restoring condition and diluting the fuel in it. */
    public void refresh(double mb) {
        if (!(mb > 0)) return;
        // Example: 250 mB into the 1000 mB sump at condition 0.6 gives 0.6 + 0.4 × 0.25 = 0.7, and
        // dilution 0.4 becomes 0.3. 1000 mB or more replaces the oil completely.
        double share = Math.min(1, mb / OIL_VOLUME);
        setCondition(condition + (1 - condition) * share);
        setDilution(dilution * (1 - share));
    }
}
