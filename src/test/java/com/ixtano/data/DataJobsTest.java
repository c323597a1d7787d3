/*
 * Starts the game session through host.Launcher and types console lines into it, reading back the
 * lines it prints. The first test only needs the session started, then reads the reports the mod's
 * cam profile and part effect loaders left. The second switches wear mode on, places a worn
 * battery, breaks it, picks up the drop and places it again to see its wear kept. The finally
 * block switches wear off and empties every hotbar slot, so the other tests sharing the session
 * start as before.
 */
package com.ixtano.data;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.ixtano.engine.CamProfileLoader;
import com.ixtano.engine.PartEffectLoader;

import host.Launcher;

/** The shipped and generated data, read by the stand-in game through the mod's own loaders. */
class DataJobsTest {

    /**
     * Every call goes to the one shared session, which runs the lines in order and returns all the
     * output they produced.
     */
    static List<String> run(String... lines) {
        return Launcher.session().run(List.of(lines));
    }

    @Test
    void shippedCamProfilesAndPartEffectsLoadWithoutAProblem() {
        // Called first so the session has started, and with it the loaders whose reports are read
        // next.
        Launcher.session();
        List<String> cams = CamProfileLoader.lastReport();
        List<String> effects = PartEffectLoader.lastReport();
        assertFalse(cams.isEmpty(), "cam profiles read");
        assertFalse(effects.isEmpty(), "part effects read");
        assertTrue(cams.stream().noneMatch(l -> l.contains("not used")), cams.toString());
        // A report line saying "not used" or "not a part" would mean shipped data the loaders read
        // but could not apply.
        assertTrue(effects.stream().noneMatch(l -> l.contains("not used") || l.contains("not a part")), effects.toString());
    }

    @Test
    void aBrokenWornPartDropsWithItsWearThroughItsGeneratedLootTable() {
        run("gamemode survival", "config wear.wearMode true", "hold off empty");
        try {
            List<String> out = run("hold create_engines:battery{\"create_engines:wear\":0.42}", "place 40 63 40 create_engines:engine_casing",
                    "use 40 63 40 up", "goggles 40 64 40", "hold empty", "break 40 64 40", "pickup 40 64 40", "inventory");
            // The inventory line ending in one battery names its slot. If none is found, the whole
            // output is put in the failure.
            String slot = out.stream().filter(l -> l.endsWith(": 1 create_engines:battery")).findFirst().orElseThrow(() -> new AssertionError(out.toString()));
            // The regex keeps the digits before the colon, so "[inventory] slot 3: 1
            // create_engines:battery" becomes "select 3". A line of any other form selects
            // nothing.
            if (slot.startsWith("[inventory] slot ")) run("select " + slot.replaceAll("\\D+([0-9]+):.*", "$1"));
            List<String> tip = run("use 40 63 40 up", "goggles 40 64 40");
            // Placed again, the part still has the wear its generated loot table copied into the dropped item.
            assertTrue(String.join(" ", out).contains("Battery wear: 42%") && out.contains("picked up 1 create_engines:battery"), out.toString());
            assertTrue(String.join(" ", tip).contains("Battery wear: 42%"), tip.toString());
            // A cased shaft drops Create's shaft, its loot table says.
            List<String> shaft = run("hold empty", "place 42 64 40 create_engines:engine_cased_shaft axis=x", "break 42 64 40", "pickup 42 64 40");
            assertTrue(shaft.stream().anyMatch(l -> l.equals("picked up 1 create:shaft")), shaft.toString());
        } finally {
            run("config wear.wearMode false", "hold empty");
            // Slots 8 down to 0 are selected and emptied in turn, leaving the session's hotbar
            // empty for later tests.
            for (int slot = 8; slot >= 0; slot--) run("select " + slot, "hold empty");
        }
    }
}
