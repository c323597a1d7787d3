/*
 * Checks the fuel and refinery rules as plain calls, with no game session. Tag lookup and the
 * `FuelProperties` conversion come from `CEDataMaps`, and `FuelCheck` validates the numbers.
 * `SpillFire` turns flammability into spread timing and odds, and `RefiningRoute` derives ratios
 * from its amounts. Only the last test keeps state across calls: one `RefiningColumn` is ticked
 * 200 times, and its fractional feed, product and catalyst credit carry from tick to tick.
 */
package com.ixtano.fuel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtano.engine.sim.FuelCheck;
import com.ixtano.engine.sim.FuelSpec;
import com.ixtano.engine.sim.Heat;
import com.ixtano.engine.sim.RefiningColumn;
import com.ixtano.engine.sim.RefiningRoute;
import com.ixtano.engine.sim.SpillFire;
import com.ixtano.registry.CEDataMaps;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The rules the fuel and refinery jobs rest on: fuel lookup, fuel checks, refining routes and yields, catalyst use. */
class FuelRulesTest {

    @Test
    void fuelTagsAreCheckedInOrderAndOnlyCompressionFuelsLightWithoutASpark() {
        // The predicate is only set membership, so `Set.of`'s iteration order plays no part.
        // Gasoline winning over diesel shows the priority is fixed inside `fuelForTags`.
        assertSame(FuelSpec.GASOLINE, CEDataMaps.fuelForTags(Set.of(CEDataMaps.DIESEL, CEDataMaps.GASOLINE)::contains));
        // Biodiesel likewise outranks diesel when an item carries both tags.
        assertSame(FuelSpec.BIODIESEL, CEDataMaps.fuelForTags(Set.of(CEDataMaps.DIESEL, CEDataMaps.BIODIESEL)::contains));
        assertSame(FuelSpec.NAPHTHA, CEDataMaps.fuelForTags(Set.of(CEDataMaps.PLANT_OIL, CEDataMaps.NAPHTHA)::contains));
        // With no matching tag the lookup returns null rather than a default fuel, so callers must
        // handle null.
        assertNull(CEDataMaps.fuelForTags(tag -> false));
        // These three are the compression-ignition fuels; every other listed fuel needs a spark.
        for (FuelSpec compression : List.of(FuelSpec.DIESEL, FuelSpec.BIODIESEL, FuelSpec.PLANT_OIL)) assertFalse(compression.needsSpark());
        for (FuelSpec spark : List.of(FuelSpec.GASOLINE, FuelSpec.KEROSENE, FuelSpec.ETHANOL, FuelSpec.METHANOL, FuelSpec.NAPHTHA))
            assertTrue(spark.needsSpark());
        // A data map entry: pre-ignition 0 means the autoignition point, absent sulfur the soot factor.
        FuelSpec entry = new CEDataMaps.FuelProperties(30, 1.8, 1.5, 1, 0, 1.4, 0, Optional.empty()).toSpec();
        // These are exact double comparisons, so `toSpec` must pass these values through with no
        // arithmetic on them.
        assertEquals(1.8, entry.preignitionTemp());
        assertEquals(1.4, entry.sulfur());
        assertEquals(1.0, entry.flammability());
    }

    @Test
    void fuelCheckNamesImpossibleNumbersInFieldOrderAndUnusualOnesApart() {
        // The 1.5 values pass. NaN energy, infinite air, negative sulfur and zero flammability
        // each fail.
        FuelSpec bad = new FuelSpec(Double.NaN, 1.5, Double.POSITIVE_INFINITY, 1, 0, 1, 1.5, -0.5, 0, 1);
        List<String> problems = FuelCheck.problems(bad);
        // The list is passed as the failure message so every problem found shows up if the count
        // is wrong.
        assertEquals(4, problems.size(), problems.toString());
        // `startsWith` is used because the message goes on past this text. Only the sulfur message
        // is matched whole.
        assertTrue(problems.get(0).startsWith("energy_per_mb must be a number above 0, not NaN"));
        assertTrue(problems.get(1).startsWith("air_per_mb must be a number above 0, not Infinity"));
        assertEquals("sulfur must be a number that is not below 0, not -0.5", problems.get(2));
        assertTrue(problems.get(3).startsWith("flammability must be a number above 0, not 0.0"));
        // In Java `-0.0 < 0` is false, so a negative zero passes the "not below 0" rule.
        assertEquals(List.of(), FuelCheck.problems(new FuelSpec(36, 1.55, 1.7, 1, 0, 1, 1.55, -0.0, 0.5, 0)), "zero and -0 are not below 0");
        // 300 is valid but lies outside the shipped 22 to 40 band, so it is reported by `unusual`,
        // not by `problems`.
        assertEquals(List.of("energy_per_mb 300.0 is far from the shipped fuels (22 to 40)"), FuelCheck.unusual(new FuelSpec(300, 1.5, 1.5, 1)));
        // Zero energy is already rejected by `problems`, so `unusual` stays silent and nothing is
        // reported twice.
        assertEquals(List.of(), FuelCheck.unusual(new FuelSpec(0, 1.5, 1.5, 1)), "an impossible value is a problem, not a note");
        // A spill: flammability 2 spreads every 2 ticks and always catches, 0.5 every 6 at even odds, none reads as 1.
        assertEquals(2, SpillFire.delay(FuelSpec.VOLATILE));
        assertEquals(6, SpillFire.delay(FuelSpec.HARD_TO_LIGHT));
        assertEquals(0.5, SpillFire.catchChance(FuelSpec.HARD_TO_LIGHT));
        // This overload takes a bare flammability number instead of a `FuelSpec`.
        assertEquals(SpillFire.BASE_DELAY, SpillFire.delay(0));
    }

    @Test
    void routesYieldTheirRatioAndUseCatalystPerFeed() {
        RefiningRoute methanol = new RefiningRoute(1000, 280, Heat.SUPERHEATED, 0, 0.5);
        // The yield is product over feed: 280 / 1000 = 0.28.
        assertEquals(0.28, methanol.yieldRatio(), 1e-12);
        // 1000 / 0.28 ≈ 3571.4 mB of feed for each bucket of product.
        assertEquals(1000 / 0.28, methanol.feedPerBucket(), 1e-9);
        // With a catalyst amount of 0 the route never asks for catalyst.
        assertEquals(0, methanol.catalystPerBucket());
        RefiningRoute ethanol = new RefiningRoute(1000, 300, Heat.HEATED, 1000, 1);
        // A bucket of product takes 1000 / 0.3 ≈ 3333 mB of feed. At one item per 1000 mB of feed,
        // that is about 3.33 items.
        assertEquals(1000 / 300.0, ethanol.catalystPerBucket(), 1e-12, "one nether wart a bucket of mash");
        // A zero feed amount is refused at construction, so the ratio never divides by zero.
        assertThrows(IllegalArgumentException.class, () -> new RefiningRoute(0, 300, Heat.HEATED, 0, 1));
        // 0.25 × 3² × 2 = 4.5.
        assertEquals(4.5, RefiningColumn.ratePerTick(3, 2), 1e-12, "a quarter mB per block of width squared times height");

        // Two sections one block wide work half a mB a tick: the first item is spent on the first mB and covers 1000.
        RefiningColumn column = new RefiningColumn();
        int feed = 0, made = 0, items = 0;
        for (int t = 0; t < 200; t++) {
            // The arguments are: width 1, height 2, plenty of feed and product space, and 5
            // catalyst items. `SUPERHEATED` is above the route's `HEATED`, so more heat than
            // needed is accepted.
            RefiningColumn.Step step = column.tick(ethanol, 1, 2, Heat.SUPERHEATED, 1000, 1000, 5);
            feed += step.feedUsed();
            made += step.productMade();
            items += step.catalystUsed();
        }
        // 0.5 mB a tick for 200 ticks gives 100 whole mB of feed.
        assertEquals(100, feed);
        // 100 mB × 0.3 = 30 mB of product.
        assertEquals(30, made, "the remainder of a cut carries into the next");
        assertEquals(1, items);
        // One item gives 1000 of credit. The first mB takes 1, leaving 999, and the other 99 mB
        // bring it to 900.
        assertEquals(999 - 99, column.catalystCredit());

        RefiningColumn fresh = new RefiningColumn();
        // Each call changes one input from the working set so that just one limit trips. Methanol
        // needs `SUPERHEATED`, so `HEATED` reads as `COLD`.
        assertEquals(RefiningColumn.Limit.COLD, fresh.tick(methanol, 1, 2, Heat.HEATED, 1000, 1000, 0).limit());
        // No items and no credit left on a fresh column gives `NO_CATALYST`.
        assertEquals(RefiningColumn.Limit.NO_CATALYST, fresh.tick(ethanol, 1, 2, Heat.HEATED, 1000, 1000, 0).limit());
        assertEquals(RefiningColumn.Limit.PRODUCT_FULL, fresh.tick(ethanol, 1, 2, Heat.HEATED, 1000, 0, 1).limit());
        assertEquals(RefiningColumn.Limit.NO_FEED, fresh.tick(ethanol, 1, 2, Heat.HEATED, 0, 1000, 1).limit());
    }
}
