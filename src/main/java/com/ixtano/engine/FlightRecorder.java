package com.ixtano.engine;

import com.ixtano.engine.sim.WearFailures;
import com.ixtano.engine.sim.WearTotal;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * A subject's recent history: its speed, load, warmth, state, fault and wear,
 * one sample at a time in a ring of {@link #CAPACITY} samples, plus the state
 * changes and failures seen along the way.
 */
public final class FlightRecorder {
	/** Samples of history kept. */
	public static final int CAPACITY = 600;
	/**
	 * REPLAY_STEP times REPLAY_STEPS is 5 × 120 = 600, the same as CAPACITY.
	 */
	public static final int REPLAY_STEP = 5;
	public static final int REPLAY_STEPS = 120;
	/** Columns a readout is averaged down to. */
	public static final int COLUMNS = 40;
	/** Most state changes kept. */
	public static final int MAX_EVENTS = 24;
	/**
	 * Equals the billionths factor that save() and restore() apply to added wear.
	 */
	private static final int ADDED_SCALE = 1000000000;

	/** Why the state changed, or which part failed. */
	public enum Cause {
		/**
		 * Ordinals are saved and sent, so reordering changes what stored data means. The failures
		 * must stay in WearFailures.Kind order, because record() finds them as ROD_THROWN plus the
		 * kind's ordinal.
		 */
		NONE, UNKNOWN, NO_FUEL, OVERLOAD, DRY,
		/* Failures. */
		ROD_THROWN, GASKET_BLOWN, PISTON_SEIZED, APEX_FAILED, HEAD_WARPED, TURBO_FAILED;

		/** The translation key this cause reads as. */
		public String langKey() {
			// The key is built from the constant's name, so renaming a constant changes its key.
			return "goggles.recorder.cause." + name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * What one sample of the subject looked like.
	 *
	 * {@code wearAdded} is the wear added since the previous sample, or negative
	 * when it was not reported.
	 */
	public record Sample(EngineState state, float rpm, float load, float capacity,
			float temperature, float fuel, float lubrication, Diagnosis.Cause fault,
			float wear, long failures, float wearAdded) {

		/** A sample with no added wear reported. */
		public Sample(EngineState state, float rpm, float load, float capacity,
				float temperature, float fuel, float lubrication, Diagnosis.Cause fault,
				float wear, long failures) {
			// -1 marks added wear as not reported; record() stores any negative value as -1.
			this(state, rpm, load, capacity, temperature, fuel, lubrication, fault, wear, failures, -1.0F);
		}

		/** A sample carrying a fault but no wear. */
		public Sample(EngineState state, float rpm, float load, float capacity,
				float temperature, float fuel, float lubrication, Diagnosis.Cause fault) {
			// -1 stands for no wear.
			this(state, rpm, load, capacity, temperature, fuel, lubrication, fault, -1);
		}

		/**
		 * A sample with no fault, recorded as Diagnosis.Cause.NONE.
		 */
		public Sample(EngineState state, float rpm, float load, float capacity,
				float temperature, float fuel, float lubrication) {
			this(state, rpm, load, capacity, temperature, fuel, lubrication, Diagnosis.Cause.NONE);
		}

		/** A sample carrying a fault and wear but no failures. */
		public Sample(EngineState state, float rpm, float load, float capacity,
				float temperature, float fuel, float lubrication, Diagnosis.Cause fault,
				float wear) {
			// -1 stands for no failures count.
			this(state, rpm, load, capacity, temperature, fuel, lubrication, fault, wear, -1);
		}

		/** A copy reporting that much wear added since the previous sample. */
		public Sample withWearAdded(float added) {
			return new Sample(state, rpm, load, capacity, temperature, fuel, lubrication,
					fault, wear, failures, added);
		}

		/** Taken from a summary. */
		public static Sample of(EngineSummary summary) {
			return new Sample(summary.state(), summary.rpm(), summary.loadTorque(),
					summary.availableTorque(), summary.temperature(),
					summary.fuelPerMinute(), summary.lubrication(),
					summary.cause(), summary.wear(), summary.failures());
		}
	}

	/** A subject's moment, read back: seconds old, quantised to whole numbers. */
	public record Moment(int secondsAgo, EngineState state, int rpm, int load,
			int warmth, Diagnosis.Cause fault, int wear) {

		/** A moment carrying no wear. */
		public Moment(int secondsAgo, EngineState state, int rpm, int load,
				int warmth, Diagnosis.Cause fault) {
			this(secondsAgo, state, rpm, load, warmth, fault, -1);
		}
	}

	/** A state change, for drawing on the record. */
	public record Event(int secondsAgo, EngineState from, EngineState to, Cause cause) {}

	/**
	 * Everything needed to draw the record.
	 *
	 * @param wear     whole-percent wear at each column, or negative where none was
	 *                 recorded. Empty against a head that reports none.
	 * @param wearRate wear per hour across the recorded window, or negative when none
	 *                 was reported.
	 */
	public record Readout(int span, int[] rpm, int[] load, int[] warmth, int[] states,
			List<Event> events, int[] wear, float wearRate) {

		/** A readout with no wear rate. */
		public Readout(int span, int[] rpm, int[] load, int[] warmth, int[] states,
				List<Event> events, int[] wear) {
			this(span, rpm, load, warmth, states, events, wear, -1);
		}

		/** A readout with no wear recorded. */
		public Readout(int span, int[] rpm, int[] load, int[] warmth, int[] states,
				List<Event> events) {
			this(span, rpm, load, warmth, states, events, new int[0]);
		}

		/**
		 * Span 0 and no columns, so isEmpty() is true and wearNow() is -1.
		 */
		public static final Readout EMPTY = new Readout(0,
				new int[0], new int[0], new int[0], new int[0], List.of());

		/** Wear in the latest column, or -1 if untracked. */
		public int wearNow() {
			return wear.length == 0 ? -1 : wear[wear.length - 1];
		}

		/** Whether any column measured wear. */
		public boolean hasWear() {
			for (int w : wear)
				if (w >= 0) return true;
			return false;
		}

		public boolean isEmpty() { return rpm.length == 0; }

		/**
		 * Whether this would draw differently from {@code other}: RPM within two
		 * percent, load within two, warmth within one, and states, span, event
		 * count and wear exactly.
		 */
		public boolean differsFrom(@Nullable Readout other) {
			// Only the rpm lengths are compared, so load, warmth and states must be at least as
			// long as rpm in both readouts. The rpm tolerance is two percent of the other value,
			// at least 1: 3000 allows 60.
			if (other == null || span != other.span || rpm.length != other.rpm.length
					|| events.size() != other.events.size()
					|| Math.abs(wearRate - other.wearRate) >= 0.05f)
				return true;
			for (int i = 0; i < rpm.length; i++)
				if (Math.abs(rpm[i] - other.rpm[i]) > Math.max(1, other.rpm[i] / 50)
						|| Math.abs(load[i] - other.load[i]) > 2
						|| Math.abs(warmth[i] - other.warmth[i]) > 1
						|| states[i] != other.states[i]) return true;
			/* Missing columns count as unmeasured. */
			for (int i = 0; i < Math.max(wear.length, other.wear.length); i++)
				if ((i < wear.length ? wear[i] : -1) != (i < other.wear.length ? other.wear[i] : -1))
					return true;
			return false;
		}

		/** Events, flattened for the wire: (secondsAgo, from, to, cause) × count. */
		public int[] flatEvents() {
			// Four ints per event, in the order flatEvents() documents.
			var out = new int[events.size() * 4];
			for (int i = 0; i < events.size(); i++) {
				var e = events.get(i);
				out[i * 4] = e.secondsAgo;
				out[i * 4 + 1] = e.from.ordinal();
				out[i * 4 + 2] = e.to.ordinal();
				out[i * 4 + 3] = e.cause.ordinal();
			}
			return out;
		}

		/**
		 * Rebuild from the wire. Indices come back numeric and are clamped into
		 * the known values.
		 */
		public static Readout of(int span, int[] rpm, int[] load, int[] warmth,
				int[] states, int[] flatEvents) {
			return of(span, rpm, load, warmth, states, flatEvents, new int[0]);
		}

		public static Readout of(int span, int[] rpm, int[] load, int[] warmth,
				int[] states, int[] flatEvents, int[] wear) {
			return of(span, rpm, load, warmth, states, flatEvents, wear, -1);
		}

		public static Readout of(int span, int[] rpm, int[] load, int[] warmth,
				int[] states, int[] flatEvents, int[] wear, float wearRate) {
			var events = new ArrayList<Event>();
			var values = EngineState.values();
			var causes = Cause.values();
			// A trailing group of fewer than four ints is ignored. Ages are taken as they come;
			// only the indices are clamped.
			for (int i = 0; i + 3 < flatEvents.length; i += 4) {
				events.add(new Event(flatEvents[i],
						values[Math.clamp(flatEvents[i + 1], 0, values.length - 1)],
						values[Math.clamp(flatEvents[i + 2], 0, values.length - 1)],
						causes[Math.clamp(flatEvents[i + 3], 0, causes.length - 1)]));
			}
			return new Readout(span, rpm, load, warmth, states, events, wear, wearRate);
		}
	}

	/**
	 * `at` is the number of the first sample in the new state. Failures have from equal to to.
	 */
	private record Change(long at, EngineState from, EngineState to, Cause cause) {}

	private final float[] rpm = new float[CAPACITY];
	private final float[] load = new float[CAPACITY];
	private final float[] warmth = new float[CAPACITY];
	/**
	 * States and faults are stored as byte ordinals, so they hold at most 128 constants.
	 */
	private final byte[] states = new byte[CAPACITY];
	/** Ordinal of {@link Diagnosis.Cause}. */
	private final byte[] faults = new byte[CAPACITY];
	/** Whole-percent wear, or -1 where unknown. */
	private final byte[] wear = new byte[CAPACITY];
	/** Wear added per sample, capped at 1, or -1 where unknown. */
	private final float[] wearAdded = new float[CAPACITY];

	/** Total samples ever recorded. The ring holds the last CAPACITY of them. */
	private long count;

	/**
	 * Oldest first, trimmed from the front to MAX_EVENTS.
	 */
	private final Deque<Change> changes = new ArrayDeque<>();
	/** The previously recorded sample, for edge detection. */
	private @Nullable Sample last;

	public int size() { return (int) Math.min(count, CAPACITY); }

	public void record(Sample s) {
		// `count` is not yet incremented here, so the change is stamped with the number of the
		// sample about to be written.
		if (last != null && last.state != s.state) {
			changes.addLast(new Change(count, last.state, s.state, cause(last, s)));
			while (changes.size() > MAX_EVENTS) changes.removeFirst();
		}
		/* A part failing is kept as a change even when the state stays the same. */
		if (last != null)
			for (WearFailures.Kind kind : WearFailures.Kind.values())
				if (WearFailures.rose(last.failures, s.failures, kind)) {
					// One change per kind whose failure count rose, all stamped with the same
					// sample.
					changes.addLast(new Change(count, s.state, s.state,
							Cause.values()[Cause.ROD_THROWN.ordinal() + kind.ordinal()]));
					while (changes.size() > MAX_EVENTS) changes.removeFirst();
				}

		// The ring slot. Sample number n always lives at n % CAPACITY.
		int slot = (int) (count % CAPACITY);
		rpm[slot] = s.rpm;
		// Load is kept as a fraction of capacity, so 300 of 400 gives 0.75. A capacity of zero or
		// less gives 0.
		load[slot] = s.capacity > 0f ? s.load / s.capacity : 0f;
		warmth[slot] = s.temperature;
		states[slot] = (byte) s.state.ordinal();
		faults[slot] = (byte) s.fault.ordinal();
		wear[slot] = (byte) WearTotal.percent(s.wear);
		// Added wear is capped at 1 per sample, which keeps its saved billionths within an int.
		wearAdded[slot] = s.wearAdded >= 0f ? Math.min(1f, s.wearAdded) : -1f;
		count++;
		last = s;
	}

	/** Why the state changed, read from the sample just before the change. */
	static Cause cause(Sample before, Sample after) {
		return switch (after.state) {
			// Checked in order: empty fuel, then dry oil, then overload. Only the first match is
			// reported.
			case STALLED -> before.fuel <= 0.01f ? Cause.NO_FUEL
					: before.lubrication < 0.05f ? Cause.DRY
					: before.load > before.capacity ? Cause.OVERLOAD
					: Cause.UNKNOWN;
			case COASTING -> before.fuel <= 0.01f ? Cause.NO_FUEL : Cause.UNKNOWN;
			case OVERLOADED -> Cause.OVERLOAD;
			default -> Cause.NONE;
		};
	}

	/** Whether any kept change is a stall from a running, overloaded or coasting state. */
	public boolean caughtAStall() {
		for (var change : changes) {
			if (change.to != EngineState.STALLED) continue;
			if (change.from == EngineState.RUNNING || change.from == EngineState.OVERLOADED
					|| change.from == EngineState.COASTING) return true;
		}
		return false;
	}

	/** Samples ever recorded. */
	public long total() { return count; }

	/** The earliest sample still in the ring. */
	public long oldest() { return count - size(); }

	/** The sample number {@code secondsBack} samples before the latest, clamped into the ring. */
	public long sampleBack(int secondsBack) {
		// A negative secondsBack counts as 0. With 1000 samples, 50 back is sample 949, and 1000
		// back clamps to the oldest, 400.
		return Math.max(oldest(), count - 1 - Math.max(0, secondsBack));
	}

	/** The subject as it stood at one sample, clamped into the ring, or null when nothing is recorded. */
	public @Nullable Moment momentAt(long number) {
		final int size = size();
		if (size == 0) return null;
		// Math.clamp throws when min exceeds max, which is why an empty ring returns above.
		final long at = Math.clamp(number, count - size, count - 1);
		final int slot = slot(at);
		final var states = EngineState.values();
		final var faults = Diagnosis.Cause.values();
		// Warmth 0.7 reads as 100, so 0.35 reads as 50. Load fractions read as whole percent.
		// Stored ordinals are clamped into the enums.
		return new Moment((int) (count - 1 - at),
				states[Math.clamp(this.states[slot], 0, states.length - 1)],
				Math.round(rpm[slot]),
				Math.round(load[slot] * 100f),
				Math.round(warmth[slot] / 0.7f * 100f),
				faults[Math.clamp(this.faults[slot], 0, faults.length - 1)],
				wear[slot]);
	}

	private int slot(long number) { return (int) (number % CAPACITY); }

	/** What is needed to draw the record, averaged down to {@link #COLUMNS} columns. */
	public Readout readout() {
		final int size = size();
		if (size == 0) return Readout.EMPTY;

		final long first = count - size;
		// With fewer samples than COLUMNS, each column holds one sample.
		final int columns = Math.min(COLUMNS, size);
		final var outRpm = new int[columns];
		final var outLoad = new int[columns];
		final var outWarmth = new int[columns];
		final var outStates = new int[columns];
		final var outWear = new int[columns];

		/* Each column averages the samples inside it. */
		for (int col = 0; col < columns; col++) {
			// Integer division spreads samples evenly. 600 samples give 15 per column; 50 give 1
			// or 2. Since columns never exceed size, no column is empty.
			long lo = first + (long) col * size / columns;
			long hi = first + (long) (col + 1) * size / columns;
			double r = 0, l = 0, w = 0, wr = 0; int wSamples = 0;
			for (long i = lo; i < hi; i++) {
				int slot = slot(i);
				r += rpm[slot];
				l += load[slot];
				w += warmth[slot];
				if (wear[slot] >= 0) { wr += wear[slot]; wSamples++; }
			}
			int n = (int) Math.max(1, hi - lo);
			outRpm[col] = Math.round((float) (r / n));
			outLoad[col] = Math.round((float) (l / n * 100));
			outWarmth[col] = Math.round((float) (w / n / 0.7 * 100));
			outStates[col] = states[slot(hi - 1)]; // the latest state in the column
			/* Averaged over only the samples that reported wear; a column with none stays -1. */
			outWear[col] = wSamples == 0 ? -1 : Math.round((float) (wr / wSamples));
		}

		var events = new ArrayList<Event>();
		for (var c : changes) {
			// Changes older than the ring's oldest sample are left out.
			if (c.at < first) continue;
			// The age is count - at, so a change at the newest sample reads as 1.
			events.add(new Event((int) (count - c.at), c.from, c.to, c.cause));
		}

		return new Readout(Math.max(1, size), outRpm, outLoad, outWarmth, outStates,
				events, outWear, wearRate());
	}

	/** Wear per hour across the held record, from each sample's added wear. */
	private float wearRate() {
		var average = new WearAverage();
		for (long i = oldest(); i < count; i++) {
			int slot = slot(i);
			// The flag is set for samples at 1 rpm or more.
			average.add(wearAdded[slot], rpm[slot] >= 1f);
		}
		return average.perHour();
	}

	/**
	 * Everything the ring holds, quantised to integers for saving.
	 *
	 * @param wearAdded added wear per sample in billionths, or -1 where unknown.
	 * @param wear      whole-percent wear per sample, or -1 where unknown.
	 */
	public record Saved(int[] rpm, int[] load, int[] warmth, int[] states, int[] changes,
			int[] faults, int[] wear, int[] wearAdded) {

		/** Without added wear. */
		public Saved(int[] rpm, int[] load, int[] warmth, int[] states, int[] changes,
				int[] faults, int[] wear) {
			this(rpm, load, warmth, states, changes, faults, wear, new int[0]);
		}

		/** Without faults or wear. */
		public Saved(int[] rpm, int[] load, int[] warmth, int[] states, int[] changes) {
			this(rpm, load, warmth, states, changes, new int[0], new int[0]);
		}

		/** Without wear. */
		public Saved(int[] rpm, int[] load, int[] warmth, int[] states, int[] changes,
				int[] faults) {
			this(rpm, load, warmth, states, changes, faults, new int[0]);
		}
	}

	/**
	 * Saved as rpm in tenths and load and warmth in thousandths, so 1234.56 rpm saves as 12346.
	 * Samples are written oldest first.
	 */
	public Saved save() {
		final int size = size();
		final int[] savedRpm = new int[size];
		final int[] savedLoad = new int[size];
		final int[] savedWarmth = new int[size];
		final int[] savedStates = new int[size];
		final int[] savedFaults = new int[size];
		final int[] savedWear = new int[size];
		final int[] savedAdded = new int[size];
		final long first = count - size;
		for (int i = 0; i < size; i++) {
			int slot = slot(first + i);
			savedRpm[i] = Math.round(rpm[slot] * 10);
			savedLoad[i] = Math.round(load[slot] * 1000);
			savedWarmth[i] = Math.round(warmth[slot] * 1000);
			savedStates[i] = states[slot];
			savedFaults[i] = faults[slot];
			savedWear[i] = wear[slot];
			// Added wear is at most 1, so its billionths never exceed 1e9, which fits in an int.
			savedAdded[i] = wearAdded[slot] >= 0f ? (int) Math.round(wearAdded[slot] * 1e9) : -1;
		}
		var flat = new int[changes.size() * 4];
		int i = 0;
		for (var c : changes) {
			// Changes are saved as ages, not sample numbers, because restore() restarts the count.
			flat[i++] = (int) (count - c.at);
			flat[i++] = c.from.ordinal();
			flat[i++] = c.to.ordinal();
			flat[i++] = c.cause.ordinal();
		}
		return new Saved(savedRpm, savedLoad, savedWarmth, savedStates, flat,
				savedFaults, savedWear, savedAdded);
	}

	/** Replaces everything recorded. */
	public void restore(Saved s) {
		// Restored samples fill slots 0 to size-1, matching count = size, so slot(i) is i.
		count = 0;
		changes.clear();
		last = null;
		// Size follows the shortest of the four main arrays. Shorter fault, wear or added-wear
		// arrays leave the rest as fault 0 or unknown.
		int size = Math.min(Math.min(s.rpm.length, s.load.length),
				Math.min(s.warmth.length, s.states.length));
		// Of a longer save, only the first CAPACITY entries are kept.
		size = Math.min(size, CAPACITY);
		final var values = EngineState.values();
		for (int i = 0; i < size; i++) {
			rpm[i] = s.rpm[i] / 10f;
			load[i] = s.load[i] / 1000f;
			warmth[i] = s.warmth[i] / 1000f;
			/* Clamped so unknown indices cannot go out of range. */
			states[i] = (byte) Math.clamp(s.states[i], 0, values.length - 1);
			faults[i] = (byte) (i < s.faults.length ? Math.clamp(s.faults[i], 0, Diagnosis.Cause.values().length - 1) : 0);
			// Wear is capped at 100 percent, and negative wear restores as unknown.
			wear[i] = (byte) (i < s.wear.length && s.wear[i] >= 0 ? Math.min(100, s.wear[i]) : -1);
			wearAdded[i] = i < s.wearAdded.length && s.wearAdded[i] >= 0
					? Math.min(1f, s.wearAdded[i] / 1e9f) : -1f;
		}
		count = size;

		/* Ages are relative to the restored count. */
		final var causes = Cause.values();
		for (int i = 0; i + 3 < s.changes.length; i += 4) {
			// An age of 0 gives at = count, a sample not yet recorded.
			long at = count - s.changes[i];
			if (at < 0) continue; // older than the history it came with
			changes.addLast(new Change(at,
					values[Math.clamp(s.changes[i + 1], 0, values.length - 1)],
					values[Math.clamp(s.changes[i + 2], 0, values.length - 1)],
					causes[Math.clamp(s.changes[i + 3], 0, causes.length - 1)]));
		}

		/* `last` is what the next recorded sample is compared against. */
		if (size > 0) {
			// Because fuel is NaN, lubrication is 1 and load equals capacity, a stall right after
			// restore reads as UNKNOWN, and a coast never reads as NO_FUEL.
			last = new Sample(values[states[size - 1]], rpm[size - 1], 0f, 0f, warmth[size - 1], Float.NaN, 1f);
		}
	}
}
