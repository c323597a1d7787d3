package com.ixtano.advancement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The route from every 1.x advancement to the 2.0 advancements and criteria
 * that now carry its progress.
 *
 * <ul>
 *   <li>Kept advancements replay their progress under their new id.</li>
 *   <li>1.x capstones pass all their earned criteria to the new capstone.</li>
 *   <li>Advancements that now feed a capstone become a criterion of that
 *       capstone and of {@code chief_engineer}.</li>
 *   <li>Advancements that vanished are known but credit nothing.</li>
 * </ul>
 */
public final class AdvancementMigration {

    /** One receiving advancement, and the criterion of it being credited. */
    public record Credit(String advancement, String criterion) {}

    /** 1.x advancement id -> the credits it receives. */
    private static final Map<String, List<Credit>> TABLE = new LinkedHashMap<>();

    static {
        // ------------------------------------------------- the moments we kept
        for (String old : List.of("crankshaft", "cylinder", "starter", "alive",
                "warmed_up", "sump", "stalled", "flooded"))
            kept(old, "first_light/" + old);

        for (String old : List.of("camshaft", "pipework", "four_cylinders",
                "eight_cylinders", "twelve_cylinders", "sixteen_cylinders", "coupled_cranks",
                "vee_engine", "flat_engine", "valley_cam", "rotary_engine",
                "bank_builder", "engine_casing"))
            kept(old, "builder/" + old);

        for (String old : List.of("diesel", "gasoline", "spark_plug", "ethanol",
                "ethanol_boost", "dual_fuel", "heat_exchanger", "combined_cycle",
                "smoke_signals", "fouled_plug", "thinned_oil"))
            kept(old, "fuel/" + old);

        for (String old : List.of("heavy_duty", "redline", "steam_beater",
                "steam_titan", "overloaded", "turbocharger", "big_boost", "blow_off",
                "twin_turbo", "anti_lag", "supercharger", "twincharged",
                "precision_engine"))
            kept(old, "power/" + old);

        for (String old : List.of("dialed_in", "governed", "engine_display", "stampede", "dyno_run"))
            kept(old, "tuning/" + old);

        for (String old : List.of("transmission", "every_gear", "alternator", "flywheel"))
            kept(old, "driveline/" + old);

        for (String old : List.of("oil_kept_fresh", "cool_running", "preheated"))
            kept(old, "service/" + old);

        // ------------------------------------------------ root and capstones
        kept("engineer", "root");

        // Capstones keep their own row; the 1.x chief_engineer moves to the top-level
        // "chief_engineer", which has no category path.
        capstone("master_builder",   "builder/master_builder");
        capstone("power_plant",      "power/power_plant");
        capstone("fine_tuner",       "tuning/fine_tuner");
        capstone("full_driveline",   "driveline/full_driveline");
        capstone("closed_loop",      "fuel/closed_loop");
        capstone("service_record",   "service/service_record");
        capstone("chief_engineer",   "chief_engineer");

        // The builds that resolve to Master Builder.
        final String MASTER = "builder/master_builder";
        // The criterion name is usually the old id but may differ (tuned_up credits "fuel_tuned");
        // it must match a criterion of the capstone to land.
        feeds("twelve_cylinders",   "twelve_cylinders",   MASTER);
        feeds("stiff_crank",        "stiff_crank",        MASTER);
        feeds("coupled_cranks",     "coupled_cranks",     MASTER);
        feeds("vee_engine",         "vee_engine",         MASTER);
        feeds("flat_engine",        "flat_engine",        MASTER);
        feeds("even_firing",        "even_firing",        MASTER);
        feeds("valley_cam",         "valley_cam",         MASTER);
        feeds("rotary_engine",      "rotary_engine",      MASTER);

        final String POWER = "power/power_plant";
        feeds("steam_herd",         "steam_herd",         POWER);
        feeds("redline",            "redline",            POWER);
        feeds("big_boost",          "big_boost",          POWER);
        feeds("twincharged",        "twincharged",        POWER);
        feeds("precision_engine",   "precision_engine",   POWER);
        feeds("anti_lag",           "anti_lag",           POWER);
        feeds("variable_drive",     "variable_drive",     POWER);

        final String TUNING = "tuning/fine_tuner";
        feeds("dialed_in",          "dialed_in",          TUNING);
        feeds("maf_trim",           "maf_trim",           TUNING);
        feeds("maf_enrich",         "maf_enrich",         TUNING);
        feeds("governed",           "governed",           TUNING);
        feeds("tuned_up",           "fuel_tuned",         TUNING);
        feeds("tool_timed",         "tool_timed",         TUNING);

        final String DRIVE = "driveline/full_driveline";
        feeds("every_gear",         "every_gear",         DRIVE);
        feeds("charged_battery",    "charged_battery",    DRIVE);
        feeds("flywheel",           "flywheel_smooth",    DRIVE);
        feeds("governor_commanded", "governor_commanded", DRIVE);

        final String FUEL = "fuel/closed_loop";
        feeds("gasoline",           "gasoline_burned",    FUEL);
        feeds("ethanol",            "ethanol_burned",     FUEL);
        feeds("superheat",          "superheat_recovered", FUEL);
        feeds("dual_fuel",          "dual_fuel",          FUEL);
        feeds("waste_oil",          "waste_oil_burned",   FUEL);

        final String SERVICE = "service/service_record";
        feeds("oil_kept_fresh",     "oil_kept_fresh",     SERVICE);
        feeds("oil_filter",         "oil_filtered",       SERVICE);
        feeds("sump",               "sump_oiling",        SERVICE);
        feeds("warmed_up",          "warmed_up",          SERVICE);
        feeds("cool_running",       "cool_running",       SERVICE);
        feeds("preheated",          "preheated",          SERVICE);
        feeds("hard_start",         "hard_start",         SERVICE);

        // ---------------------------------------------- the ones that vanished
        // Known to the migration so that such a row is recognised rather than
        // treated as unknown.
        for (String old : List.of("cylinder_head", "throttle", "muffler",
                "sump_metered", "sugar_mash", "glycerin", "mains_power", "encased_shaft", "pushrod_cam",
                "high_revs", "heavy_starter", "maf_sensor", "governor", "timing_tool",
                "bank_cams", "precision_cylinder", "precision_head", "forged_piston",
                "precision_injector", "rotor_housing", "rotary_revs", "twin_rotors", "reverse",
                "auto_gearbox", "oil_exchange", "used_oil", "coolant_used", "compound_boost",
                "intercooler", "variable_vanes", "stall_recorded", "superheat",
                "charged_battery", "even_firing", "stiff_crank", "maf_trim", "maf_enrich",
                "governor_commanded", "tuned_up", "tool_timed", "waste_oil",
                "oil_filter", "hard_start", "steam_herd", "variable_drive"))
            TABLE.computeIfAbsent(old, k -> new ArrayList<>());
    }

    private AdvancementMigration() {}

    // ----------------------------------------------------------------- builder

    private static void kept(String old, String now) {
        // A kept row is credited the criterion named after its own new path, e.g. "crankshaft"
        // grants criterion "first_light/crankshaft" of "first_light/crankshaft"; the 2.0
        // advancement needs a criterion of exactly that name or LegacyProgress skips it.
        TABLE.computeIfAbsent(old, k -> new ArrayList<>()).add(new Credit(now, now));
    }

    /** A 1.x capstone; all its earned criteria are replayed into the new one. */
    private static void capstone(String old, String capstone) {
        // A null criterion means every criterion earned on the 1.x row is copied, so the new
        // capstone must reuse the old criterion names for them to land.
        TABLE.computeIfAbsent(old, k -> new ArrayList<>()).add(new Credit(capstone, null));
    }

    /**
     * A 1.x advancement that is now a criterion of a capstone and of
     * {@code chief_engineer}.
     */
    private static void feeds(String old, String criterion, String capstone) {
        // Appends to any row already made above, so "redline" ends with three credits:
        // power/redline, criterion "redline" of power/power_plant and criterion "redline" of
        // chief_engineer. The vanished list can repeat names such as superheat without dropping
        // these credits.
        List<Credit> credits = TABLE.computeIfAbsent(old, k -> new ArrayList<>());
        credits.add(new Credit(capstone, criterion));
        credits.add(new Credit("chief_engineer", criterion));
    }

    // ------------------------------------------------------------------- query

    /** Every 1.x advancement id this migration knows. */
    public static Set<String> legacyIds() {
        // Keys iterate in the order rows were first added; LegacyProgress uses this set to decide
        // which ids are 1.x ones.
        return TABLE.keySet();
    }

    /** Receiving advancements for one 1.x id; empty for ids that vanished. */
    public static List<Credit> creditsFor(String legacyId) {
        // Unknown ids throw, while vanished ids return an empty list; a caller unsure of an id
        // should check legacyIds() first.
        List<Credit> credits = TABLE.get(legacyId);
        if (credits == null)
            throw new IllegalArgumentException("No entry for the 1.x advancement " + legacyId);
        return credits;
    }

    /** True for a 1.x capstone. */
    public static boolean wasCapstone(String legacyId) {
        return CAPSTONES.contains(legacyId);
    }

    /**
     * Static fields initialise in text order, so this set is still null while the static block
     * above runs; nothing there may call wasCapstone.
     */
    private static final Set<String> CAPSTONES = Set.of("master_builder", "power_plant",
            "fine_tuner", "full_driveline", "closed_loop", "service_record", "chief_engineer");

    /**
     * Re-keys earned progress: legacy id -> earned criterion names, to new id -> criteria.
     *
     * <p>A credit without a criterion receives every earned criterion of the
     * row; the others receive their named criterion. Unknown ids and rows with
     * nothing earned are skipped.
     */
    public static Map<String, Set<String>> migrate(Map<String, ? extends Collection<String>> earned) {
        Map<String, Set<String>> grants = new LinkedHashMap<>();
        for (var row : earned.entrySet()) {
            List<Credit> credits = TABLE.get(row.getKey());
            // Ids not in the table, such as 2.0 rows, are skipped; an empty row has nothing to
            // replay.
            if (credits == null || row.getValue().isEmpty()) continue;
            for (Credit credit : credits) {
                // Sets merge credits from many rows without duplicates. Example: earned
                // {"redline": [x], "big_boost": [y]} gives chief_engineer {redline, big_boost}.
                Set<String> into = grants.computeIfAbsent(credit.advancement(), k -> new LinkedHashSet<>());
                // The row's own 1.x criterion names pass through unchanged.
                if (credit.criterion() == null) into.addAll(row.getValue());
                else into.add(credit.criterion());
            }
        }
        return grants;
    }
}
