/*
 * Holds one snapshot of an engine's running figures, condition, diagnosis, sound setup and status
 * lines, with a chain of constructors that each supply one more trailing field with a default
 * until the canonical record constructor is reached. write turns the snapshot into an NBT
 * CompoundTag, leaving out optional entries that hold their default, and read rebuilds it, putting
 * back the same defaults for missing keys and clamping stored ordinals and counts. differsFrom
 * compares two snapshots field by field, each with its own tolerance. firingIntervals derives the
 * gaps between consecutive firing angles.
 */
package com.ixtano.engine;

import com.ixtano.engine.sim.StatusLine;
import com.ixtano.engine.sim.Thermal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Everything observable about the engine in one record; {@link #write} / {@link #read} carry it as a tag.
 */
public record EngineSummary(
        EngineState state, float rpm, float availableTorque, float loadTorque, float fuelPerMinute, float ripple,
        int firing, int cylinders, float inertia, float lubrication, boolean starterEngaged, float[] firingAngles,
        int lines, float thinning, float roughness, float condition, float temperature, float coolantRate, boolean pilot,
        boolean filtered, float flex, int longestLine, Diagnosis.Health health, Diagnosis.Cause cause,
        float muffling, float boost, List<StatusLine> sourceLines, float oilPerMinute, float wear, long failures,
        EngineSound sound, float intakeDirt, float intakeCelsius) {

    /** The intake temperature when there is no reading. */
    public static final float NO_AIR_READING = -1000F;

    /**
     * Fills intakeCelsius with NO_AIR_READING, the sentinel that write leaves out of the tag and
     * read puts back when the key is absent.
     */
    public EngineSummary(
            EngineState state, float rpm, float availableTorque, float loadTorque, float fuelPerMinute, float ripple,
            int firing, int cylinders, float inertia, float lubrication, boolean starterEngaged, float[] firingAngles,
            int lines, float thinning, float roughness, float condition, float temperature, float coolantRate, boolean pilot,
            boolean filtered, float flex, int longestLine, Diagnosis.Health health, Diagnosis.Cause cause, float muffling,
            float boost, List<StatusLine> sourceLines, float oilPerMinute, float wear, long failures, EngineSound sound,
            float intakeDirt) {
        this(state, rpm, availableTorque, loadTorque, fuelPerMinute, ripple, firing, cylinders, inertia,
                lubrication, starterEngaged, firingAngles, lines, thinning, roughness, condition, temperature, coolantRate, pilot,
                filtered, flex, longestLine, health, cause, muffling, boost, sourceLines, oilPerMinute, wear, failures, sound,
                intakeDirt, NO_AIR_READING);
    }

    /**
     * Fills intakeDirt with 0, which write leaves out because only positive dirt is stored.
     */
    public EngineSummary(
            EngineState state, float rpm, float availableTorque, float loadTorque, float fuelPerMinute, float ripple,
            int firing, int cylinders, float inertia, float lubrication, boolean starterEngaged, float[] firingAngles,
            int lines, float thinning, float roughness, float condition, float temperature, float coolantRate, boolean pilot,
            boolean filtered, float flex, int longestLine, Diagnosis.Health health, Diagnosis.Cause cause, float muffling,
            float boost, List<StatusLine> sourceLines, float oilPerMinute, float wear, long failures, EngineSound sound) {
        this(state, rpm, availableTorque, loadTorque, fuelPerMinute, ripple, firing, cylinders, inertia,
                lubrication, starterEngaged, firingAngles, lines, thinning, roughness, condition, temperature, coolantRate, pilot,
                filtered, flex, longestLine, health, cause, muffling, boost, sourceLines, oilPerMinute, wear, failures, sound,
                0F);
    }

    /**
     * Fills sound with EngineSound.NONE, the same value readSound returns when no sound outlets
     * were stored.
     */
    public EngineSummary(
            EngineState state, float rpm, float availableTorque, float loadTorque, float fuelPerMinute, float ripple,
            int firing, int cylinders, float inertia, float lubrication, boolean starterEngaged, float[] firingAngles,
            int lines, float thinning, float roughness, float condition, float temperature, float coolantRate, boolean pilot,
            boolean filtered, float flex, int longestLine, Diagnosis.Health health, Diagnosis.Cause cause, float muffling,
            float boost, List<StatusLine> sourceLines, float oilPerMinute, float wear, long failures) {
        this(state, rpm, availableTorque, loadTorque, fuelPerMinute, ripple, firing, cylinders, inertia,
                lubrication, starterEngaged, firingAngles, lines, thinning, roughness, condition, temperature, coolantRate, pilot,
                filtered, flex, longestLine, health, cause, muffling, boost, sourceLines, oilPerMinute, wear, failures,
                EngineSound.NONE);
    }

    /**
     * Fills failures with 0, which write omits and read restores, since a missing long reads as 0
     * and is floored at 0.
     */
    public EngineSummary(
            EngineState state, float rpm, float availableTorque, float loadTorque, float fuelPerMinute, float ripple,
            int firing, int cylinders, float inertia, float lubrication, boolean starterEngaged, float[] firingAngles,
            int lines, float thinning, float roughness, float condition, float temperature, float coolantRate, boolean pilot,
            boolean filtered, float flex, int longestLine, Diagnosis.Health health, Diagnosis.Cause cause, float muffling,
            float boost, List<StatusLine> sourceLines, float oilPerMinute, float wear) {
        this(state, rpm, availableTorque, loadTorque, fuelPerMinute, ripple, firing, cylinders, inertia,
                lubrication, starterEngaged, firingAngles, lines, thinning, roughness, condition, temperature, coolantRate, pilot,
                filtered, flex, longestLine, health, cause, muffling, boost, sourceLines, oilPerMinute, wear, 0L);
    }
    /**
     * Fills wear with -1 to mean no wear reading: write stores Wear only when it is at least 0,
     * and read yields -1 when the key is missing.
     */
    public EngineSummary(
            EngineState state, float rpm, float availableTorque, float loadTorque, float fuelPerMinute, float ripple,
            int firing, int cylinders, float inertia, float lubrication, boolean starterEngaged, float[] firingAngles,
            int lines, float thinning, float roughness, float condition, float temperature, float coolantRate, boolean pilot,
            boolean filtered, float flex, int longestLine, Diagnosis.Health health, Diagnosis.Cause cause, float muffling,
            float boost, List<StatusLine> sourceLines, float oilPerMinute) {
        this(state, rpm, availableTorque, loadTorque, fuelPerMinute, ripple, firing, cylinders, inertia,
                lubrication, starterEngaged, firingAngles, lines, thinning, roughness, condition, temperature, coolantRate, pilot,
                filtered, flex, longestLine, health, cause, muffling, boost, sourceLines, oilPerMinute, -1F);
    }

    /** Without an oil reading. */
    public EngineSummary(
            EngineState state, float rpm, float availableTorque, float loadTorque, float fuelPerMinute, float ripple,
            int firing, int cylinders, float inertia, float lubrication, boolean starterEngaged, float[] firingAngles,
            int lines, float thinning, float roughness, float condition, float temperature, float coolantRate, boolean pilot,
            boolean filtered, float flex, int longestLine, Diagnosis.Health health, Diagnosis.Cause cause, float muffling,
            float boost, List<StatusLine> sourceLines) {
        // Oil use defaults to 0 here; the remaining fields are filled further down the chain with
        // wear -1, failures 0, sound NONE, dirt 0 and no intake reading.
        this(state, rpm, availableTorque, loadTorque, fuelPerMinute, ripple, firing, cylinders, inertia,
                lubrication, starterEngaged, firingAngles, lines, thinning, roughness, condition, temperature, coolantRate, pilot,
                filtered, flex, longestLine, health, cause, muffling, boost, sourceLines, 0F);
    }

    /** A stalled engine with nothing to report. */
    public static final EngineSummary EMPTY = new EngineSummary(EngineState.STALLED, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            false, new float[0], 1, 0, 0, 1, 0, 0, false, false, 0, 0, Diagnosis.Health.HEALTHY, Diagnosis.Cause.NONE, 0,
            0, List.of());

    /** Convenience for call sites without the condition fields. */
    public EngineSummary(EngineState state, float rpm, float availableTorque, float loadTorque,
                         float fuelPerMinute, float ripple, int firing, int cylinders, float inertia,
                         float lubrication, boolean starterEngaged, float[] firingAngles) {
        this(state, rpm, availableTorque, loadTorque, fuelPerMinute, ripple, firing, cylinders, inertia,
                lubrication, starterEngaged, firingAngles, 1, 0, 0, 1, 0, 0, false, false, 0, 0,
                Diagnosis.Health.HEALTHY, Diagnosis.Cause.NONE, 0, 0, List.of(), 0);
    }

    /** Whether the engine is cooling at its current temperature. */
    public boolean cooling() {
        // Whether the engine counts as cooling is decided by Thermal.isCooling from the
        // temperature and whether the state is turning, not by this record.
        return Thermal.isCooling(temperature, state.turning());
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        // Enums are stored by ordinal, so reordering or inserting constants in EngineState,
        // Health, Cause or Tone changes what existing tags decode to; read clamps the ordinal, so
        // an out-of-range number maps to the first or last constant instead of throwing.
        tag.putInt("State", state.ordinal());
        tag.putFloat("Rpm", rpm);
        tag.putFloat("Torque", availableTorque);
        tag.putFloat("Load", loadTorque);
        tag.putFloat("Fuel", fuelPerMinute);
        tag.putFloat("Ripple", ripple);
        tag.putInt("Firing", firing);
        tag.putInt("Cylinders", cylinders);
        tag.putFloat("Inertia", inertia);
        tag.putFloat("Lubrication", lubrication);
        tag.putFloat("Thinning", thinning);
        tag.putFloat("Roughness", roughness);
        tag.putFloat("Condition", condition);
        tag.putFloat("Temperature", temperature);
        tag.putFloat("Coolant", coolantRate);
        tag.putFloat("OilUse", oilPerMinute);
        // Each conditional key is written only when it differs from its default, and read must
        // supply that same default when the key is missing; a missing float reads as 0, which
        // matches the dirt default.
        if (intakeDirt > 0F) tag.putFloat("IntakeDirt", intakeDirt);
        if (intakeCelsius != NO_AIR_READING) tag.putFloat("IntakeCelsius", intakeCelsius);
        // Zero wear is stored; only the negative no-reading sentinel is skipped.
        if (wear >= 0F) tag.putFloat("Wear", wear);
        if (failures != 0L) tag.putLong("Failures", failures);
        tag.putBoolean("Pilot", pilot);
        tag.putBoolean("Filtered", filtered);
        tag.putFloat("Flex", flex);
        tag.putInt("LongestLine", longestLine);
        tag.putInt("Health", health.ordinal());
        tag.putInt("Cause", cause.ordinal());
        tag.putFloat("Muffling", muffling);
        tag.putFloat("Boost", boost);
        tag.putInt("Lines", lines);
        tag.putBoolean("Starter", starterEngaged);
        // Angles go out as sorted tenths wrapped into one 720-degree cycle, with non-finite values
        // dropped, so they come back rounded to 0.1 degree and in ascending order; for example
        // -5.04 rounds to -50 tenths, wraps to 7150 and reads back as 715.0.
        tag.putIntArray("Firings", FiringAngles.toTenths(firingAngles));
        // readSound uses the presence of SoundOutlets as its signal, so a plain sound writes
        // nothing and reads back as NONE; brake, choke and rotary are further optional and read
        // back as 0, an empty array and false when absent.
        if (!sound.plain()) {
            tag.putIntArray("SoundOutlets", sound.outlets());
            tag.putIntArray("SoundPipes", sound.pipeHundredths());
            tag.putBoolean("SoundCompression", sound.compression());
            tag.putFloat("SoundPrecision", sound.precision());
            tag.putFloat("SoundEnclosure", sound.enclosure());
            tag.putIntArray("SoundMuffles", sound.muffleHundredths());
            if (sound.brake() > 0F) tag.putFloat("SoundBrake", sound.brake());
            if (sound.chokes().length > 0) tag.putIntArray("SoundChoke", sound.chokeHundredths());
            if (sound.rotary()) tag.putBoolean("SoundRotary", true);
        }
        // Each status line becomes a compound with its key, its tone ordinal and its arguments as
        // a string list; readSourceLines keeps only the first 8 lines and 4 arguments per line, so
        // any beyond that are lost on a round trip.
        if (!sourceLines.isEmpty()) {
            ListTag lines = new ListTag();
            for (StatusLine line : sourceLines) {
                CompoundTag entry = new CompoundTag();
                entry.putString("Key", line.key());
                entry.putInt("Tone", line.tone().ordinal());
                ListTag args = new ListTag();
                for (String arg : line.args()) {
                    args.add(StringTag.valueOf(arg));
                }
                entry.put("Args", args);
                lines.add(entry);
            }
            tag.put("Sources", lines);
        }
        return tag;
    }

    public static EngineSummary read(CompoundTag tag) {
        // fromTenths wraps and sorts again, so hand-edited or out-of-range values still land
        // inside one cycle.
        float[] angles = FiringAngles.fromTenths(tag.getIntArray("Firings"));
        EngineState[] states = EngineState.values();
        Diagnosis.Health[] healths = Diagnosis.Health.values();
        Diagnosis.Cause[] causes = Diagnosis.Cause.values();
        // Most missing keys decode as 0 or false; the exceptions are Lines (at least 1), Condition
        // (1), Wear (-1), Failures (never negative) and IntakeCelsius (NO_AIR_READING), mirroring
        // what write skips.
        return new EngineSummary(
                states[Math.clamp(tag.getInt("State"), 0, states.length - 1)],
                tag.getFloat("Rpm"),
                tag.getFloat("Torque"),
                tag.getFloat("Load"),
                tag.getFloat("Fuel"),
                tag.getFloat("Ripple"),
                tag.getInt("Firing"),
                tag.getInt("Cylinders"),
                tag.getFloat("Inertia"),
                tag.getFloat("Lubrication"),
                tag.getBoolean("Starter"),
                angles, Math.max(1, tag.getInt("Lines")),
                tag.getFloat("Thinning"), tag.getFloat("Roughness"), tag.contains("Condition") ? tag.getFloat("Condition") : 1F,
                tag.getFloat("Temperature"), tag.getFloat("Coolant"), tag.getBoolean("Pilot"), tag.getBoolean("Filtered"),
                tag.getFloat("Flex"), tag.getInt("LongestLine"),
                healths[Math.clamp(tag.getInt("Health"), 0, healths.length - 1)],
                causes[Math.clamp(tag.getInt("Cause"), 0, causes.length - 1)],
                tag.getFloat("Muffling"), tag.getFloat("Boost"), readSourceLines(tag), tag.getFloat("OilUse"),
                tag.contains("Wear") ? tag.getFloat("Wear") : -1F, Math.max(0L, tag.getLong("Failures")), readSound(tag),
                tag.getFloat("IntakeDirt"), tag.contains("IntakeCelsius") ? tag.getFloat("IntakeCelsius") : NO_AIR_READING);
    }

    private static EngineSound readSound(CompoundTag tag) {
        if (!tag.contains("SoundOutlets")) return EngineSound.NONE;
        // The sound is rebuilt from its required arrays and then adjusted by the rotary flag,
        // brake and choke values, each of which falls back to false, 0 or an empty array when
        // write skipped it.
        return EngineSound.held(tag.getIntArray("SoundOutlets"), tag.getIntArray("SoundPipes"), tag.getBoolean("SoundCompression"),
                tag.getFloat("SoundPrecision"), tag.getFloat("SoundEnclosure"), tag.getIntArray("SoundMuffles"))
                .asRotary(tag.getBoolean("SoundRotary"))
                .braking(tag.getFloat("SoundBrake"))
                .chokedHundredths(tag.getIntArray("SoundChoke"));
    }

    private static List<StatusLine> readSourceLines(CompoundTag tag) {
        // Only compound elements are read; a missing Sources key yields an empty list and so the
        // shared empty List.of().
        ListTag lines = tag.getList("Sources", Tag.TAG_COMPOUND);
        if (lines.isEmpty()) return List.of();
        StatusLine.Tone[] tones = StatusLine.Tone.values();
        List<StatusLine> read = new ArrayList<>();
        // The caps of 8 lines and 4 arguments bound what a tag can make this method build.
        for (int i = 0; i < Math.min(lines.size(), 8); i++) {
            CompoundTag entry = lines.getCompound(i);
            List<String> args = new ArrayList<>();
            ListTag given = entry.getList("Args", Tag.TAG_STRING);
            for (int a = 0; a < Math.min(given.size(), 4); a++) {
                args.add(given.getString(a));
            }
            read.add(new StatusLine(entry.getString("Key"), args,
                    tones[Math.clamp(entry.getInt("Tone"), 0, tones.length - 1)]));
        }
        // The result is unmodifiable, like the List.of() returned for the empty case.
        return List.copyOf(read);
    }

    /** The gap between adjacent firing angles, in firing order, wrapping at the 720-degree cycle. */
    public float[] firingIntervals() {
        // Angles are taken as already ascending, as read produces them. With fewer than two there
        // is no gap to measure, so the result is empty rather than a single 720.
        if (firingAngles.length < 2) return new float[0];
        float[] intervals = new float[firingAngles.length];
        for (int i = 0; i < firingAngles.length; i++) {
            float next = firingAngles[(i + 1) % firingAngles.length];
            float gap = next - firingAngles[i];
            // A gap of zero or less means the cycle wrapped, so 720 is added; for angles 0, 180,
            // 360 and 540 the last gap is 0 - 540 + 720 = 180, and two equal angles such as 0 and
            // 0 give a gap of 720.
            intervals[i] = gap <= 0F ? gap + 720F : gap;
        }
        return intervals;
    }

    /** Whether the sound or an observable meaningfully moved between two snapshots. */
    public boolean differsFrom(EngineSummary other) {
        // Counts, enums, flags, angles, status lines and sound must match exactly; rpm moves on 1,
        // torques, fuel and oil on a relative threshold, and the rest on fixed absolute steps. A
        // snapshot that gains or loses its intake reading always differs, because the -1000
        // sentinel is far beyond the 0.5 step, and wear going from -1 to any reading of at least 0
        // likewise differs.
        return state != other.state
                || firing != other.firing
                || cylinders != other.cylinders
                || lines != other.lines
                || starterEngaged != other.starterEngaged
                || Math.abs(rpm - other.rpm) >= 1F
                || relativeChange(availableTorque, other.availableTorque)
                || relativeChange(loadTorque, other.loadTorque)
                || relativeChange(fuelPerMinute, other.fuelPerMinute)
                || Math.abs(ripple - other.ripple) > 0.01D
                || Math.abs(lubrication - other.lubrication) >= 0.02
                || Math.abs(roughness - other.roughness) >= 0.02
                || Math.abs(condition - other.condition) >= 0.02
                || Math.abs(temperature - other.temperature) >= 0.03
                || Math.abs(coolantRate - other.coolantRate) >= 0.1
                || pilot != other.pilot
                || filtered != other.filtered
                || Math.abs(flex - other.flex) >= 0.01
                || longestLine != other.longestLine
                || health != other.health
                || relativeChange(oilPerMinute, other.oilPerMinute)
                || Math.abs(wear - other.wear) >= 0.01F
                || failures != other.failures
                || cause != other.cause
                || Math.abs(muffling - other.muffling) >= 0.02
                || !Arrays.equals(firingAngles, other.firingAngles)
                || !sourceLines.equals(other.sourceLines)
                || !sound.sameAs(other.sound)
                || Math.abs(intakeDirt - other.intakeDirt) >= 0.005F
                || Math.abs(intakeCelsius - other.intakeCelsius) >= 0.5F;
    }

    /** Percentage-gated change, floored so small flows still settle. */
    private static boolean relativeChange(float a, float b) {
        // The threshold is the larger of 0.5 and 5% of the second value, and the change must
        // exceed it: against b = 4 the floor of 0.5 applies, so 4.4 does not count and 4.6 does;
        // against b = 100 the threshold is 5, so 106 counts and 104 does not.
        return Math.abs(a - b) > Math.max(0.5F, 0.05F * Math.abs(b));
    }
}
