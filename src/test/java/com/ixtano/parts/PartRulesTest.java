/*
 * Mixes pure rule checks (`Wear`, `ApexSeals`, `TurboWear`, `FiringPlanner`, `RotorPlanner`) with
 * checks that need the live game session from `Launcher.session()` for registered blocks, items
 * and a player. The in-game wear test builds its engines with `PartsJobsTest.bank` and forces
 * every failure roll through the static `WearKeeper.roller`. Both that field and the wear config
 * are process-wide, so they are reset in `finally` blocks. The sneak-placement test likewise
 * always clears the player's sneak flag.
 */
package com.ixtano.parts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtano.content.PartCompression;
import com.ixtano.content.PartInstallation;
import com.ixtano.content.WearRepairRecipes;
import com.ixtano.content.WearService;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.engine.WearKeeper;
import com.ixtano.engine.sim.ApexSeals;
import com.ixtano.engine.sim.TurboWear;
import com.ixtano.engine.sim.Wear;
import com.ixtano.engine.topology.FiringPlanner;
import com.ixtano.engine.topology.RotorPlanner;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CEItems;

import host.Launcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules the parts, wear and timing jobs rest on: which part a slot holds, when wear fails and mends, and firing orders. */
class PartRulesTest {

    @Test
    void aSlotGivesBackTheFormFittedAndForgetsItWhenEmptied() {
        // The session is started for its side effect: `CEBlocks` and `CEItems` need the game
        // registered before use.
        Launcher.session();
        // The slot is built from a presence property, the base item, the forged flag with its
        // item, and then the compression property with the high and low items.
        PartInstallation.Slot piston = new PartInstallation.Slot(CylinderBlock.HAS_PISTON, CEItems.PISTON, CylinderBlock.FORGED_PISTON,
                CEItems.FORGED_PISTON).withCompressions(CylinderBlock.COMPRESSION, CEItems.HIGH_COMPRESSION_PISTON, CEItems.LOW_COMPRESSION_PISTON);
        BlockState bare = CEBlocks.CYLINDER.getDefaultState();
        BlockState low = bare.setValue(CylinderBlock.HAS_PISTON, true).setValue(CylinderBlock.FORGED_PISTON, true)
                .setValue(CylinderBlock.COMPRESSION, PartCompression.LOW);
        // A compression piston also marks the forged grade; it must still come back as itself.
        assertTrue(CEItems.LOW_COMPRESSION_PISTON.isIn(piston.fitted(low)));
        // With the forged flag set but `STANDARD` compression, the slot hands back the forged
        // piston.
        assertTrue(CEItems.FORGED_PISTON.isIn(piston.fitted(low.setValue(CylinderBlock.COMPRESSION, PartCompression.STANDARD))));
        // Without the forged flag the plain piston comes back.
        assertTrue(CEItems.PISTON.isIn(piston.fitted(bare.setValue(CylinderBlock.HAS_PISTON, true))));
        // Emptying clears presence, the forged flag and compression together, back to the default
        // state.
        assertEquals(bare, piston.emptied(low), "a plain piston fitted later inherits nothing");
        // `withoutPiston` also resets `RINGS` to 0.
        assertEquals(0, CylinderBlock.withoutPiston(low.setValue(CylinderBlock.RINGS, 3)).getValue(CylinderBlock.RINGS), "rings sit on the piston");
    }

    @Test
    void wornPartsFailOnlyPastHalfWearAndMendOnlyInTheLightBand() {
        // Exactly 0.5 still gives 0, so the failure threshold is exclusive.
        for (double wear : new double[] {0, 0.3, 0.5}) {
            assertEquals(0, Wear.failureChance(wear, 128, 1));
            assertEquals(0, ApexSeals.failureChance(wear, 192, 1));
            assertEquals(0, TurboWear.failureChance(wear, 1, 1));
        }
        // Past half the chance rises with the cube of the excess: 0.75 is an eighth of full wear's.
        assertEquals(Wear.failureChance(1, 128, 1) / 8, Wear.failureChance(0.75, 128, 1), 1e-12);
        assertTrue(Wear.failureChance(1, 512, 1) > Wear.failureChance(1, 128, 1), "speed raises it");
        // The mendable band runs from somewhere above 0.10 up to 0.35. Both 0.2 and 0.35 are
        // inside it.
        assertFalse(Wear.repairable(0.10));
        assertTrue(Wear.repairable(0.2) && Wear.repairable(0.35));
        assertFalse(Wear.repairable(0.36));
        // A mend inside the band brings wear down to 0.10.
        assertEquals(0.10, Wear.repaired(0.3));
        // Outside the band `repaired` returns its input unchanged.
        assertEquals(0.5, Wear.repaired(0.5), "heavy wear needs a new part");
        Launcher.session();
        var worn = WearService.withWear(CEItems.PISTON.asStack(), 0.3);
        // The ordinary kit only mends parts inside the light band, so the piston at 0.6 is
        // refused.
        assertTrue(WearRepairRecipes.repairs(worn, CEItems.SERVICE_KIT.asStack()));
        assertFalse(WearRepairRecipes.repairs(WearService.withWear(CEItems.PISTON.asStack(), 0.6), CEItems.SERVICE_KIT.asStack()));
        // The creative kit mends even heavy wear.
        assertTrue(WearRepairRecipes.repairs(WearService.withWear(CEItems.PISTON.asStack(), 0.6), CEItems.CREATIVE_SERVICE_KIT.asStack()));
        assertFalse(WearRepairRecipes.repairs(CEItems.PISTON.asStack(), CEItems.CREATIVE_SERVICE_KIT.asStack()), "a new part needs nothing");
    }

    /** With every roll forced to fail, a part just past half wear fails at once and one just under half never does. */
    @Test
    void inTheGameAPartFailsOnlyPastHalfWear() {
        // These are console lines run in one go. Wear mode is switched on first so the rods' wear
        // counts.
        List<String> lines = new ArrayList<>(List.of("config wear.wearMode true"));
        // Two one-throw banks two blocks apart: z -48 has its rod at 0.49 wear and z -46 at 0.51.
        for (int z : new int[] {-48, -46}) {
            // The wear value is written into the rod item's data before the rod is fitted.
            lines.addAll(PartsJobsTest.bank(40, 64, z, "crank_throw", 1, "connecting_rod{\"create_engines:wear\":" + (z == -48 ? 0.49 : 0.51) + "}", "piston"));
            // Each bank gets a black box beside the throw, 250 mB of oil and a motor at 128 rpm
            // driving the crank from the west end.
            lines.addAll(List.of("place 42 65 " + z + " create_engines:black_box", "fill 41 66 " + z + " create_engines:engine_oil 250 east",
                    "motor 39 64 " + z + " 128 facing=east"));
        }
        // Run 60 ticks, stop both motors, read the cylinders, then give the black box 30 more
        // ticks before reading it.
        lines.addAll(List.of("tick 60", "motor 39 64 -48 0", "motor 39 64 -46 0", "goggles 41 65 -48", "goggles 41 65 -46", "tick 30", "goggles 42 65 -46"));
        // With the roller forced, every wear roll that can fail does. The roller is static, so it
        // is cleared in `finally` or later tests would keep failing parts.
        WearKeeper.roller = () -> 0.0;
        String shown;
        try {
            shown = com.ixtano.start.Game.flat(Launcher.session().run(lines));
        } finally {
            WearKeeper.roller = null;
            Launcher.session().run(List.of("config wear.wearMode false"));
        }
        assertTrue(shown.contains("Connecting rod wear: 49%") && shown.contains("A rod was thrown"), shown);
        // The thrown-rod message comes after the z -48 readout, so it belongs to the z -46 engine
        // that was past half.
        assertTrue(shown.indexOf("A rod was thrown") > shown.indexOf("Connecting rod wear: 49%"), "only the rod past half went");
        assertTrue(shown.contains("ago: a connecting rod was thrown"), "the black box keeps the event: " + shown);
    }

    @Test
    void aDryBoreSeizesAndACriticallyHotHeadWarpsAfterItsTime() {
        // A thin film at 256 rpm scores 2 a second: 60 s to seize; a good film drains the score again.
        double dry = 0;
        // 59 seconds at 2 a second gives 118, still short of seizing. One more second reaches 120.
        for (int s = 0; s < 59; s++) dry = Wear.dryTime(dry, 0.1, 0.7, 256, 1, false);
        assertFalse(Wear.seizes(dry));
        assertTrue(Wear.seizes(Wear.dryTime(dry, 0.1, 0.7, 256, 1, false)));
        // A film of 1 takes the same 2 a second back off.
        assertEquals(dry - 2, Wear.dryTime(dry, 1, 0.7, 256, 1, false), 1e-9);
        // At the critical temperature heat soak builds a second a second: the head warps after 180 s, not before.
        double soak = 0;
        // After 179 seconds the soak is 179. The 180th second makes the head warp.
        for (int s = 0; s < 179; s++) soak = Wear.heatSoak(soak, Wear.CRITICAL, 1);
        assertFalse(Wear.warps(soak));
        assertTrue(Wear.warps(Wear.heatSoak(soak, Wear.CRITICAL, 1)));
        // Just under `CRITICAL` the blow chance is zero.
        assertEquals(0, Wear.heatBlowChance(Wear.CRITICAL - 0.01, 1), "below critical the heat alone blows nothing");
    }

    @Test
    void theFiringPlannerSpacesFourCylindersEvenlyAndRotorsGoHalfATurnApart() {
        // The four cylinders sit on cranks 0 to 3, all with bore 0, each on its own lobe 0 to 3.
        List<FiringPlanner.Cylinder> inline = List.of(new FiringPlanner.Cylinder(0, 0, 0), new FiringPlanner.Cylinder(1, 0, 1),
                new FiringPlanner.Cylinder(2, 0, 2), new FiringPlanner.Cylinder(3, 0, 3));
        // The throw and lobe arrays start at zero. `SMOOTH` is free to set both.
        FiringPlanner.Plan smooth = FiringPlanner.solve(FiringPlanner.Style.SMOOTH, 1, new double[4], new double[4], inline);
        assertTrue(smooth.even());
        double[] gaps = FiringPlanner.intervals(smooth.fireAngles());
        // The firing order is not checked, only the gaps, so they are sorted first. Four gaps of
        // 180° make the two turns of the cycle.
        Arrays.sort(gaps);
        assertArrayEquals(new double[] {180, 180, 180, 180}, gaps, 0.5);
        // Throws fixed as a flat-plane four (0, 180, 180, 0): only the lobes move, and that is enough.
        FiringPlanner.Plan cams = FiringPlanner.solve(FiringPlanner.Style.CAMS_ONLY, 1, new double[] {0, 180, 180, 0}, new double[4], inline);
        assertTrue(cams.even());
        assertArrayEquals(new double[] {0, 180, 180, 0}, cams.throwAngles(), 1e-9);
        // Every lobe angle has to land on a whole `LOBE_STEP`.
        for (int i = 0; i < 4; i++) assertEquals(0, cams.lobeAngles()[i] % FiringPlanner.LOBE_STEP, 1e-9);
        // Two cylinders on one lobe follow the first one: all four sharing a lobe cannot be evened out.
        List<FiringPlanner.Cylinder> shared = inline.stream().map(c -> new FiringPlanner.Cylinder(c.crank(), c.bore(), 0)).toList();
        // With one lobe shared by all four cylinders they all fire together, so no even plan
        // exists.
        assertFalse(FiringPlanner.solve(FiringPlanner.Style.CAMS_ONLY, 1, new double[4], new double[1], shared).even());
        // With no throw angles and two rotors, the planner places them 180° apart.
        RotorPlanner.Plan rotors = RotorPlanner.solve(1, new double[0], new double[] {0, 0});
        assertTrue(rotors.even());
        assertEquals(180, Math.abs(rotors.phases()[0] - rotors.phases()[1]), 1e-9);
    }

    @Test
    void aCylinderSneakPlacedBesideAThrowNeverReplacesTheBlocksThere() {
        // A throw along x with stone above the cell just south of it, at y 65 and y 66.
        Launcher.session().run(List.of("place 60 64 -40 create_engines:crank_throw axis=x",
                "place 60 65 -39 minecraft:stone", "place 60 66 -39 minecraft:stone"));
        Minecraft minecraft = Minecraft.getInstance();
        ItemStack cylinder = new ItemStack(CEBlocks.CYLINDER.get());
        // A sneaking click on the throw's top near its south edge asks for the cell diagonal to it, which stone fills.
        BlockHitResult hit = new BlockHitResult(new Vec3(60.5, 65, -39.1), Direction.UP, new BlockPos(60, 64, -40), false);
        // Sneak is set on the client player and always cleared in `finally`, so later tests do not
        // place or use items while sneaking.
        minecraft.player.setShiftKeyDown(true);
        try {
            BlockPlaceContext context = new BlockPlaceContext(minecraft.level, minecraft.player, InteractionHand.MAIN_HAND, cylinder, hit);
            // The placement is refused outright.
            assertEquals(InteractionResult.FAIL, ((BlockItem) cylinder.getItem()).place(context));
        } finally {
            minecraft.player.setShiftKeyDown(false);
        }
        // The upper stone is still there, so the refused placement left the column above the
        // diagonal cell alone.
        assertTrue(minecraft.level.getBlockState(new BlockPos(60, 66, -39)).is(Blocks.STONE));
    }
}
