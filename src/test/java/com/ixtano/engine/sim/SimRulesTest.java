/*
 * Tests the small rules the engine core rests on, in isolation. These cover how Induction combines
 * superchargers, intercoolers and nitrous into each cylinder's intake pressure and temperature,
 * and how Lubrication builds, dilutes, ages and refreshes its oil. The rest are pure curves for
 * mixture, knock, injector assist, intake dirt, manifold heat and the mean-speed filter. Cases
 * that flip the static Tuning switches save the old value and restore it in finally, since those
 * switches are shared with every other test in the run.
 */
package com.ixtano.engine.sim;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the engine core rests on: induction stages, oil, mixture, knock, intake dirt and pipe heat. */
class SimRulesTest {

    /**
     * Each cylinder gets its own new camshaft. Firing angles are 180 apart and cam angles 90
     * apart.
     */
    static List<CylinderModel> cylinders(int count) {
        List<CylinderModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new CylinderModel(CylinderSpec.CRUDE, CamProfiles.basic(), i * 180, new Camshaft(), i * 90));
        }
        return list;
    }

    /**
     * A supercharger on the given cylinders with its limit at the maximum and a fixed shaft speed.
     * Its boost then depends only on that speed and on whether it runs in parallel.
     */
    static Supercharger blower(List<CylinderModel> on, boolean parallel, double rpm) {
        Supercharger blower = new Supercharger(on);
        blower.limit = Supercharger.MAX_LIMIT;
        blower.parallel = parallel;
        blower.rpm = rpm;
        return blower;
    }

    static void settle(Induction induction, List<CylinderModel> cylinders) {
        // 200 ticks at density 1.0 let every stage settle to steady values before anything is
        // read.
        for (int i = 0; i < 200; i++) induction.tick(0, cylinders, 1.0);
    }

    @Test
    void inductionStagesSeriesParallelAndCooler() {
        List<CylinderModel> bank = cylinders(2);
        Induction induction = new Induction();
        // Both blowers run at half the design speed, so each stage gives the same boost, b.
        Supercharger first = blower(bank, false, Supercharger.DESIGN_RPM / 2);
        Supercharger second = blower(bank, false, Supercharger.DESIGN_RPM / 2);
        induction.superchargers.add(first);
        induction.superchargers.add(second);
        settle(induction, bank);
        // Two series stages multiply. With b = 0.2 the intake reads 1.2 × 1.2 = 1.44, while the
        // parallel case below reads 1.2.
        double stage = 1 + first.boost();
        assertEquals(stage * stage, bank.get(0).intakePressure(), 1e-9, "series stages multiply");
        double hot = bank.get(0).intakeTemperature();
        // The charge temperatures of the two stages multiply as well, and that value is kept as
        // the uncooled rise.
        assertEquals(first.chargeTemperature() * second.chargeTemperature(), hot, 1e-9);

        // The same two side by side share the air.
        first.parallel = second.parallel = true;
        settle(induction, bank);
        assertEquals(stage, bank.get(0).intakePressure(), 1e-9, "parallel stages average");

        // A cooler takes 60% of the rise and 4% of the boost.
        first.parallel = second.parallel = false;
        // The stages go back to series before the cooler is added. With b = 0.2, the intake
        // becomes 1 + 0.44 × 0.96 = 1.4224.
        induction.intercoolers.add(new Intercooler(bank));
        settle(induction, bank);
        assertEquals(1 + (stage * stage - 1) * 0.96, bank.get(0).intakePressure(), 1e-9);
        assertEquals(1 + (hot - 1) * 0.4, bank.get(0).intakeTemperature(), 1e-9);

        // Off, every stage counts for nothing and the air is ambient.
        boolean was = Tuning.forcedInduction;
        // With induction switched off, the density set to 0.9 passes straight to the intake and
        // the exhaust sits at 1.0, whatever the blowers are doing.
        Tuning.forcedInduction = false;
        try {
            induction.density = 0.9;
            settle(induction, bank);
            assertEquals(0.9, bank.get(1).intakePressure(), 1e-12);
            assertEquals(1.0, bank.get(1).exhaustPressure(), 1e-12);
        } finally {
            Tuning.forcedInduction = was;
        }
    }

    @Test
    void inductionCapsStackedBoostAndNitrousDoesNotCompound() {
        List<CylinderModel> bank = cylinders(1);
        Induction induction = new Induction();
        // Four blowers at four times the design speed would compound far past the cap. Intake is
        // held at 1 + MAX_STACK_BOOST, and nitrous multiplies that capped figure once.
        for (int i = 0; i < 4; i++) induction.superchargers.add(blower(bank, false, 4 * Supercharger.DESIGN_RPM));
        induction.nitrous.add(new Nitrous(bank, Nitrous.Feed.UNLIMITED));
        settle(induction, bank);
        double capped = 1 + Turbocharger.MAX_STACK_BOOST;
        assertEquals(capped * (1 + Nitrous.OXYGEN_GAIN * Balance.nitrousGain), bank.get(0).intakePressure(), 1e-9);
    }

    @Test
    void lubricationFilmDilutionAndAgeing() {
        // The oil starts with no film at all.
        Lubrication oil = new Lubrication(0);
        OilSupply plantOil = new OilSupply() {
            @Override public double draw(double mb) { return mb; }
            @Override public double lubricity() { return 0.6; }
        };
        // 400 updates of 0.05 cover 20 simulated seconds. The plant oil's lubricity of 0.6 is the
        // level the film settles toward.
        for (int i = 0; i < 400; i++) oil.update(0.1, 0.05, 5, plantOil);
        assertEquals(0.6, oil.film(), 0.01, "the film builds within seconds toward the oil's lubricity");
        // A zero in the first argument leaves the film as it was, even though no oil is supplied.
        oil.update(0, 0.05, 5, OilSupply.NONE);
        assertEquals(0.6, oil.film(), 0.01, "nothing changes at a standstill");

        oil.setFilm(1);
        // A dilution of 0.4 on a full film leaves an effective value of 0.8. boilOff(1) then
        // clears all of the fuel.
        oil.dilute(0.4);
        assertEquals(0.8, oil.effective(), 1e-9);
        oil.boilOff(1);
        assertEquals(0, oil.dilution());
        assertTrue(Lubrication.staticFactor(0) > Lubrication.staticFactor(1));
        // A NaN input yields a factor of 1 instead of spreading NaN into the friction.
        assertEquals(1, Lubrication.viscousFactor(Double.NaN));

        // 1000 units of ageing at normal stress, without a filter, must wear the condition below 1
        // and raise the drag above 1.
        oil.age(1000, oil.stress(Thermal.NORMAL, false));
        double aged = oil.condition();
        assertTrue(aged < 1 && oil.drag() > 1);
        oil.dilute(0.5);
        // refresh(500) moves the condition halfway back toward 1 and halves the dilution, from 0.5
        // to 0.25. For example, a condition of 0.7 would become 0.85.
        oil.refresh(500);
        assertEquals(aged + (1 - aged) * 0.5, oil.condition(), 1e-9);
        assertEquals(0.25, oil.dilution(), 1e-9);

        // A filter halves the stress and cleans fuel out; ageing off leaves the oil as it is.
        assertEquals(oil.stress(Thermal.NORMAL, false) / 2, oil.stress(Thermal.NORMAL, true), 1e-12);
        boolean was = Tuning.oilAgeing;
        // With ageing off, age leaves the condition alone and drag reads 1. Dilution still drops
        // below 0.25, so fuel keeps clearing out.
        Tuning.oilAgeing = false;
        try {
            double condition = oil.condition();
            oil.age(100, 1);
            assertEquals(condition, oil.condition());
            assertTrue(oil.dilution() < 0.25);
            assertEquals(1, oil.drag());
        } finally {
            Tuning.oilAgeing = was;
        }
    }

    @Test
    void mixtureKnockAndAssistCurves() {
        // balanced accepts 0.8 through 1.25 inclusive and rejects values just outside either end.
        assertTrue(Mixture.balanced(0.8) && Mixture.balanced(1.25));
        assertFalse(Mixture.balanced(0.79) || Mixture.balanced(1.26));
        assertTrue(Mixture.flameSpeed(0.5) < Mixture.flameSpeed(1.1));
        assertTrue(Mixture.efficiency(1.8) < Mixture.efficiency(1.05));
        // Extreme or NaN inputs must still give finite or positive results, so a bad reading
        // cannot poison the simulation.
        assertTrue(Double.isFinite(Mixture.efficiency(1e9)) && Mixture.flameSpeed(Double.NaN) > 0);

        // Intensity is 0 at 0.02 and reaches 1 at 0.35. Audibility switches on somewhere between
        // 0.03 and 0.3.
        assertEquals(0, Knock.intensity(0.02));
        assertEquals(1, Knock.intensity(0.35), 1e-12);
        assertFalse(Knock.audible(0.03));
        assertTrue(Knock.audible(0.3));
        // A knock of 0.01 causes no piston wear. At 0.3, setting the last flag to true lowers the
        // wear.
        assertEquals(0, Knock.pistonWear(0.01, 128, 1, false));
        assertTrue(Knock.pistonWear(0.3, 128, 1, true) < Knock.pistonWear(0.3, 128, 1, false));

        // limit(10, 2) gives 15, and a second argument of 0 leaves the 10 unchanged.
        assertEquals(15, InjectorAssist.limit(10, 2), 1e-12);
        assertEquals(10, InjectorAssist.limit(10, 0), 1e-12);
        assertTrue(InjectorAssist.delay(1, true) < 1 && InjectorAssist.burn(1, true) < 1);
    }

    @Test
    void intakeDirtAndManifoldGlow() {
        // Dirt is linear in the first argument over the second: 75 of 150 gives 0.5, it clamps at
        // 1, and a zero second argument gives 0 rather than a division by zero.
        assertEquals(0.5, IntakeAir.dirt(75, 150), 1e-12);
        assertEquals(1, IntakeAir.dirt(500, 150), 1e-12);
        assertEquals(0, IntakeAir.dirt(75, 0));
        // One unit of dirt with no filter costs 0.08, and an inline filter loses less than a
        // bypassed one.
        assertEquals(0.08, IntakeAir.loss(1, IntakeAir.Filter.NONE), 1e-12);
        assertTrue(IntakeAir.loss(1, IntakeAir.Filter.INLINE) < IntakeAir.loss(1, IntakeAir.Filter.BYPASSED));

        // hot has hysteresis: 2.4 stays cold unless the pipe is already glowing, while 2.6 glows
        // in a narrow pipe but not in a wide one.
        assertFalse(ManifoldHeat.hot(2.4, false, false));
        assertTrue(ManifoldHeat.hot(2.4, false, true), "a glowing pipe holds its glow a little below the threshold");
        assertTrue(ManifoldHeat.hot(2.6, false, false));
        assertFalse(ManifoldHeat.hot(2.6, true, false), "a wide pipe takes more heat");
        // A load of 3.75 on a wide pipe comes out at exactly 1.
        assertEquals(1, ManifoldHeat.load(3.75, true), 1e-12);
    }

    @Test
    void meanSpeedEasesTowardCyclesAndFollowsCranking() {
        MeanSpeed mean = new MeanSpeed();
        // The first update takes the value 40 directly, with no easing.
        mean.update(40, 0, 0, 0.05);
        assertEquals(40, mean.rpm());
        // The result, 50, is a quarter of the way from 40 to 80.
        mean.update(100, 80, 0.2, 0.05);
        assertEquals(40 + 40 * 0.25, mean.rpm(), 1e-9);
        // A NaN input resets the mean to 0 instead of storing NaN.
        mean.update(Double.NaN, 0, 0, 0.05);
        assertEquals(0, mean.rpm());
    }
}
