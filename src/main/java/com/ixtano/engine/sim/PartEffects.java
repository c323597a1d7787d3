package com.ixtano.engine.sim;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * What each part's stats actually do once the machine runs, which is the host's to say.
 *
 * <p>Each part maps onto a set of factors on simulation dials. The shipped {@link #BUILT_IN}
 * table is one tuning of it; {@link #set} replaces the whole table or single parts, and
 * {@link #reset} goes back to it.
 */
public final class PartEffects {
	/** One mapping per part. */
	public enum Part {
		/**
		 * `fileName` comes from the constant's name, so renaming a part renames its file.
		 */
		BORE, HEAD, PISTON, INJECTOR,
		HIGH_COMPRESSION, LOW_COMPRESSION,
		LIGHTWEIGHT_ROTOR, PRECISION_ROTOR;

		/** The part's file name: its name in lower case. */
		public String fileName() { return name().toLowerCase(Locale.ROOT); }
	}

	/**
	 * What one part does to the cycle, as factors. Neutral is 1.0.
	 *
	 * @param compression     scales the compression ratio.
	 * @param breathing       scales breathing.
	 * @param ignitionDelay   scales the ignition delay.
	 * @param burn            scales the burn duration.
	 * @param frictionStatic  scales static friction: what it costs to start moving.
	 * @param frictionViscous scales viscous friction: what it costs to move fast.
	 * @param inertia         scales inertia.
	 * @param injectorFlow    scales the injectors' fuel flow.
	 */
	public record Effect(double compression, double breathing, double ignitionDelay, double burn,
								 double frictionStatic, double frictionViscous, double inertia,
								 double injectorFlow) {
		/** The no-op part: every factor one. */
		public static final Effect NONE = new Effect(1, 1, 1, 1, 1, 1, 1, 1);

		/** The bounds every factor must fall within. */
		public static final double MIN = 0.1, MAX = 10;

		/**
		 * The negated test also throws on NaN, which fails every comparison.
		 */
		public Effect {
			for (var scale : new double[] {compression, breathing, ignitionDelay, burn,
					frictionStatic, frictionViscous, inertia, injectorFlow})
				if (!(scale >= MIN && scale <= MAX))
					throw new IllegalArgumentException(
							"a part effect is a scale between " + MIN + " and " + MAX + ", not " + scale);
		}
	}

	/** The shipped table. */
	public static final Map<Part, Effect> BUILT_IN = builtIn();

	private static Map<Part, Effect> builtIn() {
		var map = new EnumMap<Part, Effect>(Part.class);
		//                       compression  breathing ignition  burn frictionStatic viscous inertia injectorFlow
		map.put(Part.BORE, new Effect(1.20, 1.00, 1.00, 1.00, 0.70, 0.80, 1.00, 1.00));
		map.put(Part.HEAD, new Effect(1.00, 1.50, 0.80, 1.00, 1.00, 1.00, 1.00, 1.00));
		map.put(Part.PISTON, new Effect(1.00, 1.00, 1.00, 1.00, 0.80, 0.70, 0.70, 1.00));
		map.put(Part.INJECTOR, new Effect(1.00, 1.00, 0.80, 0.70, 1.00, 1.00, 1.00, 1.30));
		map.put(Part.HIGH_COMPRESSION, new Effect(1.20, 1.00, 1.00, 1.00, 1.00, 0.65, 1.00, 1.00));
		map.put(Part.LOW_COMPRESSION, new Effect(0.80, 1.00, 1.00, 1.00, 1.00, 1.00, 1.00, 1.00));
		map.put(Part.LIGHTWEIGHT_ROTOR, new Effect(1.00, 1.00, 1.00, 1.00, 1.00, 1.00, 0.70, 1.00));
		map.put(Part.PRECISION_ROTOR, new Effect(1.00, 1.00, 1.00, 1.00, 0.80, 0.70, 0.70, 1.00));
		// The table is immutable, so nothing obtained from `of` or `BUILT_IN` can alter it.
		return Map.copyOf(map);
	}

	/**
	 * The field is volatile, so readers always see a whole table. `current` and `custom` are
	 * separate writes, though, and a reader between them can see the new table alongside the old
	 * custom parts.
	 */
	private static volatile Map<Part, Effect> current = BUILT_IN;

	private PartEffects() { }

	/**
	 * Every part has an entry, because each table is built on top of `BUILT_IN`.
	 */
	public static Effect of(Part part) { return current.get(part); }

	/**
	 * Replaces the mapping, given the parts it names (a part left out keeps the shipped
	 * mapping). The table is copied.
	 */
	public static void set(Map<Part, Effect> effects) {
		set(effects, Map.of());
	}

	/**
	 * Replaces the mapping and the custom parts beside it: what each custom part {@code id}
	 * does. Copied whole, like the table.
	 */
	public static void set(Map<Part, Effect> effects, Map<String, Effect> own) {
		var merged = new EnumMap<Part, Effect>(Part.class);
		// The merge starts from the shipped table, not the current one. So `set({HEAD})` followed
		// by `set({BORE})` returns HEAD to its shipped effect.
		merged.putAll(BUILT_IN);
		merged.putAll(effects);
		// `current` is replaced before `custom`, and both tables are copied so later edits to the
		// caller's maps have no effect.
		current = Map.copyOf(merged);
		custom = Map.copyOf(own);
	}

	/** Goes back to the shipped table, with no custom parts. */
	public static void reset() {
		current = BUILT_IN;
		custom = Map.of();
	}

	private static volatile Map<String, Effect> custom = Map.of();

	/** What a custom part {@code id} does, {@link Effect#NONE} when it has no entry. */
	public static Effect ofCustom(String id) { return custom.getOrDefault(id, Effect.NONE); }

	/** The keys a custom part's effect may carry: the {@link Effect} fields, snake-cased. */
	public static final Set<String> KEYS = Set.of("compression_ratio", "breathing", "ignition_delay",
			"burn_duration", "friction_static", "friction_viscous", "inertia", "injector_flow");

	/**
	 * Parses a custom part's effect: unknown keys are named and refused, because a typo'd key
	 * silently keeping stock is the typo no one notices. A key left out keeps stock.
	 */
	public static Effect parse(Map<String, Double> values) {
		// Every key is checked before anything is built, and the error lists the allowed keys in
		// sorted order.
		for (var key : values.keySet())
			if (!KEYS.contains(key))
				throw new IllegalArgumentException(
						"unknown key \"" + key + "\"; the keys are " + new TreeSet<>(KEYS));
		// A value outside 0.1 to 10 is refused by the `Effect` constructor.
		return new Effect(get(values, "compression_ratio"), get(values, "breathing"),
				get(values, "ignition_delay"), get(values, "burn_duration"),
				get(values, "friction_static"), get(values, "friction_viscous"),
				get(values, "inertia"), get(values, "injector_flow"));
	}

	private static double get(Map<String, Double> values, String key) {
		var value = values.get(key);
		// A missing key, or one mapped to null, reads as the neutral factor 1.
		return value == null ? 1 : value;
	}
}
