// Stand-in for EMI's EmiPlugin: a mod's entry into EMI.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
