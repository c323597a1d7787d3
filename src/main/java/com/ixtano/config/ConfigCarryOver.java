package com.ixtano.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * The tables that carry config files over: a 1.x file into the 2.x layout,
 * and a file in the old 2.x grouping into the current one.
 */
public final class ConfigCarryOver {

    /** The 1.x files, as the game names the server and client configs. */
    public static final String OLD_SERVER_FILE = "create_engines-server.toml";

    public static final String OLD_CLIENT_FILE = "create_engines-client.toml";

    /** Old {@code section.key}, new {@code section.key}: the whole regrouping. */
    public static final Map<String, String> REGROUP = new LinkedHashMap<>();

    /** Settings added after the regrouping, so no file in the old grouping has them. */
    public static final Set<String> ADDED_SINCE_REGROUP = Set.of("altitude.biomeIntakeAir", "induction.nitrousGain",
            "induction.nitrousUse");

    /** 1.x server {@code section.key}, new {@code section.key}. */
    public static final Map<String, String> SERVER = new LinkedHashMap<>();

    /** 1.x client {@code section.key}, new {@code section.key}. */
    public static final Map<String, String> CLIENT = new LinkedHashMap<>();

    static {
        // The new section comes first and the old one second. Where both are the same, the key
        // maps to itself, and regrouped() skips that entry.
        regroup("power", "calibration", "stressPerTorque");
        regroup("power", "balance", "precisionBonus rpmScale rotaryPower");
        regroup("power", "engine", "roughnessPenalty");
        regroup("power", "features", "rotaryEngines");
        regroup("crankshaft", "balance", "revResponse torsionalFlex");
        regroup("crankshaft", "calibration", "journalInertia throwInertia bearingFriction flywheelInertia"
                + " castFlywheelInertia dualMassPrimaryInertia dualMassSecondaryInertia dualMassResonance");
        regroup("fuel", "balance", "fuelConsumption");
        regroup("fuel", "features", "meterAllHeads pilotInjection");
        regroup("fuel", "engine", "refiningSpeed");
        regroup("fuel", "compat", "fuelFire fuelFireByVolatility");
        regroup("induction", "features", "forcedInduction");
        regroup("induction", "balance", "boostStrength");
        regroup("induction", "induction", "turboResponse turboBackPressure antiLagFuel intercooling superchargerStress");
        regroup("heat", "features", "engineTemperature heatRecovery");
        regroup("heat", "balance", "heatPerFuel coolingBonus overheatPenalty heatRecoveryOutput");
        regroup("heat", "fluids", "coldFriction coolantUse");
        regroup("heat", "induction", "radiatorStrength");
        regroup("oil", "fluids", "oilUse dryFriction oilAgeRate oilDilutionRate");
        regroup("oil", "features", "oilAgeing oilDilution");
        regroup("electrical", "features", "sparkFouling batteryCold crankingDraw");
        regroup("electrical", "fluids", "sparkFoulingRate");
        regroup("electrical", "electric", "sparkCost batteryColdLoss crankingDrawRate electricStarterSpeed"
                + " alternatorCharge alternatorStress");
        regroup("electrical", "engine", "starterStress");
        regroup("electrical", "balance", "alternatorEnergy");
        regroup("exhaust", "fluids", "sootYield");
        regroup("exhaust", "compat", "pollution pollutionRate carbonRate sulfurRate pollutionAreaCap"
                + " pollutionEngineCeiling pollutedIntake");
        regroup("altitude", "compat", "altitudeThinning sableAirPressure altitudeStart altitudeScale altitudeFloor");
        regroup("wear", "features", "wearMode");
        regroup("wear", "balance", "wearRate");
        regroup("wear", "wear", "pistonWear rodWear gasketWear sealWear turboWear plugWear knockWear batteryWear"
                + " failureChance seizeRate");
        regroup("limits", "limits", "maxCrankSegments maxManifoldBlocks maxCoupledLines maxCouplingWalk"
                + " maxBankBatteries throttleIdleMin throttleIdleMax throttleWideMin throttleWideMax");
    }

    static {
        // Must come after the REGROUP block, because fromOneX reads REGROUP and static blocks run
        // in order of appearance.
        fromOneX("engine.stressPerTorque", "calibration.stressPerTorque");
        fromOneX("engine.journalInertia", "calibration.journalInertia");
        fromOneX("engine.throwInertia", "calibration.throwInertia");
        fromOneX("engine.flywheelInertia", "calibration.flywheelInertia");
        fromOneX("engine.castFlywheelInertia", "calibration.castFlywheelInertia");
        fromOneX("engine.bearingFriction", "calibration.bearingFriction");
        for (String key : List.of("maxCrankSegments", "maxManifoldBlocks", "maxCoupledLines", "maxCouplingWalk")) {
            fromOneX("engine." + key, "limits." + key);
        }
        for (String key : List.of("fuelConsumption", "precisionBonus", "boostStrength",
                "rotaryPower", "heatRecoveryOutput", "coolingBonus", "torsionalFlex", "alternatorEnergy")) {
            // "balance.fuelConsumption" goes through REGROUP to "fuel.fuelConsumption".
            fromOneX("balance." + key, "balance." + key);
        }
        for (String key : List.of("forcedInduction", "sparkFouling", "oilDilution", "oilAgeing",
                "engineTemperature", "pilotInjection", "rotaryEngines", "heatRecovery")) {
            fromOneX("features." + key, "features." + key);
        }
        // Client keys are filled in directly, because the client file was never regrouped.
        CLIENT.put("effects.engineParticles", "effects.particles");
        CLIENT.put("effects.effectDensity", "effects.density");
        CLIENT.put("effects.bangVolume", "volume.bang");
        CLIENT.put("effects.engineNoteVolume", "volume.engineNote");
        CLIENT.put("effects.mechanicalVolume", "volume.mechanical");
        CLIENT.put("effects.boostVolume", "volume.boost");
    }

    /** Moves each space-separated key from {@code oldSection} to {@code section}. */
    private static void regroup(String section, String oldSection, String keys) {
        // Keys are split on single spaces. Two spaces in a row would add an empty key.
        for (String key : keys.split(" ")) {
            REGROUP.put(oldSection + "." + key, section + "." + key);
        }
    }

    /** A 1.x key, carried to where its old 2.x key was regrouped. */
    private static void fromOneX(String oneX, String v2) {
        // Maps to null when the 2.x key is missing from REGROUP. carry() then skips the 1.x key as
        // unknown.
        SERVER.put(oneX, REGROUP.get(v2));
    }

    private ConfigCarryOver() {
    }

    /** Carried values by their new key, and the old keys that had nowhere to go. */
    public record Result(Map<String, Object> moved, List<String> skipped) {
    }

    /**
     * A file in the old grouping, rewritten into the new one, or empty when it
     * holds no key that moved. A value already under its new key wins over one
     * carried from the old key; anything else takes its default.
     */
    public static Optional<Map<String, Object>> regrouped(Function<String, Object> value, Map<String, Object> defaults) {
        Map<String, Object> old = new LinkedHashMap<>();
        REGROUP.forEach((from, to) -> {
            // Same-key entries are not moves, so they are never read. A file holding only those
            // comes back empty.
            Object had = from.equals(to) ? null : value.apply(from);
            if (had != null) {
                old.put(to, had);
            }
        });
        // Empty when the file holds no old key that moved, as with a file already in the new
        // grouping.
        if (old.isEmpty()) {
            return Optional.empty();
        }
        Map<String, Object> now = new LinkedHashMap<>();
        defaults.forEach((key, standard) -> {
            Object had = value.apply(key);
            // The output has exactly the keys of defaults, and old keys are dropped. The value
            // already under the key wins, then the carried value, then the default.
            now.put(key, had != null ? had : old.getOrDefault(key, standard));
        });
        return Optional.of(now);
    }

    /**
     * Carries old values across by the table. Keys the table does not know are
     * skipped; null values are dropped.
     */
    public static Result carry(Map<String, String> table, Map<String, Object> old) {
        Map<String, Object> moved = new LinkedHashMap<>();
        List<String> skipped = new ArrayList<>();
        for (Map.Entry<String, Object> entry : old.entrySet()) {
            // A null here means the key is unknown, or a SERVER entry mapped to null. Either way
            // it counts as skipped.
            String now = table.get(entry.getKey());
            if (now == null) {
                skipped.add(entry.getKey());
                continue;
            }
            // A known key with a null value is neither moved nor listed as skipped.
            if (entry.getValue() != null) {
                moved.put(now, entry.getValue());
            }
        }
        return new Result(moved, skipped);
    }
}
