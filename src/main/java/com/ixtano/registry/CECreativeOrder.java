/*
 * Sets the creative-tab order by registry path. ORDER lists paths in display order, and the static
 * block turns it into RANK, a map from path to index, so rank and isPlaced each answer with a
 * single lookup. Paths that are not on the list rank at ORDER.size(), after every listed one.
 * CECreativeTabs sorts the mod's items by this rank.
 */
package com.ixtano.registry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The order of things on the creative tab, by registry path.
 */
public final class CECreativeOrder
{
	/**
	 * List.of makes this list immutable and rejects nulls. A path listed here that no item has
	 * only leaves a gap in the ranks, and the sort is unaffected.
	 */
	private static final List<String> ORDER = List.of(
			// The engine parts.
			"crankshaft",
			"crank_throw", "light_crank_throw", "heavy_crank_throw",
			"cylinder", "precision_cylinder",
			"cylinder_head", "precision_cylinder_head",
			"rotor_housing",
			"cam_lobe", "camshaft", "cast_flywheel", "dual_mass_flywheel",
			"piston", "forged_piston", "low_compression_piston", "high_compression_piston",
			"piston_ring", "connecting_rod", "light_connecting_rod", "heavy_connecting_rod",
			"rotor", "lightweight_rotor", "low_compression_rotor", "high_compression_rotor", "precision_rotor",
			"apex_seals", "stock_gasket", "rubber_gasket", "cardboard_gasket", "copper_gasket",
			"spark_plug", "ignition_coil",
			"fuel_injector", "precision_injector", "injector_assist", "butterfly_valve", "brake_rocker",
			// The engine's casing.
			"engine_casing",
			"engine_cased_shaft", "engine_cased_cogwheel", "engine_cased_large_cogwheel",
			"engine_louvred_casing",
			"engine_louvred_cased_shaft", "engine_louvred_cased_cogwheel", "engine_louvred_cased_large_cogwheel",
			"engine_riveted_casing",
			"engine_riveted_cased_shaft", "engine_riveted_cased_cogwheel", "engine_riveted_cased_large_cogwheel",
			"engine_window_casing",
			"engine_window_cased_shaft", "engine_window_cased_cogwheel", "engine_window_cased_large_cogwheel",
			// Intake and exhaust.
			"air_intake", "air_filter", "intake_manifold", "hi_flow_intake_manifold",
			"throttle", "maf_sensor",
			"turbocharger", "variable_turbocharger", "supercharger", "variable_supercharger", "intercooler",
			"exhaust_manifold", "hi_flow_exhaust_manifold", "exhaust_outlet", "muffler", "soot_trap", "rain_cap",
			"flare_stack", "compression_brake", "exhaust_brake",
			// Cooling, oil, control and drivetrain.
			"radiator", "heat_exchanger", "sump", "oil_filter",
			"starter", "heavy_starter", "governor", "variable_governor",
			"transmission", "differential", "summing_differential",
			"alternator", "dyno", "black_box", "timing_tool", "headphones",
			"dry_cell", "battery", "large_battery",
			"jerry_can",
			// The refinery.
			"reboiler", "column_section", "catalyst_section", "condenser",
			"compression_condenser", "nitrous_vaporiser",
			// The materials.
			"compost_cake", "nitre", "soot",
			"gasoline_bucket", "diesel_bucket", "kerosene_bucket", "ethanol_bucket",
			"methanol_bucket", "plant_oil_bucket", "glycerin_bucket", "sugar_mash_bucket",
			"nitre_solution_bucket", "nitrous_oxide_bucket", "wood_liquor_bucket",
			"engine_oil_bucket", "used_oil_bucket", "coolant_bucket",
			// Blueprints and tools.
			"blueprint", "framed_blueprint", "bank_builder", "maker_plate",
			"service_kit", "creative_service_kit"
	);

	/**
	 * Filled once in the static block below and only read after that, by rank and isPlaced.
	 */
	private static final Map<String, Integer> RANK = new HashMap<>();

	static
	{
		// Each path maps to its index, so "crankshaft" gets 0, "crank_throw" 1 and
		// "light_crank_throw" 2. If a path appeared twice, put would keep the later index.
		for (int i = 0; i < ORDER.size(); i++)
			RANK.put(ORDER.get(i), i);
	}

	private CECreativeOrder()
	{
	}

	/**
	 * Where a thing sits; what is not on the list sorts to the end.
	 */
	public static int rank(final String path)
	{
		// An unlisted path gets ORDER.size(), one past the last index, so it sorts after every
		// listed path. Unlisted paths tie with each other.
		return RANK.getOrDefault(path, ORDER.size());
	}

	/**
	 * Whether a thing has a place on the list.
	 */
	public static boolean isPlaced(final String path)
	{
		// This gives the same answer as rank(path) < ORDER.size(), but it avoids the sentinel
		// value.
		return RANK.containsKey(path);
	}

	static List<String> order()
	{
		// Returns the immutable list itself, so code in this package can read the order but cannot
		// change it.
		return ORDER;
	}
}
