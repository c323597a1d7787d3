/*
 * Carries one snapshot of turbo readings and the outlet positions, and turns it into a tag and
 * back. The shorter constructors each chain toward the full one, filling the fields they lack.
 * write stores every field under its own key, but stores outlets only when there are some, as
 * packed block positions. read rebuilds the record, treating absent keys as zero, false or no
 * outlets. differsFrom checks a new status against the last one sent, so small needle drift does
 * not trigger a resend.
 */
package com.ixtano.engine;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * What a turbo head shows its player: the turbo state, {@link #write written}
 * to a tag and {@link #read read} back.
 */
public record TurboStatus(float spool, float boost, float wastegate,
						  float backPressure, float charge, boolean compressor, boolean turbine,
						  float vanes, boolean antiLag, float heat, boolean offThrottle,
						  List<BlockPos> outlets) {
	/** Shorter constructors: missing fields default to zero, false, or no outlets. */
	public TurboStatus(float spool, float boost, float wastegate, float backPressure, float charge,
					   boolean compressor, boolean turbine, float vanes, boolean antiLag,
					   float heat, boolean offThrottle) {
		this(spool, boost, wastegate, backPressure, charge, compressor, turbine, vanes, antiLag, heat, offThrottle,
			List.of());
	}

	public TurboStatus(float spool, float boost, float wastegate, float backPressure, float charge,
					   boolean compressor, boolean turbine, float vanes, boolean antiLag,
					   float heat) {
		this(spool, boost, wastegate, backPressure, charge, compressor, turbine, vanes, antiLag, heat, false);
	}

	public TurboStatus(float spool, float boost, float wastegate, float backPressure, float charge,
					   boolean compressor, boolean turbine, float vanes, boolean antiLag) {
		this(spool, boost, wastegate, backPressure, charge, compressor, turbine, vanes, antiLag, 0f);
	}

	public TurboStatus(float spool, float boost, float wastegate, float backPressure,
					   boolean compressor, boolean turbine) {
		// With no charge given, charge takes the boost value rather than zero, the same fallback
		// read uses.
		this(spool, boost, wastegate, backPressure, boost, compressor, turbine, 0f, false);
	}

	public TurboStatus(float spool, float boost, float wastegate, float backPressure,
					   float charge, boolean compressor, boolean turbine) {
		this(spool, boost, wastegate, backPressure, charge, compressor, turbine, 0f, false);
	}

	public CompoundTag write() {
		CompoundTag tag = new CompoundTag();
		tag.putFloat("Spool", spool);
		tag.putFloat("Boost", boost);
		tag.putFloat("Wastegate", wastegate);
		tag.putFloat("BackPressure", backPressure);
		tag.putFloat("Charge", charge);
		tag.putBoolean("Compressor", compressor);
		tag.putBoolean("Turbine", turbine);
		tag.putFloat("Vanes", vanes);
		tag.putBoolean("AntiLag", antiLag);
		tag.putFloat("Heat", heat);
		tag.putBoolean("OffThrottle", offThrottle);
		// Skipping the key is harmless because reading a missing long-array key yields an empty
		// array, which read turns back into an empty outlet list.
		if (!outlets.isEmpty())
			tag.putLongArray("Outlets", outlets.stream().mapToLong(BlockPos::asLong).toArray());
		return tag;
	}

	public static TurboStatus read(CompoundTag tag) {
		float b = tag.getFloat("Boost");
		// A tag without a Charge key reads charge as boost. For example, Boost 1.2 and no Charge
		// gives charge 1.2.
		return new TurboStatus(
			tag.getFloat("Spool"), b, tag.getFloat("Wastegate"),
			tag.getFloat("BackPressure"), tag.contains("Charge") ? tag.getFloat("Charge") : b,
			tag.getBoolean("Compressor"), tag.getBoolean("Turbine"), tag.getFloat("Vanes"),
			tag.getBoolean("AntiLag"), tag.getFloat("Heat"), tag.getBoolean("OffThrottle"),
			Arrays.stream(tag.getLongArray("Outlets"))
				.mapToObj(BlockPos::of).toList());
	}

	/**
	 * Whether this status differs enough from {@code other} to be worth
	 * sending: the side states always, the needles only once they have moved
	 * far enough to matter.
	 */
	public boolean differsFrom(TurboStatus other) {
		// A null other always counts as different, so the first status is always sent. Each needle
		// has its own threshold: spool 0.50 against 0.51 moves only 0.01, under 0.02, so spool
		// alone would not cause a send. Outlets must match in order as well as contents.
		return other == null || compressor != other.compressor || turbine != other.turbine
			|| Math.abs(spool - other.spool) >= 0.02
			|| Math.abs(boost - other.boost) >= 0.01
			|| Math.abs(charge - other.charge) >= 0.01
			|| Math.abs(wastegate - other.wastegate) >= 0.05
			|| Math.abs(vanes - other.vanes) >= 0.05
			|| antiLag != other.antiLag
			|| offThrottle != other.offThrottle
			|| Math.abs(heat - other.heat) >= 0.04
			|| !outlets.equals(other.outlets);
	}
}
