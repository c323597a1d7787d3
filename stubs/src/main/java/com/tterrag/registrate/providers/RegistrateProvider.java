// Stand-in for Registrate's RegistrateProvider: what every data provider a callback receives is.
package com.tterrag.registrate.providers;

public interface RegistrateProvider {
    /** The namespace the provider writes under. */
    String getModid();
}
