/*
 * Adds the English text for the Hi-flow manifolds' tooltips and goggle readouts as raw lang
 * entries. register() sends each key and its text through raw(), which prefixes the key before
 * handing it to the shared REGISTRATE.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;

/**
 * The Hi-flow manifolds' tooltips and goggle readout strings, as raw lang
 * entries under the mod's namespace.
 */
final class CEAirflowLang {

	private CEAirflowLang() {}

	/**
	 * Must run while REGISTRATE still collects lang entries, since every line here only queues an
	 * entry.
	 */
	static void register() {
		raw("tooltip.hi_flow_intake_manifold", "A wide intake pipe: more air at high speed, a little less at low speed. A drop-in swap for an Intake Manifold");
		raw("tooltip.hi_flow_exhaust_manifold", "A wide, coated exhaust pipe: more flow at high speed and more heat before it glows. A drop-in swap for an Exhaust Manifold");
		raw("goggles.hi_flow.intake", "Hi-flow Intake Manifold");
		raw("goggles.hi_flow.exhaust", "Hi-flow Exhaust Manifold");
		raw("goggles.hi_flow.no_engine", "Not on a running engine");
		// %1$s is replaced by the first format argument and %% prints a literal percent sign, so
		// an argument of 12 reads "This run breathes 12% more at high speed".
		raw("goggles.hi_flow.gain", "This run breathes %1$s%% more at high speed");
		raw("goggles.hi_flow.loss", "and %1$s%% less when slow, fading out by 128 RPM");
		raw("goggles.hi_flow.limit.intake", "The intake side holds these cylinders back");
		raw("goggles.hi_flow.limit.exhaust", "The exhaust side holds these cylinders back");
		raw("goggles.hi_flow.limit.balanced", "Intake and exhaust are even");
		raw("goggles.hi_flow.hint", "A run breathes by its share of Hi-flow pipe. Wide all through carries the most at high speed and loses a little when slow. A wide body behind a standard mouth (the pipes against the opening) is a restrictive inlet: some of the gain. A wide mouth on a standard body is a flared mouth: a smaller gain and no loss when slow. Fit both sides, or the other one holds the engine back");
	}

	/**
	 * Every key shares one prefix.
	 */
	private static void raw(String key, String value) {
		// For example, "goggles.hi_flow.gain" is stored as "create_engines.goggles.hi_flow.gain",
		// which is the key the readout code must look up.
		IxtaNo.REGISTRATE.addRawLang("create_engines." + key, value);
	}
}
