package com.ixtano.command;

import com.ixtano.api.ApiVersion;
import com.ixtano.config.CEConfig;
import com.ixtano.engine.CamProfileLoader;
import com.ixtano.engine.EngineProviders;
import com.ixtano.engine.PartEffectLoader;
import com.ixtano.engine.sim.CamProfile;
import com.ixtano.engine.sim.CamProfiles;
import com.ixtano.engine.sim.FuelCheck;
import com.ixtano.engine.sim.FuelSpec;
import com.ixtano.engine.sim.PartEffects;
import com.ixtano.engine.sim.PartStats;
import com.ixtano.registry.CEDataMaps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The reports behind {@code /ce}: what a server's config values are, what every fuel will do, and
 * what the data packs did to the parts. Each one reads the values back out of the running game
 * rather than out of the files.
 *
 * <p>These return lines rather than writing to chat, so the command and the dump print the same text.
 */
public final class PackReport {

    /**
     * The class holds only static reports and is never instantiated.
     */
    private PackReport() {}

    /** The sub-commands, so {@code /ce} with nothing after it can say what this is for. */
    public static List<String> help() {
        // The descriptions line up in a column by padding with spaces, so a new sub-command needs
        // the same padding.
        return List.of(
                "Create: Engine Engineer, pack tools (docs/PACKS.md and docs/ADDONS.md in the mod's repository):",
                "/ce config            every server setting, and which differ from the defaults",
                "/ce fuels             every fluid an engine will burn, where its numbers come from, and anything wrong with them",
                "/ce parts             what the data packs did to the cylinder parts, which blocks name a part of their own, and any file that was refused",
                "/ce api               the API version and the addon providers registered",
                "/ce dump              writes every report above, and the mods loaded, to create_engines-dump.txt, for a bug report",
                "/ce preset <name>     apply the balance and switches of a shipped preset (casual, standard, expert)");
    }

    // ---------------------------------------------------------------- /ce config

    /**
     * Every server setting and its value, flagging the ones that differ from the default.
     */
    public static List<String> config() {
        List<String> out = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        int changed = 0;
        for (Map.Entry<String, ModConfigSpec.ConfigValue<?>> entry : CEConfig.values().entrySet()) {
            Object now = entry.getValue().get();
            // The keys of CEConfig.values() are dotted paths, and the spec is looked up by their
            // segments, so "a.b" becomes the path [a, b].
            Object spec = CEConfig.SPEC.getSpec().get(List.of(entry.getKey().split("\\.")));
            // If the path finds no ValueSpec, standard stays null. That setting is then never
            // marked as differing, whatever its value.
            Object standard = spec instanceof ModConfigSpec.ValueSpec vs ? vs.getDefault() : null;
            boolean differs = standard != null && !same(now, standard);
            if (differs) {
                changed++;
            }
            // Both prefixes are two characters wide, so the keys line up whether or not a setting
            // is marked.
            lines.add((differs ? "* " : "  ") + entry.getKey() + " = " + now
                    + (differs ? "   (default " + standard + ")" : ""));
        }
        // The header needs the count of changed settings, which is why the lines are buffered and
        // added after it.
        out.add(changed == 0
                ? "Every server setting is at its default."
                : changed + " of " + lines.size() + " server settings differ from the defaults (marked *).");
        out.add("File: config/create_engines-v2-server.toml, or the world's serverconfig/ if it has one; "
                + "a modpack ships its starting values in defaultconfigs/.");
        out.addAll(lines);
        return out;
    }

    private static boolean same(Object a, Object b) {
        // Numbers of different boxed types compare by value.
        if (a instanceof Number na && b instanceof Number nb) {
            // Boxed numbers of different types compare by value here, so an Integer 5 and a Double
            // 5.0 count as the same.
            return na.doubleValue() == nb.doubleValue();
        }
        return a.equals(b);
    }

    // ------------------------------------------------------------- /ce fuels

    /**
     * Every fuel this engine will burn: the numbers it runs on, whether they came from a data-map
     * entry or from a fuel tag, and anything about those numbers that looks wrong or unusual.
     */
    public static List<String> fuels() {
        List<String> out = new ArrayList<>();
        // The fluids are sorted by id so that repeated reports and dumps list them in the same
        // order.
        List<Holder.Reference<Fluid>> holders = BuiltInRegistries.FLUID.holders()
                .filter(holder -> holder.value() != Fluids.EMPTY && !isFlowingForm(holder.value()))
                .sorted(Comparator.comparing(holder -> holder.key().location().toString()))
                .toList();
        int fromData = 0;
        // The fuel lines are buffered because the header above them needs the count of fuels and
        // of data map entries.
        List<String> lines = new ArrayList<>();
        for (Holder.Reference<Fluid> holder : holders) {
            FuelSpec spec = CEDataMaps.fuel(holder.value());
            if (spec == null) {
                continue;
            }
            // CEDataMaps.fuel gives a spec from either source. Only a data map entry makes getData
            // non-null, so the rest came from a tag.
            boolean data = holder.getData(CEDataMaps.FUEL) != null;
            if (data) {
                fromData++;
            }
            lines.add(holder.key().location() + "   from " + (data ? "its data map entry" : "the tag " + tagName(holder)));
            lines.add("    energy " + n(spec.energyPerMb()) + "/mB, ignites at " + n(spec.autoignitionTemp())
                    + ", air " + n(spec.airPerMb()) + "/mB, cold " + n(spec.coldSensitivity())
                    + ", charge cooling " + n(spec.chargeCooling()) + ", soot " + n(spec.sootFactor())
                    + ", pre-ignites at " + n(spec.preignitionTemp()) + ", sulfur " + n(spec.sulfur()));
            for (String problem : FuelCheck.problems(spec)) {
                lines.add("    ! " + problem);
            }
            for (String note : FuelCheck.unusual(spec)) {
                lines.add("    ? " + note);
            }
        }
        // This counts fuels by their header lines. Every detail line starts with four spaces and a
        // header never does, so changing that indent would change the count.
        long fuels = lines.stream().filter(line -> !line.startsWith("    ")).count();
        // The tag count is the fuel total minus the data map entries.
        out.add(fuels + " fluids are engine fuels (" + fromData + " by a data map entry, "
                + "the rest by a fuel tag).");
        out.add("A fluid is a fuel with a data_maps/fluid/fuel.json entry, or by being in "
                + "c:gasoline, c:diesel, c:biodiesel, c:ethanol, c:kerosene, c:methanol, c:naphtha or c:plantoil.");
        out.addAll(lines);
        return out;
    }

    /** Just the problems found in {@code data_maps/fluid/fuel.json} entries. */
    public static List<String> fuelProblems() {
        List<String> out = new ArrayList<>();
        BuiltInRegistries.FLUID.holders()
                .filter(holder -> holder.value() != Fluids.EMPTY && !isFlowingForm(holder.value()))
                .filter(holder -> holder.getData(CEDataMaps.FUEL) != null)
                .forEach(holder -> {
                    for (String problem : FuelCheck.problems(CEDataMaps.fuel(holder.value()))) {
                        out.add(holder.key().location() + " (data_maps/fluid/fuel.json): " + problem);
                    }
                });
        return out;
    }

    private static boolean isFlowingForm(Fluid fluid) {
        // A source fluid's getSource() is itself, while a flowing variant returns its source.
        // Dropping the flowing forms lists each fluid once.
        return fluid instanceof FlowingFluid flowing && flowing.getSource() != fluid;
    }

    private static String tagName(Holder<Fluid> holder) {
        // The first tag that matches, in this order, is the one named. A fluid in several fuel
        // tags shows only the first, and one in none shows "(none)".
        for (TagKey<Fluid> tag : List.of(CEDataMaps.GASOLINE, CEDataMaps.BIODIESEL, CEDataMaps.DIESEL,
                CEDataMaps.ETHANOL, CEDataMaps.KEROSENE, CEDataMaps.METHANOL, CEDataMaps.NAPHTHA, CEDataMaps.PLANT_OIL)) {
            if (holder.is(tag)) {
                return "#" + tag.location();
            }
        }
        return "(none)";
    }

    // ------------------------------------------------------------ /ce parts

    /**
     * What the data packs did to the engine: the effect of every precision part set against its
     * built-in default, the files read at the last reload, the cam profiles, the blocks that name a
     * part effect of their own, and the whole-cylinder part stats.
     */
    public static List<String> parts() {
        List<String> out = new ArrayList<>();
        out.add("Part effects (data/create_engines/part_effects, one file per precision part):");
        for (PartEffects.Part part : PartEffects.Part.values()) {
            PartEffects.Effect now = PartEffects.of(part);
            // This compares values, not files. A pack that writes exactly the built-in values is
            // reported as built-in.
            boolean builtIn = now.equals(PartEffects.BUILT_IN.get(part));
            out.add("  " + part.fileName() + ": " + (builtIn ? "built-in values" : "CHANGED by a pack")
                    + "   " + scales(effectScales(now)));
        }
        // What the last data reload actually read, and the problem with anything that was refused.
        List<String> loaded = PartEffectLoader.lastReport();
        // An empty report means no part_effects file has been read since start, and no heading is
        // printed for the list of files.
        out.add(loaded.isEmpty()
                ? "  no part_effects files were read since the server started"
                : "Files read at the last data reload:");
        for (String line : loaded) {
            out.add("  " + line);
        }
        out.add("Cam profiles (data/create_engines/cam_profiles, when each valve opens and shuts, in cycle degrees):");
        for (CamProfiles.Kind kind : CamProfiles.Kind.values()) {
            CamProfile now = CamProfiles.of(kind);
            out.add("  " + kind.fileName() + ": "
                    + (now.equals(kind.builtIn()) ? "built-in angles" : "CHANGED by a pack")
                    + "   intake " + now.intakeOpen() + " to " + now.intakeClose()
                    + ", exhaust " + now.exhaustOpen() + " to " + now.exhaustClose());
        }
        for (String line : CamProfileLoader.lastReport()) {
            out.add("  " + line);
        }
        out.addAll(ownParts());
        out.add("Part stats (data_maps/block/part_stats.json, scales over a whole kind of cylinder):");
        // false selects the plain cylinder and true the precision cylinder.
        out.add("  create_engines:cylinder: " + stats(CEDataMaps.partStats(false)));
        out.add("  create_engines:precision_cylinder: " + stats(CEDataMaps.partStats(true)));
        out.add("  create_engines:rotor_housing: " + stats(CEDataMaps.rotaryStats()));
        return out;
    }

    /**
     * Every block whose {@code data_maps/block/part_effect.json} entry names a part_effects file,
     * with the scales that file resolves to. An entry that resolves to no effect at all is flagged,
     * since a name that matches no file does not fail, it just scales nothing.
     */
    static List<String> ownParts() {
        List<String> out = new ArrayList<>();
        out.add("Parts of a pack's or an addon's own (data_maps/block/part_effect.json, "
                + "a block that names a part_effects file):");
        List<String> lines = new ArrayList<>();
        // Blocks are sorted by id for a stable listing. Blocks with no part_effect entry are
        // skipped.
        BuiltInRegistries.BLOCK.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().location().toString()))
                .forEach(entry -> {
                    String effect = CEDataMaps.partEffect(entry.getValue());
                    if (effect == null) {
                        return;
                    }
                    PartEffects.Effect now = PartEffects.ofCustom(effect);
                    lines.add("  " + entry.getKey().location() + " -> " + effect
                            + "   " + scales(effectScales(now)));
                    // An id that matches no file and a file whose scales are all 1 both land on
                    // Effect.NONE, so the warning covers both cases.
                    if (now.equals(PartEffects.Effect.NONE)) {
                        lines.add("    ! no part_effects file by that id was read, or every scale in it is 1, "
                                + "so this block adds nothing");
                    }
                });
        // The "none" line appears only when no block at all names a part effect.
        if (lines.isEmpty()) {
            out.add("  none: no block names a part effect");
        }
        out.addAll(lines);
        return out;
    }

    // --------------------------------------------------------------- dump

    /**
     * The mod list, then the API, config, fuel and part reports, for a bug report that does not have
     * to be gathered command by command.
     */
    public static List<String> dump() {
        List<String> out = new ArrayList<>();
        out.add("Create: Engine Engineer dump");
        out.add("");
        out.add("Mods loaded:");
        // Mods are sorted by id, so two dumps can be compared line by line.
        ModList.get().getMods().stream()
                .sorted(Comparator.comparing(mod -> mod.getModId()))
                .forEach(mod -> out.add("  " + mod.getModId() + " " + mod.getVersion()));
        // Each section follows a blank line, in this order, after the mod list.
        for (List<String> section : List.of(api(), config(), fuels(), parts())) {
            out.add("");
            out.addAll(section);
        }
        return out;
    }

    // ---------------------------------------------------------------- utils

    /** The scales a part effect carries, named the way a part_effects file names them. */
    private static Map<String, Double> effectScales(PartEffects.Effect effect) {
        // Insertion order is kept, so the scales always print in this order, the same order as the
        // keys of a part_effects file.
        Map<String, Double> map = new LinkedHashMap<>();
        map.put("compression_ratio", effect.compression());
        map.put("breathing", effect.breathing());
        map.put("ignition_delay", effect.ignitionDelay());
        map.put("burn_duration", effect.burn());
        map.put("friction_static", effect.frictionStatic());
        map.put("friction_viscous", effect.frictionViscous());
        map.put("inertia", effect.inertia());
        map.put("injector_flow", effect.injectorFlow());
        return map;
    }

    private static String stats(PartStats stats) {
        // A kind of cylinder with no part_stats entry prints "no entry" instead of a list of
        // scales.
        if (stats.isNone()) {
            return "no entry";
        }
        Map<String, Double> map = new LinkedHashMap<>();
        map.put("compression_ratio", stats.compressionRatio());
        map.put("intake_flow", stats.intakeFlow());
        map.put("exhaust_flow", stats.exhaustFlow());
        map.put("max_fuel_per_shot", stats.maxFuelPerShot());
        map.put("ignition_delay", stats.ignitionDelay());
        map.put("burn_duration", stats.burnDuration());
        map.put("friction_static", stats.frictionStatic());
        map.put("friction_viscous", stats.frictionViscous());
        map.put("inertia", stats.inertia());
        map.put("displacement", stats.displacement());
        map.put("injector_flow", stats.injectorFlow());
        return "scaled by a pack: " + scales(map);
    }

    private static String scales(Map<String, Double> map) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Double> entry : map.entrySet()) {
            // The test against 1.0 is exact, but the printing is rounded. A scale of 1.00001 is
            // still listed, and it shows as "x1".
            if (entry.getValue() != 1.0) {
                parts.add(entry.getKey() + " x" + n(entry.getValue()));
            }
        }
        // An effect whose scales are all 1 prints "no scale".
        return parts.isEmpty() ? "no scale" : String.join(", ", parts);
    }

    /** The API version and the engine source providers registered by addons. */
    public static List<String> api() {
        List<String> out = new ArrayList<>();
        out.add("Create: Engine Engineer API " + ApiVersion.VERSION);
        List<String> providers = com.ixtano.engine.EngineProviders.registered();
        out.add(providers.isEmpty()
                ? "No engine source providers are registered."
                : providers.size() + " engine source provider(s) registered:");
        for (String provider : providers) {
            out.add("  " + provider);
        }
        return out;
    }

    /** A number the way a pack maker writes it: {@code 2630000} for 2630000.0, {@code 0.6} for 0.6. */
    private static String n(double value) {
        // Whole numbers below 1e9 print without ".0", so 2630000.0 prints as "2630000". Anything
        // else is rounded to four decimals: 0.123456 prints as "0.1235", and 2e9 prints as
        // "2.0E9".
        return value == Math.rint(value) && Math.abs(value) < 1e9
                ? String.valueOf((long) value)
                : String.valueOf(Math.round(value * 10000.0) / 10000.0);
    }
}
