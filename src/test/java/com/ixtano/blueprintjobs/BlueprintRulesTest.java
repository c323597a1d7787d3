package com.ixtano.blueprintjobs;

import com.ixtano.advancement.AdvancementSting;
import com.ixtano.advancement.OperatorLog;
import com.ixtano.advancement.StingGate;
import com.ixtano.api.EngineStateChangeEvent;
import com.ixtano.api.EngineStatus;
import com.ixtano.content.blueprint.BlueprintImport;
import com.ixtano.engine.blueprint.Blueprint;
import com.ixtano.engine.blueprint.BlueprintDiff;
import com.ixtano.engine.blueprint.BlueprintException;
import com.ixtano.engine.blueprint.BlueprintException.Refusal;
import com.ixtano.engine.blueprint.BlueprintPolicy;
import com.ixtano.engine.blueprint.BlueprintRules;
import com.ixtano.engine.blueprint.ImportThrottle;
import com.ixtano.engine.sim.PlateClass;
import com.ixtano.engine.sim.PlateFigures;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.AdvancementType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the blueprint, plate and advancement jobs rest on. */
class BlueprintRulesTest {
    /** Only this mod's blocks; cylinders face up or down; the metering dial runs 0 to 5. */
    private static final BlueprintPolicy POLICY = new BlueprintPolicy() {
        public boolean allowsBlock(String block) { return block.startsWith("create_engines:"); }
        public boolean allowsState(String block, String key, String value) { return key.equals("facing") && List.of("up", "down").contains(value); }
        public int dialMin(String block, String key) { return key.equals("metering") ? 0 : 1; }
        public int dialMax(String block, String key) { return key.equals("metering") ? 5 : 0; }
    };

    private static Blueprint.Part part(int x, int y, int z, String block, Map<String, String> state, Map<String, Integer> dials) {
        return new Blueprint.Part(x, y, z, block, state, dials);
    }

    private static Blueprint.Part part(int x, String block) {
        return new Blueprint.Part(x, 0, 0, block);
    }

    private static Refusal refusal(Blueprint.Part... parts) {
        try {
            BlueprintRules.check(new Blueprint("Test", "Dev", List.of(parts)), POLICY);
            return null;
        } catch (BlueprintException e) {
            return e.refusal();
        }
    }

    @Test
    void aPrintIsCheckedForShapeThenAgainstThePolicy() {
        Blueprint.Part crank = part(0, "create_engines:crankshaft");
        assertNull(refusal(crank, part(0, 1, 0, "create_engines:cylinder", Map.of("facing", "up"), Map.of("metering", 5))));
        assertEquals(Refusal.EMPTY, refusal());
        assertEquals(Refusal.DUPLICATE_POSITION, refusal(crank, crank));
        assertEquals(Refusal.OUT_OF_RANGE, refusal(part(128, "create_engines:crankshaft")));
        assertEquals(Refusal.BAD_ID, refusal(part(0, "Create_Engines:Crank")));
        assertEquals(Refusal.FOREIGN_BLOCK, refusal(part(0, "minecraft:tnt")));
        assertEquals(Refusal.UNKNOWN_STATE, refusal(part(0, 0, 0, "create_engines:cylinder", Map.of("facing", "north"), Map.of())));
        assertEquals(Refusal.BAD_DIAL, refusal(part(0, 0, 0, "create_engines:cylinder", Map.of(), Map.of("metering", 6))));
        assertEquals(Refusal.BAD_DIAL, refusal(part(0, 0, 0, "create_engines:cylinder", Map.of(), Map.of("unknown", 0))));
    }

    @Test
    void aDiffListsWhatIsMissingExtraOrDifferentIgnoringASumpsFacingAndDialsApart() {
        Blueprint want = new Blueprint("A", "", List.of(part(0, "create_engines:crankshaft"),
                part(0, 1, 0, "create_engines:cylinder", Map.of("facing", "up"), Map.of("metering", 3)),
                part(1, 0, 0, "create_engines:sump", Map.of("facing", "east"), Map.of()), part(2, "create_engines:crank_throw")));
        Blueprint have = new Blueprint("B", "", List.of(part(0, "create_engines:crankshaft"),
                part(0, 1, 0, "create_engines:cylinder", Map.of("facing", "down"), Map.of("metering", 1)),
                part(1, 0, 0, "create_engines:sump", Map.of("facing", "west"), Map.of()), part(3, "create_engines:crank_throw")));
        List<BlueprintDiff.Mismatch> diff = BlueprintDiff.compare(want, have, 5);
        assertEquals(List.of(BlueprintDiff.Kind.MISSING, BlueprintDiff.Kind.EXTRA, BlueprintDiff.Kind.STATE),
                diff.stream().map(BlueprintDiff.Mismatch::kind).toList());
        assertEquals("facing down -> up", diff.get(2).detail());
        assertEquals(1, BlueprintDiff.compare(want, have, 1).size());
        assertEquals(List.of(new BlueprintDiff.DialChange(0, 1, 0, "create_engines:cylinder", "metering", 1, 3)),
                BlueprintDiff.dialChanges(want, have));
    }

    @Test
    void importsAreThrottledPerPlayerAndCappedInCharactersAndBytes() {
        ImportThrottle throttle = new ImportThrottle();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        assertTrue(throttle.allow(a, 100));
        assertFalse(throttle.allow(a, 100 + ImportThrottle.INTERVAL - 1));
        assertTrue(throttle.allow(b, 105));
        assertTrue(throttle.allow(a, 100 + ImportThrottle.INTERVAL));
        // A clock that went back never blocks.
        assertTrue(throttle.allow(b, 50));
        assertTrue(BlueprintImport.fits("a".repeat(BlueprintImport.MAX_TEXT)));
        assertFalse(BlueprintImport.fits("a".repeat(BlueprintImport.MAX_TEXT + 1)));
        assertFalse(BlueprintImport.fits("\u00e9".repeat(16_001)));
    }

    @Test
    void aPlateStampsThePeaksOfAMeasuredCurveAndGoesStalePastTwoPercent() {
        PlateFigures figures = PlateFigures.of(new float[] {40, 80, 120}, new float[] {10, 12, 11});
        assertEquals(new PlateFigures(12, 80, 1320, 120), figures);
        assertNull(PlateFigures.of(new float[] {40, 80}, new float[] {0, 0}));
        assertNull(PlateFigures.of(new float[] {40}, new float[] {1, 2}));
        assertFalse(PlateClass.stale(figures, new PlateFigures(12, 80, 1340, 120)));
        assertTrue(PlateClass.stale(figures, new PlateFigures(12, 80, 1350, 120)));
        assertTrue(PlateClass.stale(figures, new PlateFigures(11.7f, 80, 1320, 120)));
        assertEquals("Old Faithful", PlateFigures.cleanName("  Old \u0007  Faithful  ", 24));
        assertEquals("Old", PlateFigures.cleanName("Old Faithful", 4));
    }

    @Test
    void theOperatorIsWhoeverWorkedOnTheEngineLastAndAddOnsAndStingsHearWhatTheyShould() {
        OperatorLog log = new OperatorLog();
        UUID builder = UUID.randomUUID(), driver = UUID.randomUUID();
        assertNull(log.latest(List.of(1L, 2L)));
        log.record(1L, builder, 10);
        log.record(2L, driver, 20);
        log.record(3L, builder, 20);
        assertEquals(driver, log.latest(List.of(1L, 2L, 3L)));
        assertEquals(builder, log.latest(List.of(3L, 2L)));
        log.forget(2L);
        assertEquals(builder, log.latest(List.of(1L, 2L)));

        assertTrue(AdvancementSting.stings(AdvancementType.GOAL, true));
        assertTrue(AdvancementSting.stings(AdvancementType.CHALLENGE, true));
        assertFalse(AdvancementSting.stings(AdvancementType.TASK, true));
        assertFalse(AdvancementSting.stings(AdvancementType.GOAL, false));
        // What an add-on hears: a start is any change to running but from overloaded; a stall is a change to stalled.
        assertTrue(new EngineStateChangeEvent(null, null, EngineStatus.CRANKING, EngineStatus.RUNNING).started());
        assertFalse(new EngineStateChangeEvent(null, null, EngineStatus.OVERLOADED, EngineStatus.RUNNING).started());
        assertTrue(new EngineStateChangeEvent(null, null, EngineStatus.COASTING, EngineStatus.STALLED).stalled());
        assertFalse(new EngineStateChangeEvent(null, null, EngineStatus.STALLED, EngineStatus.STALLED).stalled());
        StingGate gate = new StingGate();
        assertTrue(gate.allow(0, false));
        assertFalse(gate.allow(StingGate.QUIET_MILLIS - 1, false));
        assertTrue(gate.allow(1000, true));
        assertFalse(gate.allow(2000, true));
    }
}
