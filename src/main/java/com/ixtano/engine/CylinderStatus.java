package com.ixtano.engine;

import com.ixtano.content.effects.FlameKind;
import com.ixtano.engine.sim.CycleResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;

import org.jetbrains.annotations.Nullable;

/// What one cylinder reports about itself, saved to NBT and compared to decide whether it needs syncing.
///
/// @param primary        the block the cylinder is keyed by
/// @param faults         its fault flags
/// @param result         the result of its last cycle
/// @param lobe           the cam lobe it rides, or `null` when there is none
/// @param exhaustOutlets the blocks its exhaust reaches
/// @param intakeInlets   the blocks it takes air in from
/// @param exhaustMuffle  how much its exhaust is muffled, from 0 to 1
/// @param flame          the kind of flame it burns with
public record CylinderStatus(
        BlockPos primary, int faults, CycleResult result, boolean rich, float tdcAngle,
        float timingError, float chargeTemp, float ignitionTemp, @Nullable BlockPos lobe,
        List<BlockPos> exhaustOutlets, boolean lean, float mixture, boolean sparkPlug,
        float fouling, float lobeShift, List<BlockPos> intakeInlets, float preignition, boolean fuelCut,
        float exhaustMuffle, InjectorHint injectorHint, FlameKind flame
) {
    /// The flame is saved in the bits above the result in the "Result" int.
    private static final int FLAME_SHIFT = 8;
    /**
     * The result takes the low 8 bits, so CycleResult must stay under 256 entries; result 3 with
     * flame 2 packs to 3 | 2 << 8 = 515.
     */
    private static final int RESULT_MASK = 0xFF;

    // Without a flame kind: gasoline.
    public CylinderStatus(
            BlockPos primary, int faults, CycleResult result, boolean rich, float tdcAngle,
            float timingError, float chargeTemp, float ignitionTemp, @Nullable BlockPos lobe,
            List<BlockPos> exhaustOutlets, boolean lean, float mixture, boolean sparkPlug,
            float fouling, float lobeShift, List<BlockPos> intakeInlets, float preignition, boolean fuelCut,
            float exhaustMuffle, InjectorHint injectorHint
    ) {
        // Each shorter constructor fills in one default and passes to the next longer one.
        this(primary, faults, result, rich, tdcAngle, timingError, chargeTemp, ignitionTemp, lobe,
                exhaustOutlets, lean, mixture, sparkPlug, fouling, lobeShift, intakeInlets, preignition, fuelCut,
                exhaustMuffle, injectorHint, FlameKind.GASOLINE);
    }

    // Without an injector hint: none.
    public CylinderStatus(
            BlockPos primary, int faults, CycleResult result, boolean rich, float tdcAngle,
            float timingError, float chargeTemp, float ignitionTemp, @Nullable BlockPos lobe,
            List<BlockPos> exhaustOutlets, boolean lean, float mixture, boolean sparkPlug,
            float fouling, float lobeShift, List<BlockPos> intakeInlets, float preignition, boolean fuelCut,
            float exhaustMuffle
    ) {
        this(primary, faults, result, rich, tdcAngle, timingError, chargeTemp, ignitionTemp, lobe,
                exhaustOutlets, lean, mixture, sparkPlug, fouling, lobeShift, intakeInlets, preignition, fuelCut,
                exhaustMuffle, InjectorHint.NONE);
    }

    // Without an exhaust muffle: unmuffled.
    public CylinderStatus(
            BlockPos primary, int faults, CycleResult result, boolean rich, float tdcAngle,
            float timingError, float chargeTemp, float ignitionTemp, @Nullable BlockPos lobe,
            List<BlockPos> exhaustOutlets, boolean lean, float mixture, boolean sparkPlug,
            float fouling, float lobeShift, List<BlockPos> intakeInlets, float preignition, boolean fuelCut
    ) {
        // 0 muffle is what write() leaves out and read() gets back for a missing tag.
        this(primary, faults, result, rich, tdcAngle, timingError, chargeTemp, ignitionTemp, lobe,
                exhaustOutlets, lean, mixture, sparkPlug, fouling, lobeShift, intakeInlets, preignition, fuelCut, 0f);
    }

    /// Saves this status to NBT.
    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.put("Primary", NbtUtils.writeBlockPos(this.primary));
        tag.putInt("Faults", this.faults);
        // << binds tighter than |, so the flame is shifted before being merged with the result.
        tag.putInt("Result", this.result.ordinal() | this.flame.ordinal() << FLAME_SHIFT);
        tag.putBoolean("Rich", this.rich);
        tag.putFloat("Tdc", this.tdcAngle);
        tag.putFloat("Timing", this.timingError);
        tag.putFloat("Charge", this.chargeTemp);
        tag.putFloat("Ignition", this.ignitionTemp);
        // Left out when null; read() turns a missing "Lobe" back into null.
        if (this.lobe != null) tag.put("Lobe", NbtUtils.writeBlockPos(this.lobe));
        // Positions are packed with asLong and unpacked with BlockPos.of in read(), keeping their
        // order, which differsFrom() compares.
        long[] outlets = new long[this.exhaustOutlets.size()];
        for (int i = 0; i < outlets.length; i++) outlets[i] = this.exhaustOutlets.get(i).asLong();
        tag.putLongArray("Outlets", outlets);
        tag.putBoolean("Lean", this.lean);
        tag.putFloat("Mixture", this.mixture);
        tag.putBoolean("Plug", this.sparkPlug);
        tag.putFloat("Fouling", this.fouling);
        tag.putFloat("LobeShift", this.lobeShift);
        long[] inlets = new long[this.intakeInlets.size()];
        for (int i = 0; i < inlets.length; i++) inlets[i] = this.intakeInlets.get(i).asLong();
        tag.putLongArray("Inlets", inlets);
        tag.putFloat("Preignition", this.preignition);
        tag.putBoolean("FuelCut", this.fuelCut);
        // Only a positive muffle is saved; a missing tag reads as 0.
        if (this.exhaustMuffle > 0) tag.putFloat("ExhaustMuffle", this.exhaustMuffle);
        // A missing tag reads as 0 in read(), which picks the hint with ordinal 0.
        if (this.injectorHint != InjectorHint.NONE) tag.putInt("InjectorHint", this.injectorHint.ordinal());
        return tag;
    }

    /// Reads a status back from NBT; null when the tag has no primary position.
    public static @Nullable CylinderStatus read(CompoundTag tag) {
        BlockPos primary = NbtUtils.readBlockPos(tag, "Primary").orElse(null);
        // Without a primary position there is no status at all.
        if (primary == null) return null;
        CycleResult[] results = CycleResult.values();
        List<BlockPos> outlets = new ArrayList<>();
        for (long packed : tag.getLongArray("Outlets")) outlets.add(BlockPos.of(packed));
        List<BlockPos> inlets = new ArrayList<>();
        for (long packed : tag.getLongArray("Inlets")) inlets.add(BlockPos.of(packed));
        return new CylinderStatus(
                primary, tag.getInt("Faults"),
                results[Math.clamp(tag.getInt("Result") & RESULT_MASK, 0, results.length - 1)],
                tag.getBoolean("Rich"), tag.getFloat("Tdc"), tag.getFloat("Timing"), tag.getFloat("Charge"),
                tag.getFloat("Ignition"), NbtUtils.readBlockPos(tag, "Lobe").orElse(null),
                List.copyOf(outlets), tag.getBoolean("Lean"), tag.getFloat("Mixture"),
                tag.getBoolean("Plug"), tag.getFloat("Fouling"), tag.getFloat("LobeShift"), List.copyOf(inlets),
                tag.getFloat("Preignition"), tag.getBoolean("FuelCut"),
                Math.clamp(tag.getFloat("ExhaustMuffle"), 0f, 1f),
                InjectorHint.values()[Math.clamp(
                        tag.getInt("InjectorHint"), 0, InjectorHint.values().length - 1
                )],
                FlameKind.byOrdinal(tag.getInt("Result") >>> FLAME_SHIFT)
        );
    }

    /// Whether this status differs from `other` by more than the tolerances below; a missing other always differs.
    public boolean differsFrom(@Nullable CylinderStatus other) {
        if (other == null) return true;
        // Booleans, enums and positions must match exactly; floats only count past their
        // tolerance, so small drift does not force a sync. The lists are compared last.
        return !this.primary.equals(other.primary)
                || this.faults != other.faults
                || this.result != other.result
                || this.rich != other.rich
                || this.lean != other.lean
                || this.sparkPlug != other.sparkPlug
                || changed(this.mixture, other.mixture, 0.05f)
                || changed(this.fouling, other.fouling, 0.05f)
                || changed(this.tdcAngle, other.tdcAngle, 0.5f)
                || changed(this.timingError, other.timingError, 0.5f)
                || changed(this.chargeTemp, other.chargeTemp, 0.05f)
                || changed(this.ignitionTemp, other.ignitionTemp, 0.01f)
                || !Objects.equals(this.lobe, other.lobe)
                || changed(this.lobeShift, other.lobeShift, 0.5f)
                || changed(this.preignition, other.preignition, 0.01f)
                || this.fuelCut != other.fuelCut
                || changed(this.exhaustMuffle, other.exhaustMuffle, 0.01f)
                || this.injectorHint != other.injectorHint
                || this.flame != other.flame
                || !this.exhaustOutlets.equals(other.exhaustOutlets)
                || !this.intakeInlets.equals(other.intakeInlets);
    }

    /// Whether two values differ by more than the tolerance; a NaN only matches another NaN.
    private static boolean changed(float a, float b, float tolerance) {
        // Without this, Math.abs of a NaN difference is never above the tolerance, so a change to
        // or from NaN would never count.
        if (Float.isNaN(a) || Float.isNaN(b)) return Float.isNaN(a) != Float.isNaN(b);
        return Math.abs(a - b) > tolerance;
    }

    /// @return the cam lobe this cylinder rides, or null when there is none.
    public @Nullable BlockPos lobe() {
        return this.lobe;
    }
}
