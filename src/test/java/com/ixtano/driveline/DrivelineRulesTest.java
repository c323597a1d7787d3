/*
 * Checks the rules beneath the driveline blocks by calling them directly: gear ratios and the
 * redstone signals that pick gears, the automatic gearbox's shift choice, the differential's
 * torque split and its summing side, and the governor's commanded speed and valve loop. The last
 * test is the only one that drives the game world. It builds with run commands and reads the
 * battery's stored energy with number, so its place, tick and measure steps must stay in that
 * order.
 */
package com.ixtano.driveline;

import static com.ixtano.start.Game.number;
import static com.ixtano.start.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtano.content.transmission.AutoGearbox;
import com.ixtano.content.transmission.Gears;
import com.ixtano.engine.sim.DifferentialSplit;
import com.ixtano.engine.sim.DifferentialSum;
import com.ixtano.engine.sim.Governor;

import org.junit.jupiter.api.Test;

/** The rules the driveline jobs rest on: gear ratios and shifting, the differential's split, the governor's hold, charging. */
class DrivelineRulesTest {

    @Test
    void gearRatiosStepFromTwelveToDirectAndSignalsPickSettings() {
        // First gear is 12:1 and top gear is direct. The loop then divides each neighbouring pair
        // to about 1.23, within 0.02, so the ratios step evenly between those two ends.
        assertEquals(12.0, Gears.ratio(Gears.FIRST));
        assertEquals(1.0, Gears.ratio(Gears.TOP));
        for (int gear = Gears.FIRST; gear < Gears.TOP; gear++)
            assertEquals(1.23, Gears.ratio(gear) / Gears.ratio(gear + 1), 0.02, "each gear about a quarter taller");
        // Neutral gives no output speed, and reverse turns backwards at a third of the input
        // speed.
        assertEquals(0f, Gears.speedModifier(Gears.NEUTRAL));
        assertEquals(-1 / 3f, Gears.speedModifier(Gears.REVERSE), 1e-6);
        // A signal of 0 returns -1 rather than a gear. Signals 14 and 15 select reverse and the
        // automatic.
        assertEquals(-1, Gears.fromSignal(0), "no signal leaves the panel in charge");
        assertEquals(Gears.REVERSE, Gears.fromSignal(14));
        assertEquals(Gears.AUTO, Gears.fromSignal(15));
        assertEquals("A", Gears.label(Gears.AUTO));
    }

    @Test
    void automaticDropsToAGearThatFitsAndClimbsOneAtATime() {
        // Overloaded in seventh: sixth would still carry 0.81 of the rating, so it drops to fifth.
        assertEquals(5, AutoGearbox.next(7, 1.0, 100));
        // The last argument is weighed against the dwell times. At 5 the down dwell has not yet
        // passed, so gear 7 stays even under full load.
        assertEquals(7, AutoGearbox.next(7, 1.0, 5), "inside the down dwell it holds");
        // A light load of 0.3 moves up a single gear once 100 is past the up dwell. At 10 it stays
        // in seventh.
        assertEquals(8, AutoGearbox.next(7, 0.3, 100), "light load: one gear up");
        assertEquals(7, AutoGearbox.next(7, 0.3, 10), "not before the up dwell");
        // This overload takes a profile and a flag. Passing false for the flag blocks the upshift
        // that the same load and time allow in the shorter form.
        assertEquals(7, AutoGearbox.next(AutoGearbox.Profile.NORMAL, 7, 0.3, 100, false), "nor while the speed moves");
        assertEquals(7, AutoGearbox.next(7, 0.65, 100), "between the thresholds it stays");
        // From neutral the automatic engages first gear. In top gear it cannot climb further, even
        // with no load and a long wait.
        assertEquals(Gears.FIRST, AutoGearbox.next(Gears.NEUTRAL, 0.5, 100));
        assertEquals(Gears.TOP, AutoGearbox.next(Gears.TOP, 0.0, 1000));
    }

    @Test
    void differentialSplitsByTheOtherSidesLoadAndSumsByTheMean() {
        // Each side's share follows the other side's load. With loads 1 and 3 and no lock, left
        // gets 3/(1+3) of 2, which is 1.5, and right gets 0.5.
        DifferentialSplit.Split open = DifferentialSplit.split(1, 3, 0);
        assertEquals(1.5, open.left());
        assertEquals(0.5, open.right());
        // A lock of 0.5 pulls the open split halfway toward even: 1.5 becomes 1.25 and 0.5 becomes
        // 0.75.
        DifferentialSplit.Split half = DifferentialSplit.split(1, 3, 0.5);
        assertEquals(1.25, half.left());
        assertEquals(0.75, half.right());
        // Full lock, or no load on either side, returns the shared EVEN constant rather than a
        // computed split.
        assertEquals(DifferentialSplit.Split.EVEN, DifferentialSplit.split(5, 0, 1), "full lock");
        assertEquals(DifferentialSplit.Split.EVEN, DifferentialSplit.split(0, 0, 0), "no load");
        // When one side carries no load, its share is clamped to MOST and the other side's to
        // CREEP, so nothing is divided by a zero load.
        DifferentialSplit.Split lost = DifferentialSplit.split(0, 4, 0);
        assertEquals(DifferentialSplit.MOST, lost.left(), "a side that lost its load: twice the input");
        assertEquals(DifferentialSplit.CREEP, lost.right());
        // A lock of 0 maps to redstone 0 and a full lock maps to 15.
        assertEquals(0, DifferentialSplit.signal(0));
        assertEquals(15, DifferentialSplit.signal(1));
        // The summing side outputs the mean of the two shaft speeds: (-40 + 60) / 2 = 50.
        assertEquals(50, DifferentialSum.outputRpm(-40, 60));
        assertEquals(20, DifferentialSum.outputCapacity(10, 30), "twice the weaker side");
    }

    @Test
    void governorHoldsItsSpeedAndRedstoneScalesIt() {
        // Results fixed by these cases: 300 with signal 5 is commanded at 100, signal 0 leaves 300
        // untouched, and 100 with signal 1 is raised to the MIN_COMMANDED floor.
        assertEquals(100, Governor.commanded(300, 5));
        assertEquals(300, Governor.commanded(300, 0));
        assertEquals(Governor.MIN_COMMANDED, Governor.commanded(100, 1));
        // ranged maps redstone 0 to the low end, 60, and redstone 15 to the high end, 160.
        assertEquals(60, Governor.ranged(60, 160, 0));
        assertEquals(160, Governor.ranged(60, 160, 15));
        // A plain engine: torque from the valve against a load that grows with speed.
        for (double load : new double[] {0.2, 0.5}) {
            // Each load gets a fresh governor, so no state from the previous run carries over into
            // the next.
            Governor governor = new Governor();
            double rpm = 30;
            for (int tick = 0; tick < 2000; tick++) {
                // update takes the current rpm, the 120 target and the 0.05 step. opening turns
                // its output into the valve fraction that drives the small engine model below.
                double valve = Governor.opening(governor.update(rpm, 120, 0.05));
                // An Euler step of that model: 400 times the valve as drive, a load term that
                // grows with speed, and a fixed loss of 20. At 0.05 per step, 2000 ticks gives 100
                // simulated seconds to settle within BAND of 120.
                rpm += (400 * valve - load * 4 * rpm - 20) * 0.05;
            }
            assertEquals(120, rpm, 120 * Governor.BAND, "load " + load);
        }
        // The valve is scaled onto redstone: full opening gives 15, and half gives 7.5, which
        // comes out as 8.
        assertEquals(15, Governor.signal(1.0));
        assertEquals(8, Governor.signal(0.5));
    }

    @Test
    void anAlternatorChargesATouchingBatteryByItsSpeedAndItsDial() {
        // The motor turns east into the alternator, with the battery directly beneath it. One tick
        // lets the blocks connect before the baseline reading is taken.
        run("motor -30 80 -14 64 facing=east", "place -29 80 -14 create_engines:alternator axis=x",
                "place -29 79 -14 create_engines:battery", "tick 1");
        // An energy amount of 0 reads the store without changing it. Each later reading subtracts
        // every earlier gain, so each 40-tick window is measured on its own.
        double start = number(run("energy -29 79 -14 0"), "now");
        run("tick 40");
        double full = number(run("energy -29 79 -14 0"), "now") - start;
        // The panel command changes the alternator's dial before the second window. Speed is the
        // same as in the first window, so only the dial accounts for the difference.
        run("panel -29 80 -14 1 1", "tick 40");
        double half = number(run("energy -29 79 -14 0"), "now") - start - full;
        assertTrue(full > 0, "charges while turning");
        assertEquals(full / 2, half, full * 0.05, "the 50% dial gives half the charge");
        // Dropping the motor from 64 to 32 halves the speed while the dial stays at half. The
        // third window is therefore compared with the second, not with the first.
        run("motor -30 80 -14 32", "tick 40");
        double slow = number(run("energy -29 79 -14 0"), "now") - start - full - half;
        assertEquals(half / 2, slow, half * 0.1, "half the speed, half the charge");
        // A negative amount asks to take 100 FE out of the battery, and the reply must report that
        // all 100 were taken.
        assertTrue(run("energy -29 79 -14 -100").get(0).startsWith("took 100 of 100 FE"));
    }
}
