/*
 * Builds the client config spec with an effects section, a volume section and a meta flag. Each
 * setting is created inside the static initializer and also recorded in BY_PATH under its
 * section.key path. When this spec loads, onConfig passes that path map, the 1.x client table from
 * ConfigCarryOver and the meta flag to ConfigFiles.carryOver. The accessors read the live values,
 * and exhaustFlames also folds in the photosensitive switch.
 */
package com.ixtano.config;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Client settings: how an engine looks and how loud it is. */
public final class CEClientConfig {

    public static final String FILE = "create_engines-v2-client.toml";

    public static final ModConfigSpec SPEC;

    // What an engine looks like.
    public static final ModConfigSpec.BooleanValue PARTICLES;
    public static final ModConfigSpec.BooleanValue PHOTOSENSITIVE;
    public static final ModConfigSpec.BooleanValue ENGINE_SHAKE;
    public static final ModConfigSpec.BooleanValue EXHAUST_FLAMES;
    public static final ModConfigSpec.BooleanValue HEAT_STEAM;
    /** The slight rumble standing beside a big engine under load sends through the view. */
    public static final ModConfigSpec.BooleanValue CAMERA_RUMBLE;

    // Volumes, and the effect density.
    public static final ModConfigSpec.DoubleValue BANG_VOLUME;
    public static final ModConfigSpec.DoubleValue EFFECT_DENSITY;
    public static final ModConfigSpec.DoubleValue BOOST_VOLUME;
    public static final ModConfigSpec.DoubleValue ENGINE_NOTE_VOLUME;
    public static final ModConfigSpec.DoubleValue MECHANICAL_VOLUME;

    /**
     * Defined directly rather than through value(), so it stays out of BY_PATH and is handed to
     * carryOver on its own instead of being a setting to carry.
     */
    private static final ModConfigSpec.BooleanValue CARRIED_OVER;

    /**
     * Keys are written as section.key to match the targets in ConfigCarryOver.CLIENT. For example,
     * the 1.x key effects.effectDensity maps to effects.density, the path recorded for
     * EFFECT_DENSITY below.
     */
    private static final Map<String, ModConfigSpec.ConfigValue<?>> BY_PATH = new LinkedHashMap<>();

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Every define between this push and the matching pop lands under effects. The path
        // strings given to value() are typed by hand and must agree with the section and key
        // actually defined.
        b.comment("What an engine looks like: particles, flashes, shake and steam. Volumes are in [volume].").push("effects");

        PARTICLES = value("effects.particles", b.comment(
                "Flame, sparks, smoke, steam and the gas drawn through a cylinder. Off, engines run without particles.")
                .define("particles", true));

        // Defaults to 1.0 and is held between 0.1 and 4.0. A value of 0.5 halves how often effects
        // may fire, and 2.0 doubles it.
        EFFECT_DENSITY = value("effects.density", b.comment(
                "How often each cylinder may bang and puff, against the default. Below 1 thins the",
                "effects out (kind to frame rate on a big engine), above 1 allows more.")
                .defineInRange("density", 1.0, 0.1, 4.0));

        PHOTOSENSITIVE = value("effects.photosensitive", b.comment(
                "Photosensitive mode. Takes out everything that flashes or flickers: the flash and fireball of a",
                "firing, flame and sparks at the exhaust and intake, and the glowing gas and flame tongues drawn inside each",
                "cylinder. Smoke, steam, sound and the rest of the effects are unchanged.")
                .define("photosensitive", false));

        ENGINE_SHAKE = value("effects.engineShake", b.comment(
                "A rough engine's pistons slap about in their bores and shake dust off the block. Off, they run straight.")
                .define("engineShake", true));

        EXHAUST_FLAMES = value("effects.exhaustFlames", b.comment(
                "Flames, sparks and backfire fireballs at exhaust and intake openings. Off, smoke and sound stay.")
                .define("exhaustFlames", true));

        HEAT_STEAM = value("effects.heatSteam", b.comment(
                "Rain boiling off a hot engine, steam from an overheating one and the shimmer over a dry-cooled one.")
                .define("heatSteam", true));

        CAMERA_RUMBLE = value("effects.cameraRumble", b.comment(
                "Standing beside a big, slow engine under load, the view shakes very slightly. Vanilla's",
                "Distortion Effects slider scales it, and at 0 there is none. Off, the view stays still.")
                .define("cameraRumble", true));

        // The pop must come before the next push, or the volume settings would nest inside effects
        // and their real paths would no longer match the ones recorded in BY_PATH.
        b.pop();
        b.comment("How loud each part of an engine is. Looks are in [effects].").push("volume");

        BANG_VOLUME = value("volume.bang", b.comment(
                "Volume of a cylinder's firing bang. 0 mutes it.")
                .defineInRange("bang", 1.0, 0.0, 2.0));

        ENGINE_NOTE_VOLUME = value("volume.engineNote", b.comment(
                "Volume of the engine's exhaust note, made up from its speed and firing order as it runs.",
                "0 mutes it, and each cylinder's bang plays at full volume instead.")
                .defineInRange("engineNote", 1.0, 0.0, 2.0));

        MECHANICAL_VOLUME = value("volume.mechanical", b.comment(
                "Volume of an engine's own noises besides its exhaust: the squeal of dry bearings,",
                "the cough as it catches and dies, and hot metal ticking as it cools. 0 mutes them.")
                .defineInRange("mechanical", 1.0, 0.0, 2.0));

        BOOST_VOLUME = value("volume.boost", b.comment(
                "Volume of turbocharger whistle and blow-off and the supercharger whine. 0 mutes them.")
                .defineInRange("boost", 1.0, 0.0, 2.0));

        b.pop();
        b.comment("Set once the 1.x file has been read. Leave it alone.").push("meta");
        CARRIED_OVER = b.define("carriedOver", false);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Records the value under its path and returns the same object. This lets each static final
     * field be assigned in one expression while its path is registered.
     */
    private static <T extends ModConfigSpec.ConfigValue<?>> T value(String path, T value) {
        BY_PATH.put(path, value);
        return value;
    }

    public static void onConfig(ModConfigEvent event) {
        // Compares the spec by reference, so events for any other config file return here
        // untouched.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // When this file loads, carry over the 1.x client file if there is one.
        if (event instanceof ModConfigEvent.Loading) {
            ConfigFiles.carryOver(event.getConfig(), ConfigCarryOver.OLD_CLIENT_FILE, ConfigCarryOver.CLIENT, BY_PATH, CARRIED_OVER);
        }
    }

    private CEClientConfig() {
    }

    public static boolean particles() {
        return PARTICLES.get();
    }

    public static boolean photosensitive() {
        return PHOTOSENSITIVE.get();
    }

    public static boolean engineShake() {
        return ENGINE_SHAKE.get();
    }

    /** Flames and sparks at the openings of an engine. The photosensitive mode also takes these out. */
    public static boolean exhaustFlames() {
        // With exhaustFlames on and photosensitive on, this returns false, so photosensitive mode
        // overrides the flame switch without changing its stored value.
        return EXHAUST_FLAMES.get() && !PHOTOSENSITIVE.get();
    }

    public static boolean heatSteam() {
        return HEAT_STEAM.get();
    }

    public static boolean cameraRumble() {
        return CAMERA_RUMBLE.get();
    }

    public static float bangVolume() {
        // Narrows to float for the sound calls. The 0 to 2 range fits without loss of scale.
        return BANG_VOLUME.get().floatValue();
    }

    public static float engineNoteVolume() {
        return ENGINE_NOTE_VOLUME.get().floatValue();
    }

    public static float mechanicalVolume() {
        return MECHANICAL_VOLUME.get().floatValue();
    }

    public static float boostVolume() {
        return BOOST_VOLUME.get().floatValue();
    }

    public static double effectDensity() {
        return EFFECT_DENSITY.get();
    }
}
