/*
 * Loads the mod's server config once through NeoForge's config tracker, from a temporary folder
 * seeded with a 1.x file, then checks the loaded values in a fixed order. Every test shares
 * CEConfig's static values and the tracker's state, so the order annotations matter. Test 2's
 * expected "42.5 -> 78.7" relies on the value test 1 found carried over, and test 3 loads a second
 * folder over the same registered config. The values reach the engine classes Tuning and Balance
 * through CEConfig.onConfig, the one listener on the bus.
 */
package com.ixtano.config;

import com.ixtano.engine.sim.Balance;
import com.ixtano.engine.sim.Tuning;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The server config as the game loads it: a 1.x file carried over once, then the presets; a file in the old 2.x grouping regrouped. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void load() throws Exception {
        // Besides the two values test 1 checks, the file holds a key in a section the current spec
        // has no place for, and the later assertions require loading to proceed past it.
        Files.writeString(dir.resolve(ConfigCarryOver.OLD_SERVER_FILE), """
                [engine]
                stressPerTorque = 42.5
                [features]
                forcedInduction = false
                [retired]
                gone = 3
                """);
        // A bare bus with CEConfig.onConfig as its only listener: the assertion on
        // Tuning.forcedInduction holds only if the load event reaches that handler.
        IEventBus bus = BusBuilder.builder().build();
        bus.addListener(CEConfig::onConfig);
        // Registration has to come before loadConfigs, which loads only what is registered for the
        // SERVER type.
        new ModContainer("create_engines", "2.0.0", bus).registerConfig(ModConfig.Type.SERVER, CEConfig.SPEC, CEConfig.FILE);
        // This load is what reads the old file, carries its values into the spec and writes the
        // new file that test 1 reads back.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, dir);
    }

    @Test
    @Order(1)
    void oneXFileIsCarriedOverOnce() throws Exception {
        assertEquals(42.5, CEConfig.STRESS_PER_TORQUE.get());
        assertFalse(CEConfig.FORCED_INDUCTION.get());
        assertFalse(Tuning.forcedInduction, "the carried values reach the engines");
        // The saved file records carriedOver = true, the mark that, by this test's name, stops a
        // later load from carrying the 1.x file over again.
        String saved = Files.readString(dir.resolve(CEConfig.FILE));
        assertTrue(saved.contains("carriedOver = true"), saved);
        assertTrue(saved.contains("stressPerTorque = 42.5"), saved);
    }

    @Test
    @Order(2)
    void presetsApplyTheirSettingsAndRefuseUnknownNames() {
        // An unknown name is reported as a problem and leaves every setting as it was.
        ConfigPresets.Result unknown = ConfigPresets.apply("nosuch");
        assertFalse(ConfigPresets.exists("nosuch"));
        assertTrue(unknown.changed().isEmpty());
        assertFalse(unknown.problems().isEmpty());

        ConfigPresets.Result standard = ConfigPresets.apply("standard");
        assertTrue(standard.problems().isEmpty(), standard.problems().toString());
        // Entries in changed read "path: old -> new", and the old value here is the 42.5 carried
        // over in test 1.
        assertTrue(standard.changed().contains("power.stressPerTorque: 42.5 -> 78.7"), standard.changed().toString());
        assertTrue(CEConfig.FORCED_INDUCTION.get());

        ConfigPresets.Result casual = ConfigPresets.apply("casual");
        assertTrue(casual.problems().isEmpty(), casual.problems().toString());
        assertFalse(Tuning.oilAgeing);
        assertEquals(0.5, Balance.oilUse, 1e-9);

        ConfigPresets.Result expert = ConfigPresets.apply("expert");
        assertTrue(Tuning.wearMode && Tuning.oilAgeing);
        assertEquals(1.5, Balance.pistonWear, 1e-9);
        // Applying a preset a second time leaves changed empty. The first expert result still
        // counted settings already at their preset values in same(), even though casual ran just
        // before it.
        assertEquals(0, ConfigPresets.apply("expert").changed().size(), "a preset applied twice changes nothing");
        assertTrue(expert.same() > 0);
    }

    @Test
    @Order(3)
    void aV2FileInTheOldGroupingKeepsItsValuesWhenCorrected(@TempDir Path world) throws Exception {
        // The spec's correct() is given ConfigRegroup's rework by the mixin the tests' JVM applies (-javaagent).
        Files.writeString(world.resolve(CEConfig.FILE), """
                [calibration]
                stressPerTorque = 61.0
                [features]
                forcedInduction = false
                """);
        // Loading from a second folder reloads the same registered SERVER config, replacing the
        // values that came from dir.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, world);
        assertEquals(61.0, CEConfig.STRESS_PER_TORQUE.get());
        assertFalse(CEConfig.FORCED_INDUCTION.get());
        String saved = Files.readString(world.resolve(CEConfig.FILE));
        // The corrected file is written in the new grouping: the value moves under [power] and the
        // old section name is gone.
        assertTrue(saved.contains("[power]") && !saved.contains("[calibration]"), saved);
    }
}
