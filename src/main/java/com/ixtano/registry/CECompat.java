package com.ixtano.registry;

import com.simibubi.create.api.boiler.BoilerHeater;

import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/** Compatibility hooks into Create's own registries, on common setup. */
public final class CECompat {

	private CECompat() {}

	public static void onCommonSetup(FMLCommonSetupEvent event) {
		// enqueueWork defers these registrations to the main thread, since common setup handlers
		// may run in parallel across mods.
		event.enqueueWork(() -> {
			// Both blocks heat a boiler the way a Blaze Burner does.
			BoilerHeater.REGISTRY.register(CEBlocks.HEAT_EXCHANGER.get(), BoilerHeater.BLAZE_BURNER);
			BoilerHeater.REGISTRY.register(CEBlocks.RADIATOR.get(), BoilerHeater.BLAZE_BURNER);
		});
	}
}
