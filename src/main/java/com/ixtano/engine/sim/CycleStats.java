package com.ixtano.engine.sim;

/**
 * What one combustion cycle did, published once the cycle closes.
 */
public final class CycleStats {

    /**
     * Sum of each tick's work, where pressure below ambient counts as negative.
     */
    public double work;

    /** Fuel poured this cycle, in millibuckets. */
    public double fuelInjected;

    /** Fuel that actually burned (the rest went out the exhaust unburned). */
    public double fuelBurned;

    /** Hottest the fuelled charge got before it began to burn. */
    public double compressionTemp;

    /**
     * Highest charge pressure seen at the end of any tick this cycle.
     */
    public double peakPressure;

    /** Fresh air available when the fuel went in. */
    public double freshAirAtInjection;

    /** Equivalence ratio of the charge the fuel met. */
    public double equivalence;

    /**
     * finishCycle reports NO_SPARK only when deadSparks is above 0 and sparks is 0.
     */
    public int sparks;
    public int deadSparks;

    /** Assisted injector shots this cycle, and how many of them failed. */
    public int assistedShots;
    public int deadAssists;

    /** Coil sparks this cycle, and how many of them failed. */
    public int coiledSparks;
    public int deadCoils;

    /** Below 0 too lean to carry a flame, 2 fouled, other values above 0 too rich, 0 none. */
    public int flameOut;

    /** Fuel the MAF cut from and added to this cycle's shot. */
    public double mafCut;
    public double mafAdded;

    /** Fuel the capped injector couldn't deliver, past its limit. */
    public double injectorCapped;

    /** Pilot fuel shot this cycle. */
    public double pilotShot;

    /** Fraction of this cycle's fuel burned during compression. */
    public double preignition;

    public CycleResult result = CycleResult.NONE;

    /**
     * Returns 0 when no fuel went in. The floor at 0 keeps it from going negative if more burned
     * than was injected. For example, 10 injected and 8 burned gives 0.2.
     */
    public double unburnedFraction() {
        return fuelInjected <= 0 ? 0 : Math.max(0, 1 - fuelBurned / fuelInjected);
    }

    /** A fired cycle that left more than 15% of its fuel unburned. */
    public boolean rich() {
        return result.fired() && unburnedFraction() > 0.15;
    }

    /**
     * An equivalence of 0 means none was recorded, so it is not counted as lean.
     */
    public boolean lean() {
        return result.fired() && equivalence > 0 && equivalence < 0.65;
    }

    /** Copies [other] into this. */
    public void copyFrom(CycleStats other) {
        work = other.work;
        fuelInjected = other.fuelInjected;
        fuelBurned = other.fuelBurned;
        compressionTemp = other.compressionTemp;
        peakPressure = other.peakPressure;
        freshAirAtInjection = other.freshAirAtInjection;
        equivalence = other.equivalence;
        sparks = other.sparks;
        deadSparks = other.deadSparks;
        assistedShots = other.assistedShots;
        deadAssists = other.deadAssists;
        coiledSparks = other.coiledSparks;
        deadCoils = other.deadCoils;
        flameOut = other.flameOut;
        mafCut = other.mafCut;
        mafAdded = other.mafAdded;
        injectorCapped = other.injectorCapped;
        pilotShot = other.pilotShot;
        preignition = other.preignition;
        result = other.result;
    }

    /**
     * Called after the stats have been copied into the last-cycle slot, so the next cycle starts
     * from zero.
     */
    void reset() {
        work = 0;
        fuelInjected = 0;
        fuelBurned = 0;
        compressionTemp = 0;
        peakPressure = 0;
        freshAirAtInjection = 0;
        equivalence = 0;
        sparks = 0;
        deadSparks = 0;
        assistedShots = 0;
        deadAssists = 0;
        coiledSparks = 0;
        deadCoils = 0;
        flameOut = 0;
        mafCut = 0;
        mafAdded = 0;
        injectorCapped = 0;
        pilotShot = 0;
        preignition = 0;
        result = CycleResult.NONE;
    }
}
