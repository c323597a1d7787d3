/*
 * Provides the mod's text builders and queues every English translation for data generation. The
 * three builder helpers each start a LangBuilder in the create_engines namespace, the same prefix
 * raw() puts on most keys below, so text built from a key meets the entry written for it.
 * register() first hooks the Ponder scene text onto the lang provider. It then queues each key and
 * value, going through raw() for keys under the mod's prefix and through addRawLang for keys of
 * other shapes. Last, it hands on to three further lang classes. Values use %1$s-style positional
 * placeholders and %% for a literal percent sign.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.ponder.CEPonderPlugin;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateLangProvider;

import net.createmod.catnip.lang.LangBuilder;
import net.createmod.ponder.foundation.PonderIndex;

/**
 * Fluent text-component builders and the mod's English lang entries.
 */
public final class CELang {

    /**
     * Every member is static, so no instance is ever needed; the private constructor keeps one
     * from being made outside this class.
     */
    private CELang() {
    }

    /**
     * Returns a new builder on each call, so text chained by one caller never carries into
     * another. Its create_engines namespace is the same prefix raw() puts in front of keys, which
     * is how a key passed to translate, such as goggles.rpm, meets the entry stored as
     * create_engines.goggles.rpm.
     */
    public static LangBuilder builder() {
        return new LangBuilder("create_engines");
    }

    /**
     * Starts a fresh builder and appends the translated component for the key. The args fill the
     * placeholders by position, so translate("goggles.rpm", 1800) reads 1800 RPM and
     * translate("goggles.hp", 45, 60) reads 45 hp of 60 hp.
     */
    public static LangBuilder translate(String key, Object... args) {
        return builder().translate(key, args);
    }

    /**
     * Appends the string as literal text rather than a lang key, so it is shown as given,
     * untranslated whatever the player's language, and never looked up among the entries below.
     */
    public static LangBuilder text(String text) {
        return builder().text(text);
    }

    /**
     * Registers the mod's English lang entries, including the Ponder scene
     * text exported during data generation.
     */
    public static void register() {
        // The callback is queued on the lang provider and runs when that provider generates the
        // lang file, not when register() is called. The Ponder plugin below is therefore added to
        // PonderIndex only inside that run.
        IxtaNo.REGISTRATE.addDataGenerator(
                ProviderType.LANG,
                (RegistrateLangProvider prov) -> {
                    // Has to come before the provideLang call that follows. The export is taken
                    // from what PonderIndex holds at that moment, so without this plugin its scene
                    // text would not reach the generated file.
                    PonderIndex.addPlugin(new CEPonderPlugin());
                    // Exports the Ponder scene text into the lang file under our namespace.
                    PonderIndex.getLangAccess().provideLang("create_engines", prov::add);
                });
        // Goes straight to addRawLang because the key starts with itemGroup. rather than the mod's
        // prefix; raw() would store it as create_engines.itemGroup.create_engines.main.
        IxtaNo.REGISTRATE.addRawLang(
                "itemGroup.create_engines.main",
                "Create: Engine Engineer");

        // Our own keys for the value slots.
        raw("value.throw_angle", "Throw Angle");
        raw("value.lobe_angle", "Lobe Angle");
        raw("value.fuel_metering", "Fuel Metering");
        raw("value.throttle_idle", "Idle Stop");
        raw("value.throttle_wide", "Wide-Open Bore");
        raw("goggles.throttle", "Throttle Body");
        // With 85 as the argument this reads Open: 85%. The doubled %% is the escape for one
        // literal percent sign, since a single % starts a placeholder in these values.
        raw("goggles.throttle.open", "Open: %1$s%%");
        // Takes no argument, yet 100%% is still doubled. The percent escape applies to every
        // formatted value, so it shows as 100%, and a lone % here could be read as the start of a
        // placeholder.
        raw("goggles.throttle.hint",
                "Redstone opens it from its idle stop to wide open. Less air means less"
                        + " power, and its linkage trims the injectors' fuel to match."
                        + " Set the wide-open bore above 100%% and a full signal opens it past"
                        + " the plain intake: a fast engine that cannot fill gets more air,"
                        + " which is how it turns faster");
        raw("value.maf_target", "Mixture Target");
        raw("value.boost_limit", "Boost Limit");
        raw("value.anti_lag", "Anti-Lag");
        raw("value.governed_speed", "Governed Speed");
        raw("value.governed_speed.exact", "Exact RPM");
        raw("value.governed_speed.coarse", "RPM in fives");
        // Uses an unnumbered %s instead of %1$s. With a single argument both take the first, so a
        // step of 10 reads RPM in steps of 10.
        raw("value.governed_speed.steps", "RPM in steps of %s");

        raw("goggles.governor", "Governor");
        raw("goggles.governor.no_engine",
                "Not touching a crankshaft block or a cylinder head");
        // The argument is shown through %s in its plain string form, so any rounding has to happen
        // before it is passed; 1200 reads Crank speed: 1200 RPM.
        raw("goggles.governor.speed", "Crank speed: %1$s RPM");
        // With 40 this reads Fuel rack held at: 40%. The %% after the placeholder supplies the
        // sign, so the argument is a bare number, not one already ending in %.
        raw("goggles.governor.rack", "Fuel rack held at: %1$s%%");
        raw("goggles.governor.open",
                "Rack wide open: the load is more than the engine can hold at this speed");
        raw("goggles.governor.target", "Set to: %1$s RPM");
        // With 64 this reads Redstone has turned it down: holding 64 RPM. By the rule the hint
        // below states, a setting of 120 RPM under a signal of 8 gives 120 × 8 / 15 = 64.
        raw("goggles.governor.commanded",
                "Redstone has turned it down: holding %1$s RPM");
        // %1$s is the width of the band over which fuel is cut and restored, as a percent of the
        // speed; 5 reads about 5% of the speed. The 20 RPM floor and the rule that 15 is the whole
        // setting are fixed prose, so this text will not follow a change to either on its own.
        raw("goggles.governor.hint",
                "Fuel (or throttle, in a spark engine) is cut as the engine passes the setting"
                        + " and opened as it falls, over about %1$s%% of the speed. The lowest"
                        + " setting on an engine governs. A redstone signal on the block holds"
                        + " the engine at that share of the setting, 15 being all of it, never"
                        + " below 20 RPM. The redstone output is the rack position, 15 wide open,"
                        + " and reaches comparators only");

        // With the text of the smooth style entry below as the argument this reads Timing Tool:
        // Smooth (any throw angle).
        raw("tool.timing_tool.style", "Timing Tool: %1$s");
        raw("tool.timing_tool.style.smooth", "Smooth (any throw angle)");
        raw("tool.timing_tool.style.cross_plane", "Cross-plane (quarter turns)");
        raw("tool.timing_tool.style.flat_plane", "Flat-plane (half turns)");
        raw("tool.timing_tool.style.cams_only", "Cams only (leave the crank)");

        // Takes two arguments in order, layout then grade. With the vee and precision entries
        // below it reads Bank Builder: Vee (two banks, diagonal either side of that face),
        // precision parts.
        raw("tool.bank_builder.layout", "Bank Builder: %1$s, %2$s");
        raw("tool.bank_builder.grade.standard", "standard parts");
        raw("tool.bank_builder.grade.precision", "precision parts");
        // The part(s) form serves any count with one key, so both 1 and 6 fit: Swapped 6 standard
        // part(s) for precision ones.
        raw("tool.bank_builder.upgraded",
                "Swapped %1$s standard part(s) for precision ones; the old parts are back in your inventory");
        raw("tool.bank_builder.layout.inline", "Inline (the face you click)");
        raw("tool.bank_builder.layout.vee",
                "Vee (two banks, diagonal either side of that face)");
        raw("tool.bank_builder.layout.flat",
                "Flat (that face and the one opposite)");
        raw("tool.bank_builder.layout.w",
                "W (that face and the two either side)");
        // The layouts grow by faces: inline builds on one face, vee and flat on two, W on three
        // and X on all four.
        raw("tool.bank_builder.layout.x", "X (all four faces)");
        raw("tool.bank_builder.hint",
                "Use on a crank throw to set a cylinder and head on that face of every throw"
                        + " of the crankshaft, with the pistons, rods, injectors and spark plugs"
                        + " you carry, and a cam line beside the bank if you carry Camshafts and Cam Lobes."
                        + " Sneak-use to change layout, and then between standard and precision parts:"
                        + " a precision build swaps precision parts in for standard ones too");
        // With 6 this reads Laid 6 cam block(s) beside the bank, followed by the gearing advice.
        // Half the crank's speed is the same 1:2 ratio that goggles.cam_ratio.correct calls right
        // for four-stroke.
        raw("tool.bank_builder.cams",
                "Laid %1$s cam block(s) beside the bank. Gear the line to half the crank's speed,"
                        + " then time the lobes with a Timing Tool");
        raw("tool.bank_builder.no_crank", "Use it on a crankshaft throw");
        // The headphone tooltips sit among the bank builder lines. Their place in this method has
        // no effect, since each entry is found by its own key.
        raw("tooltip.headphones.muffles",
                "Muffles every sound from the world, quieter and duller but never silent");
        raw("tooltip.headphones.exempt",
                "Music, menu sounds and voice chat are not muffled");
        raw("tooltip.headphones.worn",
                "Worn on the head, or in a Curios head slot");
        raw("tooltip.headphones.no_filter",
                "This sound device cannot filter sound, so world sounds are only capped in loudness");
        raw("tool.bank_builder.no_throws",
                "That crankshaft has no throw to build on");
        // Takes three counts in order: cylinders, heads, throws. With 8, 8 and 4 it reads Placed 8
        // cylinder(s) and 8 head(s) on 4 throw(s), as when a vee puts two cylinders on each throw.
        raw("tool.bank_builder.built",
                "Placed %1$s cylinder(s) and %2$s head(s) on %3$s throw(s)");
        // With 2 this reads 2 place(s) were blocked by something else.
        raw("tool.bank_builder.blocked", "%1$s place(s) were blocked by something else");
        raw("tool.bank_builder.missing",
                "%1$s cylinder or head block(s) were missing from your inventory");
        raw("tool.timing_tool.style.tune",
                "Tune fuel (use on a running engine)");
        raw("tool.timing_tool.hint",
                "Use on an engine to set its throws and cam lobes, or to tune its fuel"
                        + " in tune mode. Sneak-use to change mode");
        raw("tool.timing_tool.tune.stopped",
                "Start the engine first: it tunes the fuel to the speed it is turning");
        raw("tool.timing_tool.tune.nothing",
                "No injector to tune: none has fuel in it, or each is held"
                        + " by a MAF sensor or a closed rack");
        // Takes two arguments, the injector count and then the speed it was tuned at; 4 and 1800
        // read Tuned 4 injector(s) for a balanced mixture at 1800 RPM.
        raw("tool.timing_tool.tune.done",
                "Tuned %1$s injector(s) for a balanced mixture at %2$s RPM");
        raw("tool.timing_tool.tune.skipped",
                "%1$s cylinder(s) were left alone: no shot to read, a MAF sensor or a closed rack");
        raw("tool.timing_tool.no_engine", "Not part of an engine");
        raw("tool.timing_tool.no_cylinders", "No working cylinder with a cam lobe to time");
        raw("tool.timing_tool.single", "Timed one cylinder");
        raw("tool.timing_tool.even", "Timed %1$s cylinders, one firing every %2$s\u00b0: %3$s");
        // %2$s carries all the gaps as one text and %3$s the firing order, each placed as given
        // after the count in %1$s.
        raw("tool.timing_tool.uneven",
                "Timed %1$s cylinders. This layout can't fire evenly; gaps of %2$s: %3$s");
        raw("tool.timing_tool.coupled", "Timed across %1$s coupled crankshafts");
        raw("tool.timing_tool.rotor", "Timed one rotor");
        raw("tool.timing_tool.rotors.even",
                "Timed %1$s rotors: every firing in the engine is evenly spaced");
        // %2$s is followed by a degree sign in the text, so it takes a bare number: 3 and 20 read
        // Timed 3 rotors. The firings can't all be evenly spaced; up to 20° off.
        raw("tool.timing_tool.rotors.uneven",
                "Timed %1$s rotors. The firings can't all be evenly spaced; up to %2$s\u00b0 off");
        raw("tool.timing_tool.skipped",
                "%1$s cylinder(s) were left alone: broken, or with no cam lobe");

        raw("goggles.sensor.no_engine", "Not in the intake or exhaust of a running engine's cylinders");
        raw("goggles.sensor.signal", "Redstone output: %1$s");

        raw("goggles.maf", "MAF Sensor");
        // With 92 this reads Air charge: 92% of a full breath, a full breath being 100.
        raw("goggles.maf.charge", "Air charge: %1$s%% of a full breath");
        // The direction comes from which of the two keys is used, not from a sign, so both take a
        // plain amount: 8 reads Cutting each shot by 8% to match the air.
        raw("goggles.maf.cutting", "Cutting each shot by %1$s%% to match the air");
        raw("goggles.maf.adding", "Adding %1$s%% to each shot to match the air");
        raw("goggles.maf.within", "Every shot already matches the air");
        // With 100 this reads Holding the mixture to: 100% of balanced.
        raw("goggles.maf.target", "Holding the mixture to: %1$s%% of balanced");
        // Names the Fuel Metering slot in the same words as the value.fuel_metering label near the
        // top, so renaming that label leaves this sentence out of step.
        raw("goggles.maf.hint",
                "Sets each injector's shot from the air its cylinder drew in, trimming"
                        + " a shot that is too big and topping up one that is too small, up"
                        + " to the most the injector can give. Fuel Metering no longer"
                        + " applies");

        raw("goggles.heat_exchanger", "Exhaust Heat Exchanger");
        // Uses the same HU/s unit as the radiator's shedding line, so the two figures compare
        // directly; 240 reads Exhaust heat: 240 HU/s.
        raw("goggles.heat_exchanger.heat", "Exhaust heat: %1$s HU/s");
        // The four heat states run from coldest to hottest: cold, warm, heated, superheated. The
        // last two match the heated and superheated column bases further down.
        raw("goggles.heat_exchanger.cold", "Cold: not enough heat to warm a basin");
        raw("goggles.heat_exchanger.warm", "Warm: too little heat to cook anything yet");
        raw("goggles.heat_exchanger.heated", "Heating a basin on top of it");
        raw("goggles.heat_exchanger.superheated", "Superheating a basin on top of it");
        raw("goggles.heat_exchanger.disabled",
                "Heat recovery is switched off in this server's config");
        // The two and seven cylinders, the doubled Ethanol and the 15 at twice the superheat heat
        // are fixed prose. Nothing here reads them from a setting, so the text has to be changed
        // by hand if those figures change.
        raw("goggles.heat_exchanger.hint",
                "Set a basin on top of it. About two cylinders at speed heat the basin for"
                        + " heated recipes, about seven superheat it, which doubles the Ethanol"
                        + " a batch of Sugar Mash distils and makes recycled Engine Oil go"
                        + " further. Exchangers on the same exhaust share its heat. The redstone"
                        + " output is how hot it runs, 15 at twice the heat superheating takes");

        raw("goggles.dyno", "Dynamometer");
        raw("goggles.dyno.no_engine",
                "Not against an engine: set it against a crankshaft, a cylinder or a head");
        raw("goggles.dyno.measuring", "Still measuring the engine's curve");
        // Padded so that Torque and its two spaces fill eight characters, as Power and its three
        // spaces do on the next line. Keeping that width keeps the two rows' values starting
        // together.
        raw("goggles.dyno.torque", "Torque  %1$s");
        raw("goggles.dyno.power", "Power   %1$s");
        // Takes two speeds, low then high: 600 and 3000 read 600 RPM across to 3000 RPM.
        raw("goggles.dyno.range", "%1$s RPM across to %2$s RPM");
        // Takes torque first, then the speed it peaks at; 0.52 and 1400 read Peak torque: 0.52 SU
        // per RPM at 1400 RPM.
        raw("goggles.dyno.peak_torque", "Peak torque: %1$s SU per RPM at %2$s RPM");
        // The arguments come as power, speed, horsepower, but the text shows the third before the
        // second. So 120, 2400 and 160 read Peak power: 120 SU (160 hp) at 2400 RPM; the argument
        // order stays the same whatever order the text shows.
        raw("goggles.dyno.peak_power", "Peak power: %1$s SU (%3$s hp) at %2$s RPM");
        raw("goggles.dyno.powerband",
                "Powerband: %1$s to %2$s RPM, within a tenth of peak power");
        raw("goggles.dyno.now", "Engine now: %1$s RPM");
        // Takes three arguments in their own order: torque, power, horsepower. So 0.5, 100 and 130
        // read Rated now: 0.5 SU per RPM, 100 SU (130 hp) at this speed.
        raw("goggles.dyno.rated", "Rated now: %1$s SU per RPM, %2$s SU (%3$s hp) at this speed");
        raw("goggles.plate", "Maker's Plate");
        // Holds nothing but the argument, so the stamped name shows as given. A % inside the name
        // arrives as an argument and is not read as a placeholder.
        raw("goggles.plate.name", "%1$s");
        raw("goggles.plate.unnamed", "Unnamed engine");
        raw("goggles.plate.builder", "Built by %1$s");
        raw("goggles.plate.blank",
                "Not stamped yet: use it with an empty hand against a measured engine");
        raw("goggles.plate.torque", "Peak torque: %1$s SU per RPM at %2$s RPM");
        // Same wording and argument order as the dyno's peak power line, with horsepower still
        // shown before the speed.
        raw("goggles.plate.power", "Peak power: %1$s SU (%3$s hp) at %2$s RPM");
        raw("goggles.plate.class", "Class %1$s, rated %2$s");
        raw("goggles.plate.stale",
                "Stamp out of date: the engine has changed. Stamp it again with an empty hand");
        raw("plate.no_engine", "The plate is not fixed to an engine");
        raw("plate.measuring", "The engine's curve is still being measured");
        raw("plate.no_power", "The engine has no power to stamp");
        // Takes two arguments, power then speed: 120 and 2400 read Stamped: 120 SU at 2400 RPM.
        raw("plate.stamped", "Stamped: %1$s SU at %2$s RPM");

        raw("goggles.recorder", "Flight Recorder");
        raw("goggles.recorder.no_engine",
                "Not against an engine: set it against a crankshaft, a cylinder or a head");
        raw("goggles.recorder.empty", "Nothing on the tape yet");
        raw("goggles.recorder.paused",
                "Not against an engine now: the tape is paused");
        // %1$s is a span of time given as text, so 10 minutes reads The last 10 minutes, oldest
        // first.
        raw("goggles.recorder.span", "The last %1$s, oldest first");
        // Speed, Load and State are padded to eight characters like the dyno rows. %1$s is the
        // trace itself and %2$s its top value, so 3200 ends the row with up to 3200 RPM.
        raw("goggles.recorder.speed", "Speed   %1$s  up to %2$s RPM");
        // %2$s%% makes the peak a percent: 87 reads up to 87% of what it could give.
        raw("goggles.recorder.load", "Load    %1$s  up to %2$s%% of what it could give");
        // Temperature runs past the eight-character width of the other rows. %2$s is followed by
        // °C, so 88 reads now 88°C.
        raw("goggles.recorder.warmth", "Temperature  %1$s  now %2$s\u00b0C");
        raw("goggles.recorder.states", "State   %1$s");
        // The lower-case recorder state names fill %2$s and %3$s, so 5s, running and stalled read
        // 5s ago: running to stalled.
        raw("goggles.recorder.event", "%1$s ago: %2$s to %3$s");
        // Adds a fourth argument after a comma; with the no_fuel cause it reads 5s ago: running to
        // stalled, no fuel was reaching it.
        raw("goggles.recorder.event_cause", "%1$s ago: %2$s to %3$s, %4$s");
        // The 90°C settling point exists only as prose here; the goggles.temperature entries
        // further down name their bands by word, not by degree.
        raw("goggles.recorder.hint",
                "Dots are stalled, light shading cranking, medium coasting, solid running"
                        + " and dark overloaded. A warm engine settles near 90\u00b0C, so far"
                        + " below that is a cold engine");
        raw("value.replay", "Replay");
        raw("value.replay.live", "Live");
        // Takes a span of time as text, so 2 minutes reads 2 minutes back; Live stands for the
        // latest moment.
        raw("value.replay.back", "%1$s back");
        raw("goggles.recorder.replay", "Replaying %1$s ago");
        // Takes four arguments: state, speed, load percent, temperature. So running, 1800, 64 and
        // 90 read Then: running, 1800 RPM, load 64%, 90°C.
        raw("goggles.recorder.replay.figures",
                "Then: %1$s, %2$s RPM, load %3$s%%, %4$s\u00b0C");
        raw("goggles.recorder.replay.fault", "The engine's fault then: %1$s");
        raw("goggles.recorder.replay.hint",
                "Turn the dial on the box to replay an earlier moment: what the engine was"
                        + " doing then, and what was wrong with it. Live shows the latest");
        // Engine state names as the recorder writes them.
        raw("goggles.recorder.state.stalled", "stalled");
        // These stay lower case, unlike the goggles.state entries, because they sit mid-sentence
        // in the event lines above.
        raw("goggles.recorder.state.cranking", "cranking");
        raw("goggles.recorder.state.coasting", "coasting");
        raw("goggles.recorder.state.running", "running");
        raw("goggles.recorder.state.overloaded", "overloaded");
        raw("goggles.recorder.state.incomplete", "not fully built");
        raw("goggles.recorder.state.broken", "broken up");
        // Why a stoppage happened.
        raw("goggles.recorder.cause.unknown", "and the figures do not say why");
        // Each cause follows the comma in event_cause, so it begins lower case. The unknown cause
        // starts with and so that it still reads as a clause: running to stalled, and the figures
        // do not say why.
        raw("goggles.recorder.cause.none", "with nothing wrong");
        raw("goggles.recorder.cause.no_fuel", "no fuel was reaching it");
        raw("goggles.recorder.cause.overload", "the load was more than it could pull");
        raw("goggles.recorder.cause.dry", "it had no oil");
        // Part failures.
        raw("goggles.recorder.cause.rod_thrown", "a connecting rod was thrown");
        // The failures are whole clauses that stand alone after the colon of event_failure below,
        // not after a comma like the causes.
        raw("goggles.recorder.cause.gasket_blown", "a head gasket blew");
        raw("goggles.recorder.cause.piston_seized", "a piston seized");
        raw("goggles.recorder.cause.apex_failed", "a rotor's apex seals failed");
        raw("goggles.recorder.cause.head_warped", "a cylinder head warped from the heat");
        raw("goggles.recorder.cause.turbo_failed", "a turbocharger failed");
        // Takes two arguments, time then failure: 12 minutes with the gasket entry reads 12
        // minutes ago: a head gasket blew.
        raw("goggles.recorder.event_failure", "%1$s ago: %2$s");
        // Sits after the recorder entries but belongs with the other goggles.dyno keys; its place
        // here changes nothing, since lookup is by key.
        raw("goggles.dyno.hint",
                "This is what the engine can be rated for at each speed: after its fuel,"
                        + " mixture, boost and how roughly it runs. Redstone rises as its speed"
                        + " climbs to the speed of its peak power");

        raw("goggles.turbo", "Turbocharger");
        raw("goggles.turbo.no_engine", "Not on an engine's intake or exhaust");
        // The + is in the text, so the boost is passed without a sign: 0.8 reads Boost: +0.8 bar,
        // and a negative value would show as +-0.8.
        raw("goggles.turbo.boost", "Boost: +%1$s bar");
        // Covers all stages on one intake, which the hint below says multiply when in series; the
        // same + rule applies.
        raw("goggles.turbo.charge", "Intake boost, all stages: +%1$s bar");
        raw("goggles.turbo.spool", "Wheel speed: %1$s%%");
        // With 30 this reads Wastegate venting 30% of the exhaust.
        raw("goggles.turbo.wastegate", "Wastegate venting %1$s%% of the exhaust");
        // Shows the same wastegate percent in brackets, so 100 reads Redstone is dumping the boost
        // (wastegate 100%).
        raw("goggles.turbo.dumping",
                "Redstone is dumping the boost (wastegate %1$s%%)");
        raw("goggles.turbo.no_compressor",
                "Compressor is not on an engine's intake: nothing is boosted");
        raw("goggles.turbo.no_turbine",
                "Turbine is not on an engine's exhaust: nothing drives it");
        raw("goggles.turbo.back_pressure", "Exhaust back-pressure: +%1$s bar");
        // Has no + because the limit is a level rather than a gain, so 1.5 reads Boost limit: 1.5
        // bar.
        raw("goggles.turbo.limit", "Boost limit: %1$s bar");
        raw("goggles.turbo.vanes", "Variable vanes: %1$s%% closed");
        raw("goggles.turbo.anti_lag", "Anti-lag: burning fuel in the exhaust to hold the boost");
        // Takes the anti-lag level as a bare number, so 2 reads Anti-lag level 2 followed by the
        // rest of the sentence.
        raw("goggles.turbo.anti_lag.armed",
                "Anti-lag level %1$s: burns fuel in the exhaust when the engine is off the throttle");
        // The compound and shared rules are stated only here. Taken at its word, two stages of 1.5
        // each in series give 1.5 × 1.5 = 2.25, while the same two side by side average to 1.5.
        raw("goggles.turbo.hint",
                "Driven by the heat of the exhaust, so it lags and fades with the fuel."
                        + " Boost packs in more air, which needs more fuel metering to"
                        + " use, and heats the charge. Redstone opens the wastegate"
                        + " fully. A variable-geometry turbo closes its vanes when the"
                        + " exhaust is thin, so it spools sooner and chokes the exhaust"
                        + " less at full flow. Anti-lag burns fuel ahead of the turbine"
                        + " when the engine is off the throttle, so the boost is waiting"
                        + " when it opens again. Turbos in series on one intake run"
                        + " compound, their pressures multiplying, while turbos side by"
                        + " side (the air can go round either) share the flow and"
                        + " average their pressures, with smaller wheels that spool sooner");

        raw("goggles.supercharger", "Supercharger");
        raw("goggles.supercharger.no_engine",
                "Not on an engine's intake: nothing is boosted");
        // The same + rule as the turbo boost line: 0.6 reads Boost: +0.6 bar.
        raw("goggles.supercharger.boost", "Boost: +%1$s bar");
        raw("goggles.supercharger.speed", "Shaft speed: %1$s RPM");
        // With 25 this reads Bypass valve bleeding 25% of the boost; the dumping line below shows
        // the same percent in brackets.
        raw("goggles.supercharger.bypass", "Bypass valve bleeding %1$s%% of the boost");
        raw("goggles.supercharger.dumping",
                "Redstone is dumping the boost (bypass %1$s%%)");
        // With 6 this reads Feeding 6 cylinders.
        raw("goggles.supercharger.fed", "Feeding %1$s cylinders");
        // With 30 this reads Variable drive overspeeding the rotors by 30%.
        raw("goggles.supercharger.overdrive",
                "Variable drive overspeeding the rotors by %1$s%%");
        raw("goggles.supercharger.limit", "Boost limit: %1$s bar");
        // The curve is written into the prose: boost goes as shaft speed to the power 1.25, with
        // 0.9 bar at 128 RPM. The 40 percent follows from it, since half speed gives 0.5^1.25 ≈
        // 0.42 of the boost, about 0.38 bar at 64 RPM. A change to the curve leaves this text
        // stale.
        raw("goggles.supercharger.hint",
                "Boost goes with the shaft speed to the power of one and a quarter, at"
                        + " once and with no need for exhaust: 0.9 bar at 128 RPM, and"
                        + " already 40 percent of that at half the speed. The work of"
                        + " turning it is stress on the shaft, so gear it for the"
                        + " boost you want. Redstone opens the bypass fully. A"
                        + " Variable-Drive Supercharger overspeeds its rotors while the"
                        + " shaft is slow, so it boosts sooner, takes less power to turn"
                        + " and runs cooler");

        raw("goggles.transmission", "Transmission");
        raw("goggles.transmission.neutral", "Neutral: no drive reaches the output");
        // Takes two arguments, gear then ratio, the ratio being input turns per output turn: 2 and
        // 3.5 read Gear 2: 3.5 turns of the input to one of the output.
        raw("goggles.transmission.gear", "Gear %1$s: %2$s turns of the input to one of the output");
        // Takes the same pair as the manual gear line, with Auto in front.
        raw("goggles.transmission.auto", "Auto, in gear %1$s: %2$s turns of the input to one of the output");
        // %1$s takes one of the profile names below, so the Sport entry reads Shift profile:
        // Sport.
        raw("goggles.transmission.profile", "Shift profile: %1$s");
        raw("value.shift_profile", "Auto Shift Profile");
        raw("value.gear", "Gear");
        // The profiles are keyed by number from 0, in the order Economy, Normal, Sport. A caller
        // that builds the key from a profile index needs one entry for each index.
        raw("value.shift_profile.0", "Economy");
        raw("value.shift_profile.1", "Normal");
        raw("value.shift_profile.2", "Sport");
        // Shows the ratio with no gear number, so 4 reads Reverse: 4 turns of the input to one of
        // the output, backwards.
        raw("goggles.transmission.reverse", "Reverse: %1$s turns of the input to one of the output, backwards");
        // The signal map uses each level from 1 to 15 once: 13 forward gears, then 14 for reverse
        // and 15 for Auto. The gear count and these numbers are prose, not read from any setting.
        raw("goggles.transmission.hint",
                "The panel sets the gear: neutral, thirteen forward gears, reverse, or"
                        + " Auto. Auto takes the tallest gear the engine can pull without"
                        + " overloading, down to a lower one when the load is too heavy and"
                        + " up again when there is room. A redstone signal picks a setting"
                        + " instead: 1 to 13 that gear, 14 reverse, 15 Auto. A low gear"
                        + " lets the engine carry a heavier load at a slower output");

        raw("goggles.engine", "Engine");
        // These are title-case state names for the engine goggles. The recorder has its own
        // lower-case set above and displays a third set below, so renaming a state means changing
        // each set.
        raw("goggles.state.stalled", "Stalled");
        raw("goggles.state.cranking", "Cranking");
        raw("goggles.state.coasting", "Coasting: nothing is firing");
        raw("goggles.state.running", "Running");
        raw("goggles.state.overloaded", "Overloaded");
        raw("goggles.state.incomplete", "Not fully loaded");
        raw("goggles.state.broken", "Broken: a plain Shaft splits the crankshaft");
        raw("goggles.broken.hint",
                "A crankshaft has to be one unbroken line of Crankshaft"
                        + " and Crank Throw blocks. Replace the Shaft between them"
                        + " with Crankshaft blocks");
        raw("goggles.speed", "Speed:");
        raw("goggles.rpm", "%1$s RPM");
        raw("goggles.available_torque", "Rated torque:");
        raw("goggles.load", "Load:");
        raw("goggles.su_per_rpm", "%1$s SU/RPM");
        raw("goggles.horsepower", "Power:");
        // Takes two horsepower figures, current then rated: 45 and 60 read 45 hp of 60 hp.
        raw("goggles.hp", "%1$s hp of %2$s hp");
        raw("goggles.fuel_use", "Fuel use:");
        // With 12 this reads 12 mB/min. The oil use line further down gives its rate as mB a
        // minute in words.
        raw("goggles.mb_per_minute", "%1$s mB/min");
        // With 4 this reads Speed ripple: 4%.
        raw("goggles.ripple", "Speed ripple: %1$s%%");
        raw("goggles.ripple.rough", "Running rough");
        // With 6 this reads Rough running costs 6% of its rating.
        raw("goggles.roughness", "Rough running costs %1$s%% of its rating");
        raw("goggles.coupled", "%1$s crankshafts geared together");
        // Takes two counts, firing then total: 3 and 4 read Firing cylinders: 3 of 4.
        raw("goggles.firing", "Firing cylinders: %1$s of %2$s");
        raw("goggles.firing_intervals", "Firing intervals: %1$s");
        raw("goggles.inertia", "Rotating inertia: %1$s");
        // Takes two ripple figures, with the flywheel and then without: 3 and 12 read Flywheel:
        // ripple 3% (12% without).
        raw("goggles.flywheel", "Flywheel: ripple %1$s%% (%2$s%% without)");
        // Takes the same two figures plus the share of rating kept in %3$s, so 3, 12 and 97 end
        // with keeps 97% of rating.
        raw("goggles.flywheel.keeps",
                "Flywheel: ripple %1$s%% (%2$s%% without), keeps %3$s%% of rating");
        // Takes the isolation percent first and the ripple second: 70 and 2 read Dual-mass: 70%
        // isolating, ripple 2%.
        raw("goggles.dual_mass", "Dual-mass: %1$s%% isolating, ripple %2$s%%");
        raw("value.spring_pack", "Spring Pack");
        raw("value.spring_pack.standard", "Standard");
        // Soft and stiff take a step as %1$s, so 2 reads Soft 2; Standard needs no argument.
        raw("value.spring_pack.soft", "Soft %1$s");
        raw("value.spring_pack.stiff", "Stiff %1$s");
        raw("goggles.spring_pack", "Spring pack:");
        raw("goggles.spring_pack.setting",
                "Set to %1$s: softer resonates sooner but isolates less, stiffer resonates later and isolates more");
        // Takes the resonance speed and then the secondary mass as given: 900 and 4 read Resonates
        // at 900 RPM, secondary mass 4.
        raw("goggles.spring_pack.figures",
                "Resonates at %1$s RPM, secondary mass %2$s");
        raw("goggles.starter_engaged", "Starter engaged");
        raw("goggles.no_cylinders", "No cylinders attached");
        raw("goggles.part_of_engine", "Part of an engine");
        raw("goggles.cylinder", "Cylinder");
        raw("goggles.cycle.none", "Has not completed a cycle");
        raw("goggles.cycle.fired", "Firing");
        // Why a cycle misfired.
        raw("goggles.cycle.no_fuel", "Misfire: no fuel injected");
        // Each misfire reason begins with Misfire: so that the reasons read alike in the goggles.
        raw("goggles.cycle.no_ignition", "Misfire: fuel did not ignite");
        raw("goggles.cycle.no_air", "Misfire: no fresh air in the cylinder");
        raw("goggles.cycle.no_spark", "Misfire: no spark from the plug");
        raw("goggles.cycle.too_lean", "Misfire: mixture too lean for the spark to light");
        raw("goggles.cycle.too_rich", "Misfire: mixture too rich for the spark to light");
        raw("goggles.cycle.fouled",
                "Misfire: the plug is fouled with soot and can't light a rich mixture");
        // With 30 this reads Spark plug soot: 30%.
        raw("goggles.fouling", "Spark plug soot: %1$s%%");
        // With 12 this reads Charge lights early: 12% of the burn lost.
        raw("goggles.preignition", "Charge lights early: %1$s%% of the burn lost");
        raw("goggles.preignition.hint",
                "Boost has heated the charge past what this fuel stands. Cool it with"
                        + " an Intercooler, ease the boost, or burn Ethanol, which waits"
                        + " for the plug");
        raw("goggles.fouling.hint",
                "Caused by running rich. Lean the injector until the mixture burns"
                        + " clean and the plug cleans itself");
        raw("goggles.cycle.rich", "Running rich: unburned fuel");
        raw("goggles.cycle.lean", "Running lean: air to spare");
        // %1$s takes the mixture as its own text; with the lean entry below filled by 1.4 it reads
        // Air-fuel mixture: 1.4× lean.
        raw("goggles.mixture", "Air-fuel mixture: %1$s");
        raw("goggles.mixture.lean", "%1$s\u00d7 lean");
        raw("goggles.mixture.rich", "%1$s\u00d7 rich");
        raw("goggles.mixture.balanced", "balanced");
        raw("goggles.injector_limit.precision_or_assist",
                "The injector is at its limit: a Precision Injector or an Injector Assist passes more fuel");
        // Half again as much fuel means 1.5 times the plain limit, the same figure the injector
        // assist hint gives.
        raw("goggles.injector_limit.assist",
                "The injector is at its limit: an Injector Assist passes half again as much fuel");
        raw("goggles.injector_limit.precision",
                "The injector is at its limit: a Precision Injector passes more fuel");
        raw("goggles.injector_limit.assist_charge",
                "The injector is at its limit and its assist has no charge: power the assist to pass more fuel");
        raw("goggles.injector_limit.full",
                "The injector is at its limit with every upgrade working: ease the boost");
        raw("goggles.injector_limit.metering_top",
                "Metering is at its top: a MAF Sensor lets a Precision Injector or an Injector Assist pass more fuel");
        raw("goggles.injector_limit.none", "The injector has fuel to spare");
        // With 65 this reads Try about 65% fuel metering at this speed, or tune it with a Timing
        // Tool.
        raw("goggles.mixture.suggest",
                "Try about %1$s%% fuel metering at this speed, or tune it with a Timing Tool");
        raw("goggles.ignition.spark", "Spark ignition");
        // Takes two temperatures, charge then ignition: 540 and 250 read Charge temperature: 540°C
        // (fuel ignites at 250°C).
        raw("goggles.compression", "Charge temperature: %1$s\u00b0C (fuel ignites at %2$s\u00b0C)");
        // %1$s takes one of the four timing words below; with the late entry filled by 12 it reads
        // Valve timing: 12° late.
        raw("goggles.timing", "Valve timing: %1$s");
        raw("goggles.timing.on_time", "on time");
        raw("goggles.timing.early", "%1$s\u00b0 early");
        raw("goggles.timing.late", "%1$s\u00b0 late");
        // The 1:2 here is the same ratio that goggles.cam_ratio.correct names for four-stroke.
        raw("goggles.timing.unlocked", "drifting: cam is not geared 1:2");
        // With 90 this reads Top dead centre at crank angle 90°.
        raw("goggles.phase", "Top dead centre at crank angle %1$s\u00b0");
        // Build faults of a cylinder.
        raw("goggles.fault.not_on_throw", "Not mounted on a crank throw");
        raw("goggles.fault.no_piston", "No piston installed");
        raw("goggles.fault.no_rod", "No connecting rod installed");
        raw("goggles.fault.no_head", "No cylinder head");
        raw("goggles.fault.no_injector", "Head has no fuel injector");
        raw("goggles.fault.no_cam", "No cam lobe touching the head or the cylinder");
        raw("goggles.fault.no_intake", "Head has no intake");
        raw("goggles.fault.intake_blocked", "Intake has no open air intake");
        raw("goggles.fault.no_exhaust", "Head has no exhaust");
        raw("goggles.fault.exhaust_blocked", "Exhaust has no open outlet");
        raw("goggles.fault.no_battery", "Spark plug has no battery touching the engine");
        raw("goggles.fault.broken_cam", "A plain Shaft splits the camshaft: replace it with Camshaft blocks");
        raw("goggles.fault.no_rotor", "No rotor installed: right-click with an Engine Rotor");
        raw("goggles.fault.rotary_disabled", "Rotary engines are switched off in this server's config");
        // The three water faults grow in scope: the intake only, the exhaust only, then the whole
        // engine under water.
        raw("goggles.fault.intake_flooded",
                "Air intake is underwater: it draws no air, so nothing can burn");
        raw("goggles.fault.exhaust_flooded",
                "Exhaust outlet is underwater: the gas can't push its way out");
        raw("goggles.fault.submerged",
                "Underwater: nothing burns in an engine that sits in water,"
                        + " wherever its pipes lead");
        // Takes the trace and then the percent of life used, so 35 ends the row with 35% of the
        // build's life used. Wear keeps the eight-character label width.
        raw("goggles.recorder.wear", "Wear    %1$s  %2$s%% of the build's life used");
        raw("goggles.recorder.replay.wear", "Build wear then: %1$s%%");
        // With 0.8 this reads Average wear: 0.8% an hour of running.
        raw("goggles.recorder.wear_rate", "Average wear: %1$s%% an hour of running");
        raw("goggles.wear.knock",
                "Knocking: the early lighting is wearing this piston faster");
        raw("goggles.wear.piston", "Piston wear: %1$s%%");
        raw("goggles.wear.rod", "Connecting rod wear: %1$s%%");
        // %1$s is the gasket material, translated on its own below.
        raw("goggles.wear.gasket", "%1$s gasket wear: %2$s%%");
        // Takes a gasket material from the entries just below, so Copper reads Copper gasket
        // fitted. message.wear.gasket_fitted further down has the same text under its own key.
        raw("goggles.gasket_fitted", "%1$s gasket fitted");
        raw("goggles.wear.gasket.stock", "Stock");
        raw("goggles.wear.gasket.cardboard", "Cardboard");
        raw("goggles.wear.gasket.rubber", "Rubber");
        raw("goggles.wear.gasket.copper", "Copper");
        raw("goggles.wear.gasket_blown",
                "Head gasket blown or missing: the cylinder under it is stopped until a gasket is fitted");
        // With 40 this reads Worn: 40%.
        raw("tooltip.wear", "Worn: %1$s%%");
        raw("tooltip.creative_service_kit",
                "Mends any wear or failure back to new, and never runs out");
        // With 5 this reads about 5% more power than a head with none fitted.
        raw("tooltip.gasket.seals",
                "Seals a cylinder head: about %1$s%% more power than a head"
                        + " with none fitted, with or without the wear mode");
        raw("message.wear.gasket_removed", "Gasket taken out, with its wear");
        raw("message.wear.no_gasket_to_take",
                "No gasket has been fitted here to take out");
        raw("goggles.wear.light", "Light wear: a Service Kit sets it right");
        raw("goggles.wear.heavy",
                "Heavy wear: only a new part cures it, and a rod this worn can be thrown");
        raw("message.wear.serviced", "Serviced: light wear set right");
        raw("message.wear.nothing_to_service",
                "Nothing here a Service Kit can help: heavy wear and failures need a new part");
        raw("message.wear.gasket_fitted", "%1$s gasket fitted");
        raw("goggles.fault.blown_gasket",
                "Head gasket blown or missing: fit a gasket to run this cylinder again");
        raw("goggles.fault.thrown_rod",
                "A rod was thrown: clear the wreck with a Service Kit, then fit a new piston and rod");
        raw("goggles.fault.broken_head",
                "Head broken by a thrown rod: replace the head");
        raw("goggles.fault.seized",
                "Piston seized from running dry: take it out with a Service Kit, fix the oil, and fit a new piston");
        raw("goggles.wear.seized", "Piston seized from running dry: a Service Kit takes it out, badly worn");
        raw("goggles.wear.thrown", "The wreck of a thrown rod is in the cylinder: a Service Kit clears it");
        raw("goggles.wear.head_broken", "Head broken by a thrown rod: it has to be replaced");
        raw("message.wear.head_broken", "This head is broken: replace it");
        raw("message.wear.seized_piston_out", "Seized piston taken out: fit a new one");
        raw("message.wear.clear_the_wreck",
                "The wreck of a thrown rod is still in: clear it with a Service Kit first");
        // Takes two percents, wear then capacity kept: 30 and 85 read Battery wear: 30%, holds 85%
        // of what it did new.
        raw("goggles.wear.battery", "Battery wear: %1$s%%, holds %2$s%% of what it did new");
        raw("goggles.wear.heavy_battery",
                "Heavy wear: only a new battery cures it. It holds less, and still works");
        raw("goggles.wear.apex", "Apex seal wear: %1$s%%");
        raw("goggles.wear.heavy_seals",
                "Heavy wear: only a new set of apex seals cures it, and a set this worn can fail");
        raw("goggles.fault.apex_failed", "Apex seals failed: fit a new set to run this rotor again");
        raw("goggles.fault.warped_head", "Head warped by heat: it leaks until the head is replaced");
        raw("goggles.wear.plug", "Spark plug wear: %1$s%%");
        raw("goggles.wear.heavy_plug",
                "Heavy wear: only a new spark plug cures it, and one this worn misses sparks");
        raw("goggles.wear.turbo", "Turbocharger wear: %1$s%%");
        raw("goggles.wear.turbo_failed",
                "Turbocharger failed: it makes no boost until it is replaced");
        raw("goggles.wear.heavy_turbo",
                "Heavy wear: only a new turbocharger cures it, and one this worn can fail");
        raw("goggles.wear.rod.light",
                "Light connecting rod: less drag, revs up sooner, runs rougher");
        raw("goggles.wear.rod.heavy",
                "Heavy connecting rod: runs smoother, revs up slower, drags more");
        raw("tooltip.rod.light",
                "Less friction at speed and quicker to rev, but rougher."
                        + " In wear mode: wears fast under load");
        raw("tooltip.rod.heavy",
                "Smoother running, but slower to rev with a little more friction."
                        + " In wear mode: takes load well");
        raw("tooltip.wear.failed", "Wrecked: placing it again repairs nothing");
        raw("message.wear.seals_fitted", "New apex seals fitted");
        raw("goggles.fault.no_plug",
                "No spark plug: the chamber is too long and thin for the charge to light itself");
        raw("goggles.rotor", "Rotor Housing");
        // Takes the chamber number and then its state, so 2 and Firing read Chamber 2: Firing.
        // chambers_all gives one line in place of one line per chamber.
        raw("goggles.rotor.chamber", "Chamber %1$s: %2$s");
        raw("goggles.rotor.chambers_all", "All chambers: %1$s");
        raw("goggles.cam", "Camshaft");
        // %1$s takes the ratio as text, such as 1:2.
        raw("goggles.cam_ratio", "Speed ratio to crank: %1$s");
        raw("goggles.cam_ratio.correct", "Geared 1:2 for four-stroke");
        raw("goggles.cam_ratio.wrong", "Must turn at half crank speed");
        // With 2 this reads Actuates 2 cylinder(s).
        raw("goggles.lobe_cylinders", "Actuates %1$s cylinder(s)");
        raw("goggles.lobe_shared", "Times the first at its angle; the others follow their own crank angles");
        // With 60 this reads Fuel rack: 60%.
        raw("goggles.fuel_rack", "Fuel rack: %1$s%%");
        raw("goggles.fuel_cut", "Fuel cut: redstone on the camshaft");
        // 15 is the full redstone signal, so the tooltip ties engine stop to the strongest signal.
        raw("tooltip.camshaft.fuel_cut", "Redstone on any block closes the fuel rack; 15 stops the engine");
        raw("goggles.starter", "Starter");
        raw("goggles.starter.idle",
                "Idle: needs a redstone signal, and rotation on its input unless a battery can turn it (spark engines only)");
        raw("goggles.starter.electric",
                "Cranking the engine from the batteries: no input rotation needed");
        raw("goggles.starter.cranking", "Cranking the engine");
        raw("goggles.starter.by_hand", "Cranking the engine by hand: no redstone needed");
        raw("goggles.starter.overrun", "Engaged, engine outrunning it");
        raw("goggles.starter.warming", "Cranking and choking a cold engine");
        raw("goggles.starter.no_engine", "Not touching a crankshaft");
        raw("goggles.starter.unfed",
                "Input driven only by its own engine, or by engines not running: it needs another drive");
        raw("goggles.starter.drawing", "Spending battery charge to turn the engine over");
        raw("goggles.starter.weak",
                "Batteries nearly flat: charge them, or an alternator on the crank line will as it turns");
        raw("goggles.head", "Cylinder Head");
        raw("goggles.head.no_injector", "Right-click with a Fuel Injector to install");
        raw("goggles.head.oil",
                "Takes Engine Oil as well as fuel: it lubricates the whole engine."
                        + " An Oil Sump does the same without using a face");
        // With 80 this reads Fuel metering: 80%.
        raw("goggles.head.metering", "Fuel metering: %1$s%%");
        raw("goggles.head.metering.hint",
                "Too much fuel runs rich and wastes it, too little runs lean."
                        + " Breathing falls as the engine speeds up");
        raw("goggles.head.spark_plug", "Spark plug fitted");
        raw("goggles.head.no_spark_plug", "Right-click with a Spark Plug to light fuel by spark instead of compression");
        raw("goggles.head.assist", "Injector assist fitted");
        // Half again as much fuel is 1.5 times the plain limit, matching injector_limit.assist.
        // Reserve batteries are left out, as the battery reserve entries further down describe.
        raw("goggles.head.assist.hint",
                "Each shot spends battery charge to atomise finer, burning faster"
                        + " and passing half again as much fuel at the injector's limit."
                        + " It draws only from batteries that are not a reserve; with"
                        + " none to spare the injector works as it would without it");
        raw("goggles.head.no_assist",
                "Right-click with an Injector Assist to spend battery charge on finer fuel atomising");
        // The part messages give the order of fitting: injector before assist, plug before coil,
        // piston before rings.
        raw("part.needs_injector", "Fit an injector first: the assist sits on it");
        raw("goggles.head.coil", "Ignition coil fitted");
        raw("goggles.head.coil.hint",
                "Each spark that has fuel to light spends more battery charge on a"
                        + " hotter spark, which burns the charge faster, lights a leaner"
                        + " mixture and burns through soot. It draws only from batteries"
                        + " that are not a reserve; with none to spare the plug sparks"
                        + " as it would without it");
        raw("goggles.head.no_coil", "Right-click with an Ignition Coil to spend battery charge on a hotter spark");
        raw("part.needs_plug", "Fit a spark plug first: the coil sits on it");
        raw("part.needs_piston", "Fit a piston first: the ring goes on it");
        // With 20 this reads Polluted intake air: 20% less air.
        raw("goggles.intake_air", "Polluted intake air: %1$s%% less air");
        raw("goggles.intake_air.hint",
                "An Air Filter in every intake line takes most of it back,"
                        + " or move the intakes to cleaner air");
        raw("part.rings_full", "This piston has all the rings it takes");
        raw("goggles.piston.high",
                "High-compression piston: drags at low speed, stronger at high speed,"
                        + " less room for boost on a spark fuel");
        raw("goggles.piston.low",
                "Low-compression piston: less power without boost, far more room for boost on"
                        + " gasoline");
        // Takes two counts, fitted then most: 2 and 3 read Piston rings: 2 of 3.
        raw("goggles.piston.rings", "Piston rings: %1$s of %2$s");
        raw("goggles.rotor.high", "High-compression rotor");
        raw("goggles.rotor.low", "Low-compression rotor");
        raw("tooltip.part.high_compression_piston",
                "Hard to crank, strong at high speed. Boosted gasoline lights early sooner");
        raw("tooltip.part.low_compression_piston",
                "Less power without boost. Gasoline takes far more boost");
        raw("tooltip.part.high_compression_rotor",
                "More power without boost. Boosted gasoline lights early sooner."
                        + " Feeds a turbo or heat exchanger more");
        raw("tooltip.part.low_compression_rotor",
                "Less power without boost. Gasoline takes far more boost."
                        + " Feeds a turbo or heat exchanger more");
        raw("goggles.rotor.lightweight", "Lightweight rotor");
        raw("goggles.rotor.precision", "Precision rotor");
        raw("tooltip.part.lightweight_rotor",
                "Picks up speed sooner. Feeds a turbo or heat exchanger more");
        raw("tooltip.part.crank_throw",
                "The all-rounder: best on a line of six to eight throws");
        // The throw counts in these tooltips are prose: light throws flex past 5, heavy ones stay
        // stiff to 16, and standard ones are best at six to eight.
        raw("tooltip.part.light_crank_throw",
                "Revs soonest, least friction: best on a short, smooth engine. Little mass,"
                        + " and flexes past 5 throws");
        raw("tooltip.part.heavy_crank_throw",
                "Smooths one or two cylinders on a slow network; stiff to 16 throws."
                        + " More friction, slow to rev");
        raw("tooltip.part.precision_rotor",
                "Lighter, with less drag. Feeds a turbo or heat exchanger more");
        // With 3 this reads Goes on a fitted piston, up to 3; the same most appears as %2$s in
        // goggles.piston.rings.
        raw("tooltip.part.piston_ring",
                "Goes on a fitted piston, up to %1$s. Each adds a little power, and none wears");
        raw("goggles.radiator", "Radiator");
        raw("goggles.radiator.no_engine",
                "Not touching an engine's crankshaft, cylinder or cylinder head,"
                        + " or the engine has not run lately");
        raw("goggles.radiator.empty", "Empty: fill it with water or Engine Coolant by bucket or pipe");
        // Uses the same HU/s unit as the heat exchanger: 180 reads Shedding 180 HU/s.
        raw("goggles.radiator.shedding", "Shedding %1$s HU/s");
        raw("goggles.radiator.air.still",
                "Still air: an Encased Fan blowing at it, or speed on a moving structure, sheds more");
        // Uses a plain x, not the × sign of the mixture lines: 2.5 reads Fan air: 2.5x the
        // still-air cooling, and ram air below takes the same form.
        raw("goggles.radiator.air.fan", "Fan air: %1$sx the still-air cooling");
        raw("goggles.radiator.air.ram", "Ram air: %1$sx the still-air cooling");
        raw("goggles.radiator.boiling",
                "Boiling: the engine is critically hot and coolant is being lost");
        raw("goggles.radiator.basin",
                "Warm enough to heat a basin or a boiler on top of it");
        raw("goggles.radiator.hint",
                "A closed loop: it uses up no coolant unless the engine is critically hot");
        raw("goggles.compression_condenser", "Compression Condenser");
        raw("goggles.compression_condenser.working",
                "Compressing: the column's gas is being made liquid");
        raw("goggles.compression_condenser.idle", "Turning, with no gas to condense");
        raw("goggles.compression_condenser.slow", "Not turning fast enough to compress");
        raw("goggles.compression_condenser.hint",
                "Set against a refining column running nitre solution. It puts stress"
                        + " on its shaft only while it compresses");
        raw("goggles.nitrous_vaporiser", "Nitrous Vaporiser");
        raw("goggles.nitrous_vaporiser.empty", "Empty: pipe Liquid Nitrous Oxide into a side face");
        raw("goggles.nitrous_vaporiser.on", "Switched on by redstone");
        raw("goggles.nitrous_vaporiser.off", "Switched off: a redstone signal turns it on");
        // With 40 this reads Enough liquid for about 40 firings.
        raw("goggles.nitrous_vaporiser.lasts", "Enough liquid for about %1$s firings");
        raw("goggles.nitrous_vaporiser.hint",
                "Sits in an intake run. The air goes through its two ends; the liquid goes"
                        + " in on a side. While it is on, the cylinders on its intake draw a"
                        + " denser, colder charge, and a high compression engine may pre-ignite"
                        + " sooner. It uses liquid only while they burn");
        raw("goggles.sump", "Oil Sump");
        // Jerry can tooltips; %3$s is the fluid's name.
        raw("tooltip.jerry_can.empty", "Empty: holds %1$s mB of one fluid");
        raw("tooltip.jerry_can.pour",
                "Sneak and use on a block to pour a bucket of it onto the ground");
        // The capacity follows the amount and the fluid name comes last: 500, 4000 and Diesel read
        // 500 / 4000 mB of Diesel.
        raw("tooltip.jerry_can.holds", "%1$s / %2$s mB of %3$s");
        raw("tooltip.blueprint.blank",
                "Blank. Use it on an engine to record its layout and every dial");
        // Takes the blueprint name and then the part count: Twin and 48 read Twin: 48 parts.
        raw("tooltip.blueprint.recorded", "%1$s: %2$s parts");
        raw("tooltip.blueprint.again",
                "Use it on the same build to copy the tune onto it. Sneak and use it on an engine to record over it");
        raw("tooltip.blueprint.read", "Use it in the air to read the drawing");
        raw("blueprint.sheet.damaged", "This blueprint is damaged and cannot be read");
        raw("blueprint.sheet.plan", "Seen from above");
        raw("blueprint.sheet.parts", "%1$s parts");
        raw("blueprint.sheet.more", "and %1$s more kinds");
        raw("blueprint.sheet.no_plate",
                "No Maker's Plate figures recorded");
        raw("tooltip.blueprint.export",
                "With an Empty Schematic in the other hand, use it in the air"
                        + " to write a Create schematic");
        raw("tooltip.bank_builder.blueprint",
                "With a recorded Blueprint in the other hand, builds that engine"
                        + " from the parts you carry");
        // With 48 this reads Built 48 parts, then adds that Create's shafts and cogwheels are not
        // in blueprints.
        raw("blueprint.built",
                "Built %1$s parts. Create's own shafts and cogwheels are not"
                        + " part of a blueprint: add them yourself");
        raw("blueprint.build.blocked", "Something is in the way of %1$s at:");
        raw("blueprint.build.protected", "You may not build here:");
        raw("blueprint.build.missing", "You are missing parts for %1$s:");
        raw("blueprint.build.unbuildable",
                "%1$s cannot be built by hand: place it yourself");
        raw("blueprint.build.unloaded",
                "Part of the site is not loaded or is outside the world");
        raw("blueprint.exported", "Wrote the schematic %1$s");
        raw("blueprint.export.failed", "The schematic could not be written");
        raw("tooltip.blueprint.paste",
                "Use it in the air to paste a blueprint someone shared");
        raw("tooltip.blueprint.copy",
                "Sneak and use it in the air to copy it as text to share");
        raw("blueprint.copied", "Copied the blueprint to the clipboard");
        raw("blueprint.imported", "Imported %1$s: %2$s parts");
        // With 20000 this reads That is too long to import: at most 20000 characters.
        raw("blueprint.import.too_long",
                "That is too long to import: at most %1$s characters");
        raw("blueprint.import.not_holding",
                "Hold the blueprint you want to paste into in your main hand");
        // %1$s is one of the refusal reasons below.
        raw("blueprint.import.refused", "That blueprint was refused: %1$s");
        // Title, hint, button and cancel label the import screen. The hint names the paste keys
        // only as text.
        raw("blueprint.import.title", "Paste a blueprint");
        raw("blueprint.import.hint", "Paste the text with Ctrl+V, then Import");
        raw("blueprint.import.button", "Import");
        raw("blueprint.import.cancel", "Cancel");
        // The refusal reasons start lower case, with no full stop, so that they fit the refused
        // sentence: too_large gives That blueprint was refused: it is too large.
        raw("blueprint.refusal.not_a_blueprint", "it is not a blueprint");
        raw("blueprint.refusal.newer_format", "it was made by a newer version of the mod");
        raw("blueprint.refusal.too_large", "it is too large");
        raw("blueprint.refusal.corrupt", "the text is damaged or cut short");
        raw("blueprint.refusal.bad_name", "its name is not allowed");
        raw("blueprint.refusal.bad_id", "it names a block or setting that cannot be right");
        raw("blueprint.refusal.out_of_range", "a block is too far from the crankshaft");
        raw("blueprint.refusal.duplicate_position", "two blocks are in the same place");
        raw("blueprint.refusal.foreign_block", "it holds a block that is not this mod's or Create's");
        raw("blueprint.refusal.unknown_state", "a block has a setting it does not have");
        raw("blueprint.refusal.bad_dial", "a dial is outside its range");
        raw("blueprint.refusal.empty", "it holds no blocks");
        raw("blueprint.frame.full",
                "The frame already holds a blueprint: sneak with an empty hand to take it out");
        raw("blueprint.recorded", "Recorded %1$s parts");
        raw("blueprint.skipped", "%1$s blocks from other mods were left out");
        raw("blueprint.applied", "Set %1$s dials from the blueprint");
        raw("blueprint.already_set",
                "Every dial is already set as the blueprint has it");
        raw("blueprint.refused",
                "That blueprint is damaged or does not belong to this version");
        // With the blueprint name Twin this reads This engine is not the same build as Twin.
        // Nothing was changed.
        raw("blueprint.different",
                "This engine is not the same build as %1$s. Nothing was changed");
        // Takes the part and then its position: Piston and 0, 1, 2 read Missing: Piston at 0, 1, 2
        // (relative to the crankshaft).
        raw("blueprint.mismatch.missing",
                "Missing: %1$s at %2$s (relative to the crankshaft)");
        raw("blueprint.mismatch.extra", "Not in the blueprint: %1$s at %2$s");
        // %2$s is shown first although it is the second argument. The arguments stay blueprint
        // part, position, engine part, so Piston, 0, 1, 2 and Cylinder read Different block at 0,
        // 1, 2: Piston is in the blueprint, this engine has Cylinder.
        raw("blueprint.mismatch.block",
                "Different block at %2$s: %1$s is in the blueprint, this engine has %3$s");
        // Takes three arguments: the part, its position, and the difference as one text.
        raw("blueprint.mismatch.state", "%1$s at %2$s differs: %3$s");
        raw("blueprint.no_engine", "That is not part of a built engine");
        raw("blueprint.incomplete", "Part of that engine is in an unloaded chunk");
        raw("blueprint.too_big", "That engine is too big for a blueprint");
        raw("blueprint.unsupported", "A blueprint cannot describe %1$s");

        raw("goggles.soot_trap", "Soot Trap");
        // Takes two counts, caught then capacity: 12 and 64 read Soot caught: 12 of 64.
        raw("goggles.soot_trap.stored", "Soot caught: %1$s of %2$s");
        raw("goggles.soot_trap.full",
                "Full: it lets soot through until it is emptied");
        raw("goggles.soot_trap.hint",
                "Catches the soot a rich engine would send out of the pipe."
                        + " Empty it by hand, or with a hopper or funnel");
        // Takes a percent and a product name: 50 and Ethanol read A refining column would make 50%
        // more Ethanol from this.
        raw("goggles.basin.column",
                "A refining column would make %1$s%% more %2$s from this");

        raw("goggles.column.reboiler", "Reboiler");
        raw("goggles.column.condenser", "Condenser");

        // Takes width, depth and height: 3, 3 and 12 read Refining column, 3 by 3 blocks, 12
        // sections tall. By the hint and fault texts below, the width runs 1 to 3 and the height
        // to at most 32.
        raw("goggles.column.size",
                "Refining column, %1$s by %2$s blocks, %3$s sections tall");
        raw("goggles.column.heat.none", "Cold base");
        raw("goggles.column.heat.heated", "Heated base");
        raw("goggles.column.heat.superheated", "Superheated base");
        // Low heat is a fourth level beside none, heated and superheated; the text says it slows
        // heated routes rather than stopping them.
        raw("goggles.column.heat.low", "Low heat base: heated routes run slower");

        // Page names for the recipe viewers.
        raw("recipe.fuels.title", "Engine Fuels");
        raw("recipe.parts.title", "Engine Parts");
        // Both recipe lines give the charge temperature where early lighting starts; 300 reads
        // past a charge temperature of 300°C.
        raw("recipe.fuel.boost.takes",
                "Takes hard boost: it lights early only past a charge temperature of %1$s\u00b0C");
        raw("recipe.fuel.boost.limited",
                "Lights early under boost, past a charge temperature of %1$s\u00b0C");
        raw("recipe.part.install",
                "Right-click it into the block. Sneak with an empty hand to take it out");
        raw("recipe.part.precision",
                "A precision part fills the same slot as the plain one and improves it");
        raw("recipe.part.fits", "Goes into:");
        // EMI category names take the form emi.category.<namespace>.<path>, which does not begin
        // with the create_engines. prefix, so they go to addRawLang directly. Each pairs with a
        // recipe page title written through raw().
        IxtaNo.REGISTRATE.addRawLang(
                "emi.category.create_engines.fuels",
                "Engine Fuels");
        IxtaNo.REGISTRATE.addRawLang(
                "emi.category.create_engines.parts",
                "Engine Parts");

        // The words Refining Column are written twice, under the mod's recipe key and under EMI's
        // category key.
        raw("recipe.refining.title", "Refining Column");
        IxtaNo.REGISTRATE.addRawLang(
                "emi.category.create_engines.refining",
                "Refining Column");
        // With 50 this reads Speed: 50%.
        raw("recipe.refining.speed", "Speed: %1$s%%");
        // Takes feed and then product: 1000 and 250 read 1000 mB in, 250 mB out.
        raw("recipe.refining.ratio", "%1$s mB in, %2$s mB out");
        // %1$s takes one of the two needs entries below; with the compression one it reads Needs:
        // turning Compression Condenser.
        raw("recipe.refining.needs", "Needs: %1$s");
        raw("recipe.refining.needs.compression", "turning Compression Condenser");
        raw("recipe.refining.needs.bed", "Catalyst Section");
        // The 8 RPM threshold is prose, so this tooltip has to be changed by hand if the
        // condenser's minimum speed changes.
        raw("recipe.refining.compression.tooltip",
                "Set a Compression Condenser against the column and turn its shaft"
                        + " at 8 RPM or more; it is not used up");
        raw("recipe.refining.bed.tooltip",
                "A Catalyst Section in the column's body. It is not used up, but wears"
                        + " with wear and tear on; a zinc ingot packed in takes a step off");
        // With 1000 this reads 1 per 1000 mB of feed; the tooltip below gives the same figure at
        // length.
        raw("recipe.refining.catalyst", "1 per %1$s mB of feed");
        raw("recipe.refining.catalyst.tooltip",
                "Catalyst: one is used up for every %1$s mB of feed");
        // Tag names, outside our own namespace.
        IxtaNo.REGISTRATE.addRawLang("tag.fluid.c.biodiesel", "Biodiesel");
        // The c namespace holds the shared common tags, so these fuel names sit under c rather
        // than create_engines.
        IxtaNo.REGISTRATE.addRawLang("tag.fluid.c.diesel", "Diesel");
        IxtaNo.REGISTRATE.addRawLang("tag.fluid.c.ethanol", "Ethanol");
        IxtaNo.REGISTRATE.addRawLang("tag.fluid.c.gasoline", "Gasoline");
        IxtaNo.REGISTRATE.addRawLang("tag.fluid.c.kerosene", "Kerosene");
        IxtaNo.REGISTRATE.addRawLang("tag.fluid.c.methanol", "Methanol");
        IxtaNo.REGISTRATE.addRawLang("tag.fluid.c.naphtha", "Naphtha");
        IxtaNo.REGISTRATE.addRawLang("tag.fluid.c.plantoil", "Plant Oil");
        // The mod's own tags still go through addRawLang, because their keys start with tag., not
        // with the create_engines. prefix that raw() adds.
        IxtaNo.REGISTRATE.addRawLang("tag.fluid.create_engines.coolants", "Coolants");
        IxtaNo.REGISTRATE.addRawLang("tag.fluid.create_engines.lubricants", "Lubricants");
        IxtaNo.REGISTRATE.addRawLang("tag.fluid.create_engines.poor_lubricants", "Poor Lubricants");
        IxtaNo.REGISTRATE.addRawLang("tag.item.create_engines.ferments_mash", "Mash Ingredients");
        // The four weight tags run flywheel, heavy, medium, light, and each gets its own display
        // name.
        IxtaNo.REGISTRATE.addRawLang("tag.block.create_engines.weight.flywheel", "Flywheel Weight Blocks");
        IxtaNo.REGISTRATE.addRawLang("tag.block.create_engines.weight.heavy", "Heavy Engine Blocks");
        IxtaNo.REGISTRATE.addRawLang("tag.block.create_engines.weight.medium", "Medium Engine Blocks");
        IxtaNo.REGISTRATE.addRawLang("tag.block.create_engines.weight.light", "Light Engine Blocks");
        // This is a tag in the Curios namespace; the headphones worn tooltip above names the same
        // head slot.
        IxtaNo.REGISTRATE.addRawLang("tag.item.curios.head", "Head Curios");

        // With 5 this reads Making 5 mB of product a second.
        raw("goggles.column.rate", "Making %1$s mB of product a second");
        // The none case reads Running, and each other limit says what holds the column back.
        raw("goggles.column.limit.none", "Running");
        raw("goggles.column.limit.no_feed", "Idle: no feed");
        raw("goggles.column.limit.cold", "Held back: the base is too cold for this feed");
        raw("goggles.column.limit.no_catalyst", "Held back: out of catalyst");
        raw("goggles.column.limit.wrong_catalyst", "Held back: the catalyst loaded is not for this feed");
        raw("column.catalyst.refused", "The catalyst slot is full, or holds a different catalyst");
        raw("goggles.column.limit.product_full", "Held back: the product tank is full");
        raw("goggles.column.limit.no_compression",
                "Held back: no Compression Condenser is turning against the column");
        raw("goggles.column.limit.no_bed",
                "Held back: no working Catalyst Section in the column"
                        + " (build one, or re-pack a spent one with zinc)");
        raw("goggles.column.catalyst", "Catalyst: %1$s x %2$s");
        raw("goggles.column.catalyst.none", "No catalyst loaded");
        // The 1-to-3 width and the layer order of Reboilers, Sections and Condensers are prose.
        // The fault entries below repeat the 1-to-3 width and give 32 sections as the tallest.
        raw("goggles.column.hint",
                "A column is a square of Reboilers (1 to 3 blocks wide), Column Sections"
                        + " of the same square on them, and Condensers of that square on top");
        // Column formation faults.
        raw("goggles.column.fault.none", "Formed");
        raw("goggles.column.fault.base", "The Reboilers are not one square 1 to 3 blocks wide");
        raw("goggles.column.fault.no_section", "No Column Section between the Reboilers and the Condenser");
        raw("goggles.column.fault.ragged", "A layer is missing a block, or has the wrong part in it");
        raw("goggles.column.fault.no_condenser", "No Condenser on top");
        raw("goggles.column.fault.too_tall", "Too tall: 32 sections is the most");
        // Takes a block and then its position: Stone and 1, 64, 2 read The column leans here and
        // needs room for its joints: Stone at 1, 64, 2 is in the way.
        raw("goggles.column.fault.lean_blocked",
                "The column leans here and needs room for its joints: %1$s at %2$s is in the way");
        raw("goggles.sump.no_engine", "Not touching an engine's crankshaft or cylinder head");
        raw("goggles.sump.empty", "Empty: fill it with Engine Oil by bucket or pipe");
        raw("goggles.sump.filter", "Oil filter fitted: the oil ages more slowly and fuel is cleaned out of it faster");
        raw("goggles.sump.no_filter", "Right-click with an Oil Filter to fit one");
        // With 0.5 this reads Oil exchange: 0.5 mB of oil a second while the engine turns.
        raw("goggles.sump.exchange",
                "Oil exchange: %1$s mB of oil a second while the engine turns");
        raw("goggles.sump.exchange.hint",
                "Spent oil leaves as Used Oil from any face, by pipe or bucket,"
                        + " and fresh oil piped in takes its place. Burn the used oil,"
                        + " refine it, coke it or let it go");
        raw("goggles.sump.used_full", "Used Oil tank full: pipe it away or the exchange stops");
        // With 60 this reads Muffled: 60%.
        raw("goggles.muffled", "Muffled: %1$s%%");
        // Fuel tooltips.
        raw("tooltip.fuel", "Engine fuel");
        // The text adds nothing after the number but per mB, so any energy unit has to come inside
        // %1$s.
        raw("tooltip.fuel.energy", "Energy: %1$s per mB");
        raw("tooltip.fuel.compression",
                "Lights by compression: no spark plug needed, and it can pilot"
                        + " a dual-fuel engine");
        raw("tooltip.fuel.spark", "Needs a spark plug: too hard to light by compression");
        raw("tooltip.fuel.cold.good", "Starts well in a cold engine");
        raw("tooltip.fuel.cold.poor", "Burns poorly in a cold block: warm the engine first");
        raw("tooltip.fuel.cooling",
                "Boils off enough heat to cool the charge: denser air, and it"
                        + " will not light early under boost");
        raw("tooltip.fuel.column", "A refining column makes it from less feed than a basin does");
        raw("tooltip.fuel.clean", "Burns clean: no soot on a spark plug, however rich");
        // With 1.5 this reads Thin: the injectors need 1.5 times the usual shot.
        raw("tooltip.fuel.thin", "Thin: the injectors need %1$s times the usual shot");
        raw("tooltip.fuel.dirty", "Dirty exhaust: more soot and sulfur than diesel");
        raw("tooltip.fuel.cleaner", "Cleaner than diesel: less soot, no sulfur");
        // The three spill grades run from quickest to slowest to burn: volatile, then flammable
        // measured against gasoline, then safe.
        raw("tooltip.fuel.spill.volatile",
                "Volatile: a spill catches at once and burns off fast");
        raw("tooltip.fuel.spill.flammable",
                "A spill burns a little slower than gasoline");
        raw("tooltip.fuel.spill.safe",
                "Hard to light: a spill is slow to catch and slow to spread");
        // Which sump tank a comparator reads.
        raw("value.sump_signal", "Comparator Reads");
        // The tank names are keyed by number from 0: Engine Oil, Used Oil, Coolant, Pilot Fuel.
        // The sump_signal line below takes one as its argument.
        raw("value.sump_signal.0", "Engine Oil");
        raw("value.sump_signal.1", "Used Oil");
        raw("value.sump_signal.2", "Coolant");
        raw("value.sump_signal.3", "Pilot Fuel");
        // With Used Oil this reads A comparator reads the Used Oil tank: 0 when empty, 15 when
        // full; 15 is the strongest comparator signal.
        raw("goggles.sump.signal",
                "A comparator reads the %1$s tank: 0 when empty, 15 when full");

        // Display Link source names.
        raw("display_source.engine_status", "Engine Status");
        raw("display_source.engine_speed", "Engine Speed");
        raw("display_source.engine_power", "Engine Horsepower");
        raw("display_source.engine_wear", "Engine Wear");
        raw("display_source.engine_load", "Engine Load");
        raw("display_source.engine_temperature", "Engine Temperature");
        raw("display_source.engine_oil", "Engine Oil Condition");
        raw("display_source.engine_boost", "Engine Boost");
        raw("display_source.engine_torque", "Engine Rated Torque");
        raw("display_source.battery_charge", "Battery Charge");
        raw("display_source.engine_fault", "Engine Fault");
        raw("display_source.engine_smoothness", "Engine Smoothness");
        raw("display_source.transmission_gear", "Transmission Gear");
        // Short fault names for displays.
        raw("display.engine.fault.none", "No fault");
        // Kept short for a Display Link screen. Each of the 16 suffixes here, none to cold, also
        // has a fuller goggles.cause entry further down.
        raw("display.engine.fault.build", "Missing part");
        raw("display.engine.fault.water", "Underwater");
        raw("display.engine.fault.no_air", "No air");
        raw("display.engine.fault.no_cam", "No cam");
        raw("display.engine.fault.no_fuel", "No fuel");
        raw("display.engine.fault.no_spark", "No spark");
        raw("display.engine.fault.no_plug", "No plug");
        raw("display.engine.fault.no_exhaust", "No exhaust");
        raw("display.engine.fault.no_ignition", "No ignition");
        raw("display.engine.fault.too_lean", "Too lean");
        raw("display.engine.fault.too_rich", "Too rich");
        raw("display.engine.fault.fouled", "Fouled plug");
        raw("display.engine.fault.dry_oil", "Dry oil");
        raw("display.engine.fault.uneven", "Uneven firing");
        raw("display.engine.fault.cold", "Cold block");
        // With 3 this reads Gear 3.
        raw("display.transmission.gear", "Gear %1$s");
        raw("display.transmission.neutral", "Neutral");
        raw("display.transmission.reverse", "Reverse");
        // Begins with a space, so joined directly after a gear text such as Gear 3 it reads Gear 3
        // (auto).
        raw("display.transmission.auto", " (auto)");
        raw("display.transmission.none", "No transmission");
        // Sits among the transmission lines but names the sump source; its place has no effect on
        // lookup.
        raw("display_source.sump_levels", "Oil Sump Levels");

        raw("display.engine.none", "No engine");
        // A third set of state names, worded like the goggles set, for displays.
        raw("display.engine.state.stalled", "Stalled");
        raw("display.engine.state.cranking", "Cranking");
        raw("display.engine.state.coasting", "Coasting: nothing is firing");
        raw("display.engine.state.running", "Running");
        raw("display.engine.state.overloaded", "Overloaded");
        raw("display.engine.speed", "%1$s RPM");
        raw("display.engine.power", "%1$s hp");
        raw("display.engine.load", "Load %1$s%%");
        // With 88 this reads Temp 88°C.
        raw("display.engine.temperature", "Temp %1$s\u00b0C");
        raw("display.engine.oil", "Oil %1$s%%");
        // The same + rule as the goggles boost lines: 0.8 reads Boost +0.8 bar.
        raw("display.engine.boost", "Boost +%1$s bar");
        raw("display.engine.torque", "%1$s SU/RPM");
        // The sump lines shorten the value.sump_signal tank names, Pilot standing for Pilot Fuel;
        // 250 reads Oil 250 mB.
        raw("display.sump.oil", "Oil %1$s mB");
        raw("display.sump.used", "Used %1$s mB");
        raw("display.sump.coolant", "Coolant %1$s mB");
        raw("display.sump.pilot", "Pilot %1$s mB");

        // Oil exchange rate labels, lowest to highest.
        raw("value.oil_exchange", "Oil Exchange");
        // The labels are keyed by number from 0, lowest rate first, so 0 reads Off.
        raw("value.oil_exchange.0", "Off");
        raw("value.oil_exchange.1", "Trickle");
        raw("value.oil_exchange.2", "Steady");
        raw("value.oil_exchange.3", "Flush");
        // With 72 this reads Oil condition: 72%.
        raw("goggles.oil_condition", "Oil condition: %1$s%%");
        raw("goggles.oil_condition.hint",
                "Spent oil drags the engine a little."
                        + " Set an oil pan's Oil Exchange to change it as the engine turns");
        raw("goggles.oil_filtered", "Oil filter fitted");
        // Written as mB a minute here, while goggles.mb_per_minute uses mB/min.
        raw("goggles.oil_use", "Oil used: %1$s mB a minute");
        raw("goggles.lubrication", "Lubrication: %1$s%%");
        raw("goggles.lubrication.dry", "Short of oil: the engine drags and tops out at about half its speed");
        // With 15 this reads Oil thinned by fuel: 15%.
        raw("goggles.lubrication.thinned", "Oil thinned by fuel: %1$s%%");
        raw("goggles.lubrication.thinned.hint",
                "Running rich washes fuel into the oil and weakens the film. Lean the mixture,"
                        + " or fit an Oil Filter to the sump");
        // The bands run cold, cool, warm, hot, overheating and critical, with cooling as a
        // separate state. Each puts the temperature first and two spaces before the word, so 20
        // reads 20°C  Cold: drags until warm.
        raw("goggles.temperature.cold", "%1$s\u00b0C  Cold: drags until warm");
        raw("goggles.temperature.cool", "%1$s\u00b0C  Cool: breathes better");
        raw("goggles.temperature.warm", "%1$s\u00b0C  Warm");
        raw("goggles.temperature.hot", "%1$s\u00b0C  Hot");
        raw("goggles.temperature.overheating", "%1$s\u00b0C  Overheating: losing power");
        raw("goggles.temperature.critical", "%1$s\u00b0C  Critical: cool it down");
        raw("goggles.temperature.cooling", "%1$s\u00b0C  Cooling down");
        raw("goggles.temperature.cooling.hint",
                "Running a cold engine drags and burns fuel poorly, and pressed oil and ethanol"
                        + " are the worst at it. Gasoline copes best");
        raw("goggles.temperature.preheated",
                "Warmed by a heat source against the exchanger");
        // The three health words fill goggles.health.line, so Failing reads Engine health:
        // Failing.
        raw("goggles.health.healthy", "Healthy");
        raw("goggles.health.rough", "Running rough");
        raw("goggles.health.failing", "Failing");
        raw("goggles.health.line", "Engine health: %1$s");
        raw("goggles.cause.none", "Nothing wrong");
        // Each cause names the trouble and then, after a colon, what to do about it.
        raw("goggles.cause.build",
                "A cylinder is missing a part or is not on a crank throw: look at its goggles");
        raw("goggles.cause.water",
                "Part of the engine is underwater, and nothing burns there: lift its intake,"
                        + " exhaust and block clear of the water");
        raw("goggles.cause.no_air", "Air cannot get in: an intake is missing, covered or underwater");
        raw("goggles.cause.no_cam", "A cam lobe is not opening the valves: touch one to the head and keep the camshaft unbroken");
        raw("goggles.cause.no_fuel", "No fuel is reaching a cylinder: check the injector, the fuel supply and the rack");
        raw("goggles.cause.no_spark", "The spark plug is not firing: put a charged battery against the engine");
        raw("goggles.cause.no_plug", "A rotor housing needs a spark plug to light its charge");
        raw("goggles.cause.no_exhaust", "Burned gas cannot get out: an exhaust is missing, covered or underwater");
        raw("goggles.cause.no_ignition", "The charge is not hot enough to light: use a spark plug, a pilot fuel, or more compression");
        raw("goggles.cause.too_lean", "Too little fuel for the air to burn: raise the injector's metering");
        raw("goggles.cause.too_rich", "Too much fuel for the air to burn: lower the metering or let more air in");
        raw("goggles.cause.fouled", "Soot on the spark plug from running rich: lean the mixture out until it burns off");
        raw("goggles.cause.dry_oil", "The bearings are running dry: keep the oil pan full");
        raw("goggles.cause.uneven",
                "The cylinders fire unevenly, so the speed surges: add cylinders, even out the"
                        + " firing order or fit a flywheel");
        raw("goggles.cause.cold", "The block has not warmed through, so it drags and burns fuel poorly: let it warm up");
        // With the dry_oil cause this reads Why: The bearings are running dry: keep the oil pan
        // full. The causes begin with a capital because here they follow a colon.
        raw("goggles.cylinder.cause", "Why: %1$s");
        // Comparison against the previous dyno run.
        raw("goggles.dyno.previous", "Against the last run:");
        // The text carries no sign, so any + or - has to be in %1$s: +4.2 and 0.35 read Peak
        // torque +4.2% (0.35 SU per RPM).
        raw("goggles.dyno.delta_torque",
                "Peak torque %1$s%% (%2$s SU per RPM)");
        raw("goggles.dyno.delta_power", "Peak power %1$s%% (%2$s SU)");
        // With +200 this reads Power peak +200 RPM.
        raw("goggles.dyno.delta_peak", "Power peak %1$s RPM");
        raw("goggles.dyno.delta_band", "Powerband %1$s RPM wide");
        raw("goggles.dyno.delta_same", "Same as the last run");
        raw("goggles.temperature.hint",
                "Coolant, or water, piped into an oil pan would cool it, and a cool engine"
                        + " earns a power bonus. A hot engine is never harmed");
        // With 0.2 this reads Coolant spent: 0.2 mB a second.
        raw("goggles.coolant_use", "Coolant spent: %1$s mB a second");
        raw("goggles.pilot_lit", "A pilot shot is lighting the charge");
        raw("goggles.intake_temperature", "Intake air: %1$s\u00b0C");
        // The minus sign is in the text, so %1$s is a positive amount: 6 and 10 read Torsional
        // flex: -6% of rating (10 throws), and a negative argument would show two signs.
        raw("goggles.flex", "Torsional flex: -%1$s%% of rating (%2$s throws)");
        // %1$s is the throw count past which flex costs rating. By the counting in the text, four
        // lightweight throws count as 4 × 1.5 = 6 and eight heavy-duty ones as 8 × 0.5 = 4, so
        // with a limit of 5 the first line twists and the second does not.
        raw("goggles.flex.hint",
                "A long crank twists under load. Past %1$s throws on one unbroken crankshaft it"
                        + " costs rating. A vee or a flat puts two cylinders on a throw, and cranks"
                        + " geared together one to one are separate lines. A lightweight throw"
                        + " counts as one and a half, a heavy-duty one as half");
        raw("goggles.battery", "Battery");
        raw("goggles.battery.charge", "Charge: %1$s%%");
        // With 10000 this reads This one holds 10000 FE.
        raw("goggles.battery.size", "This one holds %1$s FE");
        raw("goggles.battery.flat", "Flat: an alternator has to charge it");
        // Takes the battery count, then stored and total energy: 4, 20000 and 40000 read Bank of 4
        // batteries: 20000 of 40000 FE.
        raw("goggles.battery.bank", "Bank of %1$s batteries: %2$s of %3$s FE");
        // Takes a rate per tick and then time left as text: 20 and 5 minutes read Draining 20 FE a
        // tick: about 5 minutes left. The charging line below takes the same pair.
        raw("goggles.battery.draining", "Draining %1$s FE a tick: about %2$s left");
        raw("goggles.battery.charging", "Charging %1$s FE a tick: full in about %2$s");
        // With 60 this reads Cold: it can give only 60% of its capacity; cold_hint further down
        // says how to warm it.
        raw("goggles.battery.cold", "Cold: it can give only %1$s%% of its capacity");
        raw("goggles.battery.reserve",
                "Reserve: on. Kept for the starter and the spark plugs");
        raw("goggles.battery.reserve_off",
                "Reserve: off. It gives to everything that draws on the bank");
        // Takes four arguments: reserve count, bank size, reserve energy, open energy. So 1, 4,
        // 10000 and 30000 read 1 of 4 batteries in this bank are a reserve, holding 10000 FE;
        // 30000 FE are open to the rest.
        raw("goggles.battery.reserve_split",
                "%1$s of %2$s batteries in this bank are a reserve, holding %3$s FE;"
                        + " %4$s FE are open to injector assists and other mods' wires");
        raw("goggles.battery.reserve_hint",
                "Use a wrench on a battery to switch its reserve."
                        + " A reserve is spent last, and is the first thing an alternator tops up");
        raw("battery.reserve.on",
                "Reserve on: this battery is kept for the starter and the plugs");
        raw("battery.reserve.off",
                "Reserve off: this battery gives to everything");
        raw("goggles.battery.cold_hint",
                "A heat source beside it, such as a blaze burner, warms it and gives the rest back.");
        raw("goggles.alternator", "Alternator");
        raw("goggles.alternator.charging", "Charging batteries from its shaft");
        raw("goggles.alternator.supplying", "Supplying Forge Energy from its shaft");
        // With 40 this reads Up to 40 FE a tick.
        raw("goggles.alternator.energy", "Up to %1$s FE a tick");
        raw("goggles.turbo.working", "Working at %1$s%% of its boost limit");
        raw("goggles.supercharger.working", "Working at %1$s%% of its boost limit");
        raw("goggles.alternator.rate", "Charging batteries with %1$s FE a tick");
        raw("value.alternator_rate", "Charge Rate");
        // With 50 this reads Set to 50% of full output: a lighter load for a smaller charge.
        raw("goggles.alternator.limited",
                "Set to %1$s%% of full output: a lighter load for a smaller charge");
        raw("goggles.alternator.share",
                "Taking %1$s%% of the engine's rated torque");
        // Takes the count and then this one's share: 2 and 50 read 2 alternators on this engine:
        // this one makes 50% of the charge.
        raw("goggles.alternator.fellows",
                "%1$s alternators on this engine: this one makes %2$s%% of the charge");
        raw("goggles.alternator.no_battery", "No battery touching it or its engine to charge");
        raw("goggles.alternator.idle", "Idle: needs a turning shaft and a battery that isn't full");
        raw("goggles.battery.no_engine", "Not touching an engine's crankshaft or cylinder head");

        // This Jade line gets the mod's prefix through raw(); the two Jade keys below have shapes
        // of their own and use addRawLang.
        raw("jade.engine.boost", "Boost: %1$s");

        // Jade plugin and config names.
        IxtaNo.REGISTRATE.addRawLang("config.jade.plugin_create_engines.engine", "Engine state");
        // The bare plugin_create_engines key has no prefix at all, which is why raw() cannot
        // produce it.
        IxtaNo.REGISTRATE.addRawLang("plugin_create_engines", "Create: Engine Engineer");

        // One call to register() also covers these three classes, so nothing else has to call
        // them.
        CEControlLang.register();
        CEAirflowLang.register();
        CEDrivelineLang.register();
    }

    /**
     * Prefixes the key with create_engines. and a dot, so raw("goggles.rpm", ...) writes
     * create_engines.goggles.rpm. Keys of other shapes, such as item groups, EMI categories, tags
     * and Jade names, go straight to addRawLang instead. Nothing here checks whether a key is
     * given twice.
     */
    private static void raw(String key, String value) {
        IxtaNo.REGISTRATE.addRawLang("create_engines." + key, value);
    }
}
