// Stand-in for NeoForge's IEnergyStorage: a store of energy units (FE) that can be pushed in and drawn out.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    /** Adds up to maxReceive; returns what was (or, simulated, would be) accepted. */
    int receiveEnergy(int maxReceive, boolean simulate);

    /** Takes up to maxExtract; returns what was (or, simulated, would be) taken. */
    int extractEnergy(int maxExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
