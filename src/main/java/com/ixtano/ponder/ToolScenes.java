/*
 * Builds the Ponder tutorial scenes for the engine tools and instruments, one static method per
 * scene, each taking the Ponder SceneBuilder and SceneBuildingUtil. Each method follows the same
 * order: wrap the builder in Create's CreateSceneBuilder, set the title and base plate, reveal the
 * floor layer, set crank throws and cam lobes through SceneHelpers, reveal the engine, then
 * alternate overlay text with idles and finish with markAsFinished. Nearly every text is followed
 * by idles that add up to its display time plus ten ticks, so one message clears before the next
 * appears. The methods share no state; each works only on the scene it is given.
 */
package com.ixtano.ponder;

import com.ixtano.content.CasingPaint;
import com.ixtano.content.WallSheetJoins;
import com.ixtano.content.plate.MakerPlateBlock;
import com.ixtano.content.plate.MakerPlateBlockEntity;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CEItems;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Ponder scenes for the engine tools and instruments. */
public final class ToolScenes {

    /**
     * Private so that this holder of static scene methods is never instantiated.
     */
    private ToolScenes() {}

    /**
     * Shows a four-throw engine set by hand for paired firing, then what the Timing Tool changes,
     * its sneak-selected modes and its tune mode. The plate is 8 wide because the crank and cam
     * lines run from x=1 to x=6.
     */
    public static void timingTool(SceneBuilder builder, SceneBuildingUtil util) {
        // Every later step goes through this wrapper rather than through the raw builder passed
        // in.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("timing_tool", "Setting a Firing Order");
        // The plate starts at x=0, z=0 and is 8 blocks square, so the layer-0 floor revealed next
        // covers x and z from 0 to 7.
        scene.configureBasePlate(0, 0, 8);
        // The floor is revealed first so that the engine blocks drop onto it.
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // Four cylinders: crankshaft, cylinders and heads, camshaft.
        Selection crank = util.select().fromTo(1, 1, 3, 6, 1, 3);
        // The crank row above is y=1, z=3 from x=1 to x=6: the four throws are x=2 to x=5, with
        // one extra block at each end. Here the cylinders sit at y=2 and the heads at y=3 along
        // x=2..5, plus the y=3 rows beside the heads at z=2 and z=4. That makes the engine section
        // three blocks deep at head height.
        Selection engine = util.select().fromTo(2, 2, 3, 5, 3, 3)
                .add(util.select().fromTo(2, 3, 2, 5, 3, 2))
                .add(util.select().fromTo(2, 3, 4, 5, 3, 4));
        // The cam line sits one block above the heads at y=4 and spans the same x=1..6 as the
        // crank.
        Selection cam = util.select().fromTo(1, 4, 3, 6, 4, 3);

        // Indexed by cylinder starting at x=2. So x=2 and x=5 get step 0, and x=3 and x=4 get step
        // 12: the outer pair share one value and the inner pair the other.
        int[] throwSteps = {0, 12, 12, 0}; // two pairs of in-phase throws
        for (int i = 0; i < 4; i++) {
            // Each throw and its lobe share the column x=2+i, the crank at y=1 and the cam at y=4,
            // so each lobe is derived from the same step as the throw below it. For i=1, the throw
            // at (3,1,3) gets 12 and the lobe at (3,4,3) gets lobeFor(12, UP, false).
            SceneHelpers.setThrow(scene, util.select().position(2 + i, 1, 3), throwSteps[i]);
            SceneHelpers.setLobe(scene, util.select().position(2 + i, 4, 3), SceneHelpers.lobeFor(throwSteps[i], Direction.UP, false));
        }

        // The three sections drop in only after the throws and lobes are set, so they appear
        // already timed.
        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.world().showSection(cam, Direction.DOWN);
        // The cam turns at 16 against the crank's 32, which is half its speed. The precision parts
        // scene keeps the same 2:1 ratio.
        scene.world().setKineticSpeed(crank, 32f);
        scene.world().setKineticSpeed(cam, 16f);
        scene.idle(20);

        // The red text points at the cam over the second cylinder, one of the inner pair set to
        // step 12.
        scene.overlay().showText(110)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .text("Set by hand, every crank throw and every cam lobe is a value to work out. Built like this, the cylinders fire in pairs and the engine is lumpy.")
                .pointAt(util.vector().topOf(3, 4, 3))
                .placeNearTarget();
        // The idle is the text's 110 ticks plus 10. Most idles in this file follow that pattern.
        scene.idle(120);

        // Using the tool sets the engine up properly on the first press.
        scene.overlay().showControls(util.vector().blockSurface(util.grid().at(3, 1, 3), Direction.NORTH),
                net.createmod.catnip.math.Pointing.RIGHT, 50).rightClick().withItem(CEItems.TIMING_TOOL.asStack());
        // The 50-tick click hint above is drawn on the north face of the second throw's crank
        // block and changes nothing by itself. The lobes are reset only after this 15-tick pause.
        scene.idle(15);
        // The tool retimes the lobes of the last two cylinders.
        SceneHelpers.setLobe(scene, util.select().position(4, 4, 3), SceneHelpers.lobeFor(12, Direction.UP, true));
        // Together with the line above, only the lobes at x=4 and x=5 are reset. Each keeps the
        // step of the throw below it (12 at x=4, 0 at x=5), and only the boolean changes to true.
        // The lobes at x=2 and x=3 stay as the loop set them, and no throw is touched.
        SceneHelpers.setLobe(scene, util.select().position(5, 4, 3), SceneHelpers.lobeFor(0, Direction.UP, true));
        // The keyframe lets a viewer jump straight to the retimed state.
        scene.overlay().showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Use a Timing Tool on any block of the engine. It works out the most even firing the layout allows and sets every throw and lobe to it, then tells you the firing order.")
                .pointAt(util.vector().topOf(4, 4, 3))
                .placeNearTarget();
        scene.idle(140);

        // No world change accompanies the mode text; the modes are shown in words only.
        scene.overlay().showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("Sneak-use it to change what it may set: any throw angle (smooth), quarter turns (cross-plane V8), half turns (flat-plane), or cams only, which leaves the crank as built. One more press sets it to tune.")
                .pointAt(util.vector().topOf(2, 4, 3))
                .placeNearTarget();
        scene.idle(140);

        // This caveat has no keyframe, so it plays straight on from the previous stop.
        scene.overlay().showText(120)
                .colored(PonderPalette.WHITE)
                .text("Some layouts can't fire evenly, such as a 90° V12, and a cam lobe shared by two cylinders can only time one of them. The tool says so, and gets as close as it can.")
                .pointAt(util.vector().topOf(5, 4, 3))
                .placeNearTarget();
        scene.idle(130);

        // The tune-mode texts stage nothing in the world. Both point at the cam above the first
        // cylinder while the engine keeps turning at its set speeds.
        scene.overlay().showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Set to tune, it times nothing. Used on a running engine, it sets every injector's Fuel Metering to a balanced mixture at the speed the engine is turning, so run it at its working speed and load first.")
                .pointAt(util.vector().topOf(2, 4, 3))
                .placeNearTarget();
        scene.idle(140);
        scene.overlay().showText(100)
                .colored(PonderPalette.GREEN)
                .text("Heads whose fuel a MAF Sensor or a closed fuel rack already holds are left alone. Above the tuned speed the mixture drifts rich again.")
                .pointAt(util.vector().topOf(2, 4, 3))
                .placeNearTarget();
        scene.idle(110);

        // Closes the scene after the last idle, so the final text has run its full time first.
        scene.markAsFinished();
    }

    /**
     * The precision parts: the Precision Cylinder and Cylinder Head, the Forged Piston and the
     * Precision Injector.
     */
    public static void precisionParts(SceneBuilder builder, SceneBuildingUtil util) {
        // A single-throw rig on a 5-wide plate. The crank, the cams and the cylinder show first;
        // the head and its pipes follow, and only then does the rig start turning.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("precision_parts", "Precision Parts");
        scene.configureBasePlate(0, 0, 5);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // A single throw: crank, cylinder, head with its pipes, and the cam line on top.
        Selection crank = util.select().fromTo(1, 1, 2, 3, 1, 2);
        // The crank sits at y=1 from x=1 to x=3, with its throw in the middle at (2,1,2). The cam
        // line matches it at y=4, two blocks above the cylinder at y=2.
        Selection cams = util.select().fromTo(1, 4, 2, 3, 4, 2);
        Selection cylinder = util.select().position(2, 2, 2);
        Selection head = util.select().position(2, 3, 2);
        // The pipe blocks flank the head to the north and south at z=1 and z=3, so they are
        // revealed with the head rather than with the cylinder.
        Selection pipes = util.select().position(2, 3, 1).add(util.select().position(2, 3, 3));

        // The throw is step 0. The lobe above it is given the raw value 18 instead of a value from
        // lobeFor as in the timing scene.
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 2), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 2), 18);

        // The crank and cams appear before the cylinder, so the first text is about the cylinder
        // alone.
        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(cams, Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(cylinder, Direction.DOWN);
        scene.idle(10);

        scene.overlay().showText(110)
                .attachKeyFrame()
                .text("A Precision Cylinder has a machined liner. It squeezes the charge harder and rubs less, so each stroke makes more work for the same fuel.")
                .pointAt(util.vector().topOf(2, 2, 2))
                .placeNearTarget();
        scene.idle(120);

        // The head drops on, the pipes with it.
        scene.world().showSection(head, Direction.DOWN);
        // The pipes drop in on the same tick as the head.
        scene.world().showSection(pipes, Direction.DOWN);
        scene.idle(10);
        scene.overlay().showText(120)
                .attachKeyFrame()
                .text("A Precision Cylinder Head has four valves and a pent roof. It breathes about half as freely again, which matters most at speed, and lights the charge sooner.")
                .pointAt(util.vector().topOf(2, 3, 2))
                .placeNearTarget();
        // Speeds are set only once the head is on and its text is up, so the rig stands still
        // through the cylinder text. The cams run at 32, half the crank's 64.
        scene.world().setKineticSpeed(crank, 64f);
        scene.world().setKineticSpeed(cams, 32f);
        scene.idle(130);

        // Neither the piston nor the injector is placed as a block; this text points back at the
        // cylinder.
        scene.overlay().showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("Two parts are installed like their ordinary versions: a Forged Piston, which is lighter and drags less, and a Precision Injector, which atomises the fuel so it ignites sooner and burns faster.")
                .pointAt(util.vector().topOf(2, 2, 2))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay().showText(120)
                .colored(PonderPalette.GREEN)
                .text("Each part helps on its own and they add up. A fully precision engine rates well over half as much again as a crude one, and a turbocharger multiplies that. They are made from Precision Mechanisms.")
                .pointAt(util.vector().topOf(2, 3, 2))
                .placeNearTarget();
        scene.idle(130);

        scene.markAsFinished();
    }

    /**
     * The Bank Builder, which places a whole bank of cylinders on a crankshaft in one click, in
     * the layout it is set to.
     */
    public static void bankBuilder(SceneBuilder builder, SceneBuildingUtil util) {
        // The plate is 7 wide, since banks must fit on several sides of the throws.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("bank_builder", "Laying Out a Bank");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // The crank is raised to y=3 so that a bank hung below it, at y=1..2, still clears the
        // floor at y=0. The throws that carry banks are x=2 and x=4.
        Selection crank = util.select().fromTo(1, 3, 3, 5, 3, 3);
        // The banks on the top, bottom and north faces of the two throws.
        Selection up = util.select().fromTo(2, 4, 3, 2, 5, 3).add(util.select().fromTo(4, 4, 3, 4, 5, 3));
        // Each bank selection covers two blocks outward from both throws at x=2 and x=4. Up is
        // y=4..5, down is y=1..2 and north is z=1..2, all on the throw row.
        Selection down = util.select().fromTo(2, 1, 3, 2, 2, 3).add(util.select().fromTo(4, 1, 3, 4, 2, 3));
        Selection north = util.select().fromTo(2, 3, 1, 2, 3, 2).add(util.select().fromTo(4, 3, 1, 4, 3, 2));
        // The two upright banks of a vee, set diagonally to the throws.
        Selection vee = util.select().fromTo(2, 4, 2, 2, 5, 2).add(util.select().fromTo(4, 4, 2, 4, 5, 2))
                .add(util.select().fromTo(2, 4, 4, 2, 5, 4)).add(util.select().fromTo(4, 4, 4, 4, 5, 4));
        // The vee above is made of the y=4..5 columns one block to each side of the throws, at z=2
        // and z=4: four columns in all, two per throw. This throw at x=2 is the one every pointer
        // aims at.
        BlockPos throwPos = util.grid().at(2, 3, 3);

        // No kinetic speed is set anywhere in this scene; the crank only appears.
        scene.world().showSection(crank, Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(100)
                .attachKeyFrame()
                .text("Every cylinder wants a block, a head, a piston, a rod and an injector. The Bank Builder places a whole bank in one click.")
                .pointAt(util.vector().topOf(throwPos))
                .placeNearTarget();
        scene.idle(110);

        // The click hint sits on the throw's top face, pointing down, for 50 ticks. After 15 ticks
        // the up bank appears as its result.
        scene.overlay().showControls(util.vector().blockSurface(throwPos, Direction.UP),
                net.createmod.catnip.math.Pointing.DOWN, 50).rightClick()
                .withItem(new ItemStack(CEItems.BANK_BUILDER.get()));
        scene.idle(15);
        scene.world().showSection(up, Direction.DOWN);

        // The up bank fills both throws at once, matching the text's claim that it builds on every
        // throw of the crankshaft.
        scene.overlay().showText(120)
                .attachKeyFrame()
                .text("Use it on a throw: the cylinder and head go on the face you click, on every throw of the crankshaft. It takes blocks, pistons, rods and injectors from your pockets, and spark plugs too if you carry any: a diesel needs none.")
                .pointAt(util.vector().topOf(2, 5, 3))
                .placeNearTarget();
        scene.idle(130);

        // Sneak-use steps it through the layouts and the parts it uses.
        scene.overlay().showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("Sneak-use steps through its layouts, inline, vee, flat, W and X, and each time round swaps between standard and precision parts. Set to precision, it also upgrades the standard parts already on the throws.")
                .pointAt(util.vector().topOf(throwPos))
                .placeNearTarget();
        scene.idle(130);

        // The opposite face of a flat bank goes with it.
        scene.overlay().showText(80)
                .colored(PonderPalette.BLUE)
                .text("Flat builds the opposite face as well, for a boxer.")
                .pointAt(util.vector().blockSurface(throwPos, Direction.DOWN))
                .placeNearTarget();
        // The 80-tick flat text is spanned by a 20-tick idle, the down bank's reveal and a 70-tick
        // idle. Together that keeps the usual total of the text's time plus 10.
        scene.idle(20);
        scene.world().showSection(down, Direction.UP);
        scene.idle(70);
        // Both flat banks are hidden, each in its own direction, before the vee is shown on its
        // own.
        scene.world().hideSection(up, Direction.UP);
        scene.world().hideSection(down, Direction.DOWN);
        scene.idle(20);

        // A vee fills in both upright banks in one go.
        scene.overlay().showText(70)
                .colored(PonderPalette.GREEN)
                .text("Vee builds two upright banks diagonal to the throw, one to each side, for a 90 degree V.")
                .pointAt(util.vector().topOf(throwPos))
                .placeNearTarget();
        // Same split as the flat step: the vee drops in 20 ticks into the 70-tick text, and the
        // following 60 ticks make up its time plus 10.
        scene.idle(20);
        scene.world().showSection(vee, Direction.DOWN);
        scene.idle(60);
        // The cam line and the gearing named here are not built in the scene; the vee stays as
        // bare banks.
        scene.overlay().showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Carry a Camshaft and Cam Lobes and it lays the cam line too: beside each cylinder block, or in a vee's valley, where one lobe times both. Gear it to half the crank's speed, add pipes and fuel, and let the Timing Tool set the firing order.")
                .pointAt(util.vector().topOf(throwPos))
                .placeNearTarget();
        scene.idle(140);
        // The vee is hidden before the W, so the W starts from an empty crank.
        scene.world().hideSection(vee, Direction.UP);
        scene.idle(20);

        // The W: the clicked face and both beside it.
        scene.world().showSection(up, Direction.DOWN);
        // The W is built from three existing selections revealed from three directions together:
        // up, down and north. The pointer aims at the north face, treated as the clicked one.
        scene.world().showSection(down, Direction.UP);
        scene.world().showSection(north, Direction.SOUTH);
        scene.idle(15);
        scene.overlay().showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.WHITE)
                .text("W builds three banks, the face you click and both beside it, as here, with a cam line in each valley. X builds all four. Not every W fires evenly: eight throws of three cannot, nine with a bank left off three can, and so can six throws of an X.")
                .pointAt(util.vector().blockSurface(throwPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(140);

        // The blueprint mode is described only; nothing in the world changes.
        scene.overlay().showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("With a recorded Blueprint in the other hand it builds that whole engine instead, crankshaft first, from the parts you carry. An outline shows where it will go: see Recording an Engine.")
                .pointAt(util.vector().blockSurface(throwPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(130);

        scene.markAsFinished();
    }

    /**
     * The Dynamometer, which measures an engine's torque and power curve.
     */
    public static void dyno(SceneBuilder builder, SceneBuildingUtil util) {
        // Lays out the engine shared with the black box scene. The crank runs along y=2, z=3 from
        // x=1 to x=3, the cylinder and head stand above x=2, and the instrument sits under the
        // crank's east end at (3,1,3).
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("dyno", "The Dynamometer");
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // A single cylinder on its crankshaft, with the dyno beneath the crank.
        Selection crank = util.select().fromTo(1, 2, 3, 3, 2, 3);
        // The engine section is the cylinder at y=3 and the head at y=4, both at x=2.
        Selection engine = util.select().fromTo(2, 3, 3, 2, 4, 3);
        // A Selection for the reveal and a BlockPos for the pointers, both naming the same cell.
        // The next line sets that cell's throw to step 0.
        Selection dyno = util.select().position(3, 1, 3);
        BlockPos dynoPos = util.grid().at(3, 1, 3);
        SceneHelpers.setThrow(scene, util.select().position(2, 2, 3), 0);

        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        // The engine is already turning at 48 when the dyno appears, so the dyno arrives against a
        // running engine.
        scene.world().setKineticSpeed(crank, 48f);
        scene.idle(20);

        scene.overlay().showText(100)
                .attachKeyFrame()
                .text("How much can this engine carry, and at what speed? The Dynamometer answers.")
                .pointAt(util.vector().topOf(2, 4, 3))
                .placeNearTarget();
        scene.idle(110);

        scene.world().showSection(dyno, Direction.UP);
        scene.idle(15);
        // Successive texts point at different faces of the dyno: north, up, up again, then east
        // for the redstone output.
        scene.overlay().showText(120)
                .attachKeyFrame()
                .text("Set it against any crankshaft block, cylinder or head. Goggles on it draw the engine's torque and power at each speed, with the peaks and the powerband.")
                .pointAt(util.vector().blockSurface(dynoPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay().showText(110)
                .colored(PonderPalette.BLUE)
                .text("It shows what the engine is rated for, in SU and horsepower: after its fuel, mixture, boost and how roughly it runs.")
                .pointAt(util.vector().blockSurface(dynoPos, Direction.UP))
                .placeNearTarget();
        scene.idle(120);

        // Before and after a change.
        scene.overlay().showText(110)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("Change a part and it measures again. Goggles then set the new run against the last one: its peak power, peak torque and powerband, each up or down.")
                .pointAt(util.vector().blockSurface(dynoPos, Direction.UP))
                .placeNearTarget();
        // No part is actually changed and no second run is staged; the comparison is described in
        // words only.
        scene.idle(120);

        scene.overlay().showText(100)
                .colored(PonderPalette.GREEN)
                .text("It gives a redstone signal that rises as the engine's speed climbs to the speed of its peak power: a shift light for a transmission.")
                .pointAt(util.vector().blockSurface(dynoPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(110);

        scene.markAsFinished();
    }

    /**
     * The Maker's Plate, a nameplate for an engine that changes nothing about how it runs.
     */
    public static void makerPlate(SceneBuilder builder, SceneBuildingUtil util) {
        // Reuses the dyno scene's engine layout. Here the plate sits on the south side of the
        // crank's east end, at (3,2,4), instead of below it.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("maker_plate", "The Maker's Plate");
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        Selection crank = util.select().fromTo(1, 2, 3, 3, 2, 3);
        Selection engine = util.select().fromTo(2, 3, 3, 2, 4, 3);
        Selection plate = util.select().position(3, 2, 4);
        BlockPos platePos = util.grid().at(3, 2, 4);

        // One cylinder, because the engine is not the point: the plate is.
        SceneHelpers.setThrow(scene, util.select().position(2, 2, 3), 0);

        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.world().setKineticSpeed(crank, 48f);
        scene.idle(20);

        scene.overlay().showText(100)
                .attachKeyFrame()
                .text("Every engine builder puts a name on their work. The Maker's Plate is that nameplate.")
                .pointAt(util.vector().topOf(2, 4, 3))
                .placeNearTarget();
        scene.idle(110);

        // The plate goes on a solid face of the running engine, already named.
        scene.world().showSection(plate, Direction.NORTH);
        // The name and builder are written straight into the block entity right after the reveal;
        // the scene performs no anvil renaming.
        scene.world().modifyBlockEntity(platePos, MakerPlateBlockEntity.class, be -> be.setNameAndBuilder("Old Faithful", "You"));
        scene.idle(15);
        scene.overlay().showText(120)
                .attachKeyFrame()
                .text("Screw it to any solid part of the engine. Rename it on an anvil first and the name is engraved on the plate, with the name of whoever placed it.")
                .pointAt(util.vector().blockSurface(platePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(130);

        // The click hint carries no item, standing for the empty-hand use. The 50-tick idle
        // outlasts the 40-tick hint before the text starts, and no figures are stamped until later
        // in the scene.
        scene.overlay().showControls(util.vector().blockSurface(platePos, Direction.SOUTH),
                net.createmod.catnip.math.Pointing.RIGHT, 40).rightClick();
        scene.idle(50);
        scene.overlay().showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("Use it with an empty hand once the engine's curve has been measured, as a Dynamometer does, and it stamps the engine's peak power and peak torque. Goggles read them back.")
                .pointAt(util.vector().blockSurface(platePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay().showText(100)
                .colored(PonderPalette.GREEN)
                .text("It is for looks and bragging: it changes nothing about how the engine runs.")
                .pointAt(util.vector().blockSurface(platePos, Direction.UP))
                .placeNearTarget();
        scene.idle(110);

        // Dye paints the face.
        scene.overlay().showControls(util.vector().blockSurface(platePos, Direction.SOUTH),
                net.createmod.catnip.math.Pointing.RIGHT, 40).rightClick()
                .withItem(new ItemStack(Items.CYAN_DYE));
        scene.idle(20);
        // Each finish call gives two paints and a boolean. This one sets the face to cyan with no
        // rim paint and the boolean false, right after the 20-tick pause following the cyan dye
        // hint.
        scene.world().modifyBlockEntity(platePos, MakerPlateBlockEntity.class,
                be -> be.finish(CasingPaint.CYAN, CasingPaint.NONE, false));
        scene.idle(30);

        // Sneaking aims the dye at the rim.
        scene.overlay().showControls(util.vector().blockSurface(platePos, Direction.SOUTH),
                net.createmod.catnip.math.Pointing.RIGHT, 40).rightClick().whileSneaking()
                .withItem(new ItemStack(Items.BLACK_DYE));
        scene.idle(20);
        // Cyan is passed again together with black and the boolean true, so the face keeps the
        // colour from the previous step while the rim changes.
        scene.world().modifyBlockEntity(platePos, MakerPlateBlockEntity.class,
                be -> be.finish(CasingPaint.CYAN, CasingPaint.BLACK, true));
        scene.idle(20);
        scene.overlay().showText(130)
                .attachKeyFrame()
                .text("A dye colours its face, or its rim when sneaking or when you click the rim itself, and a bucket of water washes it back to brass. A glow ink sac makes the text glow; an ink sac puts it out.")
                .pointAt(util.vector().blockSurface(platePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(140);

        // Stamp sample figures on the plate.
        scene.world().modifyBlockEntity(platePos, MakerPlateBlockEntity.class,
                be -> be.stamp(new com.ixtano.engine.sim.PlateFigures(200f, 96, 30_000f, 192)));
        // The figures above go straight into the block entity, since the scene has no dynamometer
        // to measure them.
        scene.idle(20);
        scene.overlay().showText(140)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("A stamped plate carries a class, from D up through C, B, A, S1 and S2 to X, and a rating from 100 to 999, worked out from its peak power and peak torque.")
                .pointAt(util.vector().blockSurface(platePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(150);

        // The fading is described only; the scene leaves the stamp as it is.
        scene.overlay().showText(130)
                .colored(PonderPalette.RED)
                .text("Change the engine after stamping it and the figures fade: the stamp is out of date until it is stamped again. Wear never counts.")
                .pointAt(util.vector().blockSurface(platePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(140);

        // A second plate placed beside the first, joined to it the way adjacent framed blueprints join.
        BlockPos besidePos = util.grid().at(2, 2, 4);
        // besidePos is x=2, one block west of the first plate on the same z=4 row. The new block's
        // state starts from the default with FACING set to SOUTH and JOIN_RIGHT set. The next line
        // sets JOIN_LEFT on the first plate, so each side of the pair carries its own join flag.
        scene.world().setBlock(besidePos, CEBlocks.MAKER_PLATE.getDefaultState()
                .setValue(MakerPlateBlock.FACING, Direction.SOUTH)
                .setValue(WallSheetJoins.JOIN_RIGHT, true), false);
        scene.world().modifyBlock(platePos, s -> s.setValue(WallSheetJoins.JOIN_LEFT, true), false);
        // The new plate gets the same cyan face, black rim and true flag as the first, so the
        // joined pair shows a single finish.
        scene.world().modifyBlockEntity(besidePos, MakerPlateBlockEntity.class,
                be -> be.finish(CasingPaint.CYAN, CasingPaint.BLACK, true));
        // The block is set, joined and painted before it is revealed, so it appears already
        // finished.
        scene.world().showSection(util.select().position(besidePos), Direction.NORTH);
        scene.idle(20);
        scene.overlay().showText(130)
                .attachKeyFrame()
                .text("Plates side by side join into one bigger plate, as framed blueprints do, up to 8 by 8 when they make a full rectangle. The name and figures stretch across it, and a dye on any part finishes all of it.")
                .pointAt(util.vector().blockSurface(besidePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(140);

        scene.markAsFinished();
    }

    /**
     * The Black Box, which keeps a record of the engine's recent running.
     */
    public static void blackBox(SceneBuilder builder, SceneBuildingUtil util) {
        // Same layout as the dyno scene, with the box under the crank's east end. The engine runs
        // at 48 until its speed is set to 0 partway through.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("black_box", "The Black Box");
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // A running engine, with the box beneath the crank.
        Selection crank = util.select().fromTo(1, 2, 3, 3, 2, 3);
        Selection engine = util.select().fromTo(2, 3, 3, 2, 4, 3);
        Selection box = util.select().position(3, 1, 3);
        BlockPos boxPos = util.grid().at(3, 1, 3);
        SceneHelpers.setThrow(scene, util.select().position(2, 2, 3), 0);

        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.world().setKineticSpeed(crank, 48f);
        scene.idle(20);

        scene.overlay().showText(100)
                .attachKeyFrame()
                .text("An engine that stalls rarely says why, and by the time you look it is cold. The Black Box remembers.")
                .pointAt(util.vector().topOf(2, 4, 3))
                .placeNearTarget();
        scene.idle(110);

        scene.world().showSection(box, Direction.UP);
        scene.idle(15);
        // Pointers move around the box as the texts go on: north, up, east twice, south and
        // finally west for the dial.
        scene.overlay().showText(120)
                .attachKeyFrame()
                .text("Set it against any block of a built engine: a crankshaft, a cylinder or a head. Once a second it notes the engine's speed, its load and how warm it is, and keeps the last ten minutes.")
                .pointAt(util.vector().blockSurface(boxPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay().showText(110)
                .colored(PonderPalette.BLUE)
                .text("Goggles on it read the tape back as rows of bars, oldest first, with a mark for each state the engine was in: stalled, cranking, coasting, running or overloaded.")
                .pointAt(util.vector().blockSurface(boxPos, Direction.UP))
                .placeNearTarget();
        scene.idle(120);

        // The engine stops.
        scene.world().setKineticSpeed(crank, 0f);
        // Dropping the crank's speed to 0 stands for the stall the next texts describe. The engine
        // section stays in view.
        scene.idle(15);
        scene.overlay().showText(120)
                .colored(PonderPalette.RED)
                .text("Every time the engine changes state it logs the change, and says what the figures point to: no fuel reaching it, a load more than it could pull, or no oil.")
                .pointAt(util.vector().blockSurface(boxPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay().showText(110)
                .colored(PonderPalette.RED)
                .text("With the wear mode on it logs a part that fails, such as a warped head or a dead turbocharger, and shows how fast the whole build is wearing: see Wear and Tear.")
                .pointAt(util.vector().blockSurface(boxPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(120);

        // The saving and loading are described only; nothing in the scene reloads the block.
        scene.overlay().showText(90)
                .colored(PonderPalette.GREEN)
                .text("The tape is kept in the block, so it is still there after the world is saved and loaded.")
                .pointAt(util.vector().blockSurface(boxPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(100);

        // The Replay dial.
        scene.overlay().showText(130)
                .colored(PonderPalette.BLUE)
                .text("Turn the Replay dial, the value panel on its side, to step back along the tape. Goggles then show what the engine was doing at that moment and what it blamed, and the moment holds still while the tape runs on.")
                .pointAt(util.vector().blockSurface(boxPos, Direction.WEST))
                .placeNearTarget();
        // The Replay dial is described without a click hint, and the box's state is never changed
        // in the scene.
        scene.idle(140);

        scene.markAsFinished();
    }

    /**
     * The Display Link readouts for engines, batteries, transmissions and oil sumps.
     */
    public static void engineReadouts(SceneBuilder builder, SceneBuildingUtil util) {
        // Same engine layout again. An oil sump sits under the crank's east end at (3,1,3) and is
        // revealed only for the last text.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("engine_readouts", "Reading an Engine from Afar");
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        Selection crank = util.select().fromTo(1, 2, 3, 3, 2, 3);
        Selection engine = util.select().fromTo(2, 3, 3, 2, 4, 3);
        Selection sump = util.select().position(3, 1, 3);
        // crankPos is the crank's east end, directly above the sump cell, so the crank and sump
        // pointers aim at neighbouring blocks.
        BlockPos crankPos = util.grid().at(3, 2, 3);
        BlockPos sumpPos = util.grid().at(3, 1, 3);
        SceneHelpers.setThrow(scene, util.select().position(2, 2, 3), 0);

        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.world().setKineticSpeed(crank, 48f);
        scene.idle(20);

        scene.overlay().showText(100)
                .attachKeyFrame()
                .text("Goggles show an engine's figures, but only from beside it. A Display Link can carry them anywhere.")
                .pointAt(util.vector().topOf(2, 4, 3))
                .placeNearTarget();
        scene.idle(110);

        // A Display Link placed against the crankshaft.
        scene.overlay().showControls(util.vector().blockSurface(crankPos, Direction.SOUTH),
                net.createmod.catnip.math.Pointing.RIGHT, 50).rightClick()
                .withItem(new ItemStack(AllBlocks.DISPLAY_LINK.get()));
        // The Display Link is never placed as a block. It appears only as the item in the 50-tick
        // click hint above, on the crank's south face.
        scene.idle(15);
        scene.overlay().showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Set a Display Link against any crankshaft block of an engine, and give it a display board or nixie tubes. Engine Status lists what the engine is doing, its speed, load, temperature and oil, a line each.")
                .pointAt(util.vector().blockSurface(crankPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(140);

        // The readout names are listed in text only. Both this text and the next point at the
        // crank's top face while the engine keeps turning at 48.
        scene.overlay().showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("Engine Speed gives the RPM for a nixie tube, and Engine Horsepower its power. Engine Load, Oil Condition, Smoothness and Wear each give a percentage or a progress bar.")
                .pointAt(util.vector().blockSurface(crankPos, Direction.UP))
                .placeNearTarget();
        scene.idle(140);

        scene.overlay().showText(120)
                .colored(PonderPalette.BLUE)
                .text("Load is how much of its rating the network asks of it. Temperature gives degrees, or a bar that is full when the block is warm. Engine Boost and Engine Rated Torque are there too, and Engine Fault names what is wrong.")
                .pointAt(util.vector().blockSurface(crankPos, Direction.UP))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay().showText(100)
                .colored(PonderPalette.BLUE)
                .text("Against a battery, Battery Charge shows its bank's charge, and against a Transmission, Transmission Gear shows the gear it is in.")
                .pointAt(util.vector().blockSurface(crankPos, Direction.UP))
                .placeNearTarget();
        scene.idle(110);

        // The sump rises from below only after the engine readouts have been covered.
        scene.world().showSection(sump, Direction.UP);
        scene.idle(15);
        // No comparator is placed; the comparator reading is described in words only.
        scene.overlay().showText(130)
                .attachKeyFrame()
                .text("Against an oil sump, Oil Sump Levels lists what is in each of its four tanks. A comparator on the sump reads one of them too, to switch a pump or sound an alarm when the oil runs low.")
                .pointAt(util.vector().blockSurface(sumpPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(140);

        scene.markAsFinished();
    }
}
