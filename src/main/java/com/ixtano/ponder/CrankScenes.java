/*
 * Builds five Ponder tutorial scenes for the engine blocks on Create's scene API, one static
 * method per scene: crank line, cylinder assembly, camshaft timing, firing order and a V layout.
 * Each method wraps the given SceneBuilder in a CreateSceneBuilder, sets a title id and a square
 * base plate, and raises layer 0. It then runs a fixed script of shown sections, block-state
 * edits, kinetic speeds, controls and text overlays, with idle waits between them, and ends with
 * markAsFinished. The methods share no state; throw angles, lobe angles and firing markers go
 * through SceneHelpers calls.
 */
package com.ixtano.ponder;

import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.registry.CEItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;

/**
 * Ponder scenes for the crank group: building a crankshaft, assembling a cylinder, timing it with
 * a camshaft, firing order and smooth running, and packing a V engine.
 */
public final class CrankScenes {

    /**
     * The private constructor keeps the class from being instantiated, since it only holds static
     * scene methods.
     */
    private CrankScenes() {
    }

    /** A crank line with cylinders on its throws, a throw turned 180°, a side bank, then the throw variants. */
    public static void crankshaft(SceneBuilder builder, SceneBuildingUtil util) {
        // Every later step goes through this wrapper, which adds Create's world and overlay calls;
        // the raw builder is not used again.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("crankshaft", "Building a Crankshaft");
        // A 7 by 7 plate at offset 0, 0 covers every position used below, up to x = 6 at the
        // crank's end.
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(10);
        // Six blocks from x = 1 to x = 6 at height 1 form the whole crank line; the later speed
        // changes all apply to this one selection, so the line turns as a unit.
        Selection crank = util.select().fromTo(1, 1, 3, 6, 1, 3);
        // The throw that is turned half a turn later in the scene.
        Selection secondThrow = util.select().position(4, 1, 3);
        scene.world().showSection(crank, Direction.DOWN);
        scene.idle(10);
        scene.overlay().showText(100)
                .attachKeyFrame()
                .text("A crankshaft is an unbroken line of Crankshaft and Crank Throw blocks on one axis. It turns like a Create shaft, but a plain Shaft in the middle splits it and the engine will not run.")
                .pointAt(util.vector().topOf(1, 1, 3))
                .placeNearTarget();
        // The crank starts at 32 only after it has appeared and while the first text is up, so the
        // viewer sees it still and then turning.
        scene.world().setKineticSpeed(crank, 32f);
        scene.idle(80);
        scene.overlay().showText(70)
                .text("Crank Throws carry an offset crank pin. Cylinders mount on any of their four sides.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 1, 3), Direction.NORTH))
                .placeNearTarget();
        scene.idle(80);
        // The box covers heights 2 and 3 over x = 2 to 4, so the blocks sitting on the throws and
        // the row above them come down together.
        Selection uprightCylinders = util.select().fromTo(2, 2, 3, 4, 3, 3);
        scene.world().showSection(uprightCylinders, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .attachKeyFrame()
                .text("Each piston reaches the top of its stroke when the crank pin points up its bore.")
                .pointAt(util.vector().topOf(2, 2, 3))
                .placeNearTarget();
        scene.idle(90);
        // Turn the second throw half a turn while the crank is stopped.
        scene.world().setKineticSpeed(crank, 0f);
        // The throw's angle changes between the stop and the restart, with no idle in between, so
        // the crank is at rest for the change itself.
        SceneHelpers.setThrow(scene, secondThrow, 12);
        // The restart uses the same 32 as before, so the change is seen only in the piston's
        // timing and not in the speed.
        scene.world().setKineticSpeed(crank, 32f);
        scene.overlay().showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("A throw's angle can be changed with its value panel. Here the second throw is turned 180°, so its piston peaks half a turn after the first. Spreading the throws like this is how firings are spaced out; see Firing Order and Smooth Running.")
                .pointAt(util.vector().blockSurface(util.grid().at(4, 1, 3), Direction.NORTH))
                .placeNearTarget();
        scene.idle(100);
        // A cylinder on another face of the second throw, sharing its pin.
        Selection sideBank = util.select().fromTo(4, 1, 1, 4, 1, 2);
        scene.world().showSection(sideBank, Direction.SOUTH);
        // The longer wait lets the side bank finish moving in before the text about sharing a pin
        // appears.
        scene.idle(55);
        scene.overlay().showText(130)
                .attachKeyFrame()
                .text("Cylinders on different faces of one throw share its pin. This makes a V layout: you never pick an engine type, you build it. A cylinder can also stand diagonal to the throw, upright: sneak and click near the edge of the throw's face.")
                .pointAt(util.vector().topOf(4, 1, 2))
                .placeNearTarget();
        scene.idle(140);
        scene.overlay().showText(90)
                .text("One crankshaft is one engine. It drives the kinetic network through the shafts and gears at its ends.")
                .pointAt(util.vector().topOf(6, 1, 3))
                .placeNearTarget();
        scene.idle(100);
        scene.overlay().showText(110)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("The plain Crank Throw is the all-rounder, at its best on a line of six to eight. A Light Crank Throw, cut by a Mechanical Saw, revs soonest with the least friction, but flexes past five throws.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 1, 3), Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);
        scene.overlay().showText(110)
                .colored(PonderPalette.BLUE)
                .text("A Heavy Crank Throw, a block of iron deployed onto one, smooths one or two cylinders on a slow network and stays stiff to sixteen throws, but drags more and is slow to rev.")
                .pointAt(util.vector().blockSurface(util.grid().at(4, 1, 3), Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);
        scene.markAsFinished();
    }

    /** One cylinder assembled step by step: rod, piston, head and injector, then its connections and camshaft. */
    public static void cylinder(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("cylinder", "Assembling a Cylinder");
        // The smaller scene needs only a 5 by 5 plate: the crank runs x = 1 to 3 and the pipes
        // reach z = 1 and z = 3.
        scene.configureBasePlate(0, 0, 5);
        scene.world().showSection(util.select().layer(0), Direction.UP);
        // The cylinder sits at height 2 on the middle throw of the crank, with its head one block
        // above it.
        BlockPos cylinder = util.grid().at(2, 2, 2);
        BlockPos head = util.grid().at(2, 3, 2);
        Selection crank = util.select().fromTo(1, 1, 2, 3, 1, 2);
        // The camshaft line above the head.
        Selection cams = util.select().fromTo(1, 4, 2, 3, 4, 2);
        // Start half built, so the assembly is what the viewer watches.
        scene.world().modifyBlock(cylinder, s -> s
                .setValue(CylinderBlock.HAS_PISTON, false)
                .setValue(CylinderBlock.HAS_ROD, false), false);
        // The injector is removed the same way while the head is still hidden, so it first appears
        // empty when it is shown later.
        scene.world().modifyBlock(head, s -> s.setValue(CylinderHeadBlock.HAS_INJECTOR, false), false);
        scene.idle(10);
        scene.world().showSection(crank, Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(cylinder), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .attachKeyFrame()
                .text("A Cylinder sits on a Crank Throw, its bore pointing away from the crank.")
                .pointAt(util.vector().blockSurface(cylinder, Direction.NORTH))
                .placeNearTarget();
        scene.idle(80);
        // The control hint lasts 40 ticks, and the state flips 10 ticks in, so the rod appears to
        // go in while the hand icon is still showing.
        scene.overlay().showControls(util.vector().topOf(cylinder), Pointing.DOWN, 40).rightClick()
                .withItem(CEItems.CONNECTING_ROD.asStack());
        scene.idle(10);
        scene.world().modifyBlock(cylinder, s -> s.setValue(CylinderBlock.HAS_ROD, true), false);
        scene.idle(40);
        // The piston follows the rod in the same pattern as the rod: the hint, 10 ticks, then the
        // state flip.
        scene.overlay().showControls(util.vector().topOf(cylinder), Pointing.DOWN, 40).rightClick()
                .withItem(CEItems.PISTON.asStack());
        scene.idle(10);
        scene.world().modifyBlock(cylinder, s -> s.setValue(CylinderBlock.HAS_PISTON, true), false);
        scene.overlay().showText(80)
                .text("Install a Connecting Rod and an Engine Piston by right-clicking. Sneak-right-click with an empty hand to take them out.")
                .pointAt(util.vector().blockSurface(cylinder, Direction.NORTH))
                .placeNearTarget();
        scene.idle(90);
        scene.overlay().showText(110)
                .colored(PonderPalette.BLUE)
                .text("A Light Connecting Rod has less friction at speed and revs quicker, but runs rougher; a Heavy one runs smoother but revs slower. Pistons have their own page: Choosing a Piston.")
                .pointAt(util.vector().blockSurface(cylinder, Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);
        scene.world().showSection(util.select().position(head), Direction.DOWN);
        scene.idle(10);
        // The injector step uses the same hint-then-flip timing, on the head rather than the
        // cylinder.
        scene.overlay().showControls(util.vector().topOf(head), Pointing.DOWN, 40).rightClick()
                .withItem(CEItems.FUEL_INJECTOR.asStack());
        scene.idle(10);
        scene.world().modifyBlock(head, s -> s.setValue(CylinderHeadBlock.HAS_INJECTOR, true), false);
        scene.overlay().showText(80)
                .attachKeyFrame()
                .text("A Cylinder Head closes the bore. It holds the valves and a Fuel Injector, which must be installed.")
                .pointAt(util.vector().topOf(head))
                .placeNearTarget();
        scene.idle(90);
        // The head's connections on its north and south faces, then the camshaft above.
        scene.world().showSection(util.select().position(2, 3, 1), Direction.SOUTH);
        scene.world().showSection(util.select().position(2, 3, 3), Direction.NORTH);
        // The cams sit at height 4, directly over the head at height 3, so the lobe at (2, 4, 2)
        // touches the head from above.
        scene.world().showSection(cams, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(90)
                .attachKeyFrame()
                .text("The head's other faces are its connections: an intake and an exhaust. A Cam Lobe touching the head, or the cylinder below it, works the valves and injector.")
                .pointAt(util.vector().blockSurface(head, Direction.WEST))
                .placeNearTarget();
        scene.idle(100);
        scene.overlay().showText(90)
                .text("Fuel is piped into any face of a head. Every head on the crankshaft shares its fuel, so one pipe can feed the whole engine.")
                .pointAt(util.vector().blockSurface(head, Direction.EAST))
                .placeNearTarget();
        scene.idle(100);
        scene.overlay().showText(90)
                .text("Engine Oil goes in the same way, into a second tank beside the fuel. It lubricates every moving part of the engine, not just this cylinder.")
                .pointAt(util.vector().blockSurface(head, Direction.EAST))
                .placeNearTarget();
        scene.idle(100);
        // The camshaft runs at 16 against the crank's 32, the half-speed ratio the camshaft scene
        // explains.
        scene.world().setKineticSpeed(crank, 32f);
        scene.world().setKineticSpeed(cams, 16f);
        // The lobe value is set only once the cams are turning and just before the goggles text.
        // The same value, 18, is used for the lobe in the camshaft scene.
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 2), 18);
        scene.overlay().showText(80)
                .text("Goggles on any engine part show whether that cylinder is firing, and if not, why.")
                .pointAt(util.vector().blockSurface(cylinder, Direction.NORTH))
                .placeNearTarget();
        scene.idle(90);
        scene.overlay().showText(90)
                .attachKeyFrame()
                .text("To stop the engine, put a redstone signal on its camshaft to cut the fuel: see Timing an Engine with Camshafts.")
                .pointAt(util.vector().topOf(2, 4, 2))
                .placeNearTarget();
        scene.idle(100);
        scene.markAsFinished();
    }

    /** A cam lobe times the valves, its angle is changed, and a lever on the camshaft line shuts the engine down. */
    public static void camshaft(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("camshaft", "Timing an Engine with Camshafts");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);
        // The crank runs along z = 2 from x = 1 to 5; the engine box above it covers two columns
        // (x = 1 and 2) and two rows (z = 1 and 2) at heights 2 and 3.
        Selection crank = util.select().fromTo(1, 1, 2, 5, 1, 2);
        Selection engine = util.select().fromTo(1, 2, 1, 2, 3, 2);
        // The lobe at (2, 3, 3) sits just south of the block at (2, 3, 2) in the engine box, so it
        // touches that face.
        Selection lobe = util.select().position(2, 3, 3);
        Selection camshaft = util.select().fromTo(3, 3, 3, 5, 3, 3);
        Selection gearing = util.select().fromTo(5, 2, 3, 6, 3, 3);
        // The train is the lobe, the camshaft and the gearing in one selection, so one speed call
        // turns all of them. The shared block at (5, 3, 3) is both the camshaft's end and part of
        // the gearing.
        Selection camTrain = util.select().fromTo(2, 3, 3, 5, 3, 3).add(gearing);
        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.idle(15);
        scene.world().showSection(lobe, Direction.NORTH);
        scene.idle(10);
        scene.overlay().showText(130)
                .attachKeyFrame()
                .text("A Cam Lobe touching a cylinder head, or the cylinder block below it, opens its valves and fires its injector as the camshaft turns. Keep the camshaft unbroken: a plain Shaft between its blocks leaves the lobes cut off from it with no cam.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 3, 3), Direction.WEST))
                .placeNearTarget();
        scene.idle(90);
        scene.world().showSection(camshaft, Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(gearing, Direction.DOWN);
        scene.idle(35);
        scene.overlay().showText(100)
                .attachKeyFrame()
                .text("In a four-stroke engine the camshaft must turn at exactly half crank speed. Gear it from the crank, for example with a small cogwheel driving a large one.")
                .pointAt(util.vector().blockSurface(util.grid().at(5, 2, 3), Direction.NORTH))
                .placeNearTarget();
        // The lobe angle is set before either line starts turning, so the first run the viewer
        // sees is already timed.
        SceneHelpers.setLobe(scene, lobe, 18);
        scene.world().setKineticSpeed(crank, 32f);
        // The camshaft turns the other way at half crank speed.
        scene.world().setKineticSpeed(camTrain, -16f);
        scene.idle(110);
        scene.overlay().showText(100)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("The Lobe Angle, set with the value panel, decides when the valves open compared with the piston. Goggles show if it is on time, early or late.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 3, 3), Direction.UP))
                .placeNearTarget();
        scene.idle(110);
        // Stop the engine while the lobe is moved from 18 to 42.
        scene.world().setKineticSpeed(crank, 0f);
        scene.world().setKineticSpeed(camTrain, 0f);
        SceneHelpers.setLobe(scene, lobe, 42);
        scene.world().setKineticSpeed(crank, 32f);
        scene.world().setKineticSpeed(camTrain, -16f);
        scene.overlay().showText(140)
                .text("The camshaft turns at half speed, so a lobe angle counts double. Two angles 180° apart both time the valves, but one fires the cylinder a whole crank turn after the other. That choice is how firing order is set: see Firing Order and Smooth Running.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 3, 3), Direction.UP))
                .placeNearTarget();
        scene.idle(110);
        // A lever on the camshaft line cuts the fuel.
        BlockPos lever = util.grid().at(4, 3, 4);
        // The lever is placed before its section is revealed, so it is shown already mounted
        // rather than dropped in.
        scene.world().setBlock(lever, Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACE, AttachFace.WALL)
                .setValue(LeverBlock.FACING, Direction.SOUTH), false);
        scene.world().showSection(util.select().position(lever), Direction.NORTH);
        scene.idle(50);
        scene.overlay().showText(90)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .text("Shutting the engine down: put a redstone signal, such as a lever, on any block of the camshaft line but a Compression Brake, whose signal is its own.")
                .pointAt(util.vector().centerOf(lever))
                .placeNearTarget();
        scene.idle(40);
        // Powering the lever and drawing the redstone indicator happen on the same tick, so the
        // signal shows exactly when the lever flips.
        scene.world().modifyBlock(lever, s -> s.setValue(LeverBlock.POWERED, true), false);
        scene.effects().indicateRedstone(lever);
        scene.idle(15);
        // The engine slows to a stop in steps.
        scene.world().setKineticSpeed(crank, 16f);
        scene.world().setKineticSpeed(camTrain, -8f);
        scene.idle(15);
        scene.world().setKineticSpeed(crank, 6f);
        scene.world().setKineticSpeed(camTrain, -3f);
        scene.idle(15);
        scene.world().setKineticSpeed(crank, 0f);
        scene.world().setKineticSpeed(camTrain, 0f);
        scene.idle(20);
        // The text points at the camshaft block the lever is mounted on.
        scene.overlay().showText(110)
                .colored(PonderPalette.RED)
                .text("The signal's strength closes the fuel rack in proportion: a weak one trims the fuel, and 15 cuts it. The fuel stays in the pipes and tanks.")
                .pointAt(util.vector().topOf(4, 3, 3))
                .placeNearTarget();
        scene.idle(120);
        scene.overlay().showText(110)
                .text("An engine with two camshaft lines, such as a V or a flat engine with a cam for each bank, needs a signal on each line. A sensor's own output does not count.")
                .pointAt(util.vector().topOf(4, 3, 3))
                .placeNearTarget();
        scene.idle(120);
        scene.markAsFinished();
    }

    /**
     * Four cylinders first firing in two bunches, then spread by their lobe angles into the order
     * 1, 3, 4, 2, and a flywheel smoothing the rest.
     */
    public static void firingOrder(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("firing_order", "Firing Order and Smooth Running");
        // The 8-wide plate leaves room at x = 7 for the flywheel beyond the crank's end at x = 6.
        scene.configureBasePlate(0, 0, 8);
        scene.world().showSection(util.select().layer(0), Direction.UP);
        Selection crank = util.select().fromTo(1, 1, 3, 6, 1, 3);
        // The first cylinder is its column at x = 2 (heights 2 and 3) plus the blocks north and
        // south of its head, so its connections appear with it.
        Selection firstCylinder = util.select().fromTo(2, 2, 3, 2, 3, 3)
                .add(util.select().position(2, 3, 2)).add(util.select().position(2, 3, 4));
        // The same shape repeats for x = 3 to 5, so cylinders 2 to 4 and their connections appear
        // in one step.
        Selection otherCylinders = util.select().fromTo(3, 2, 3, 5, 3, 3)
                .add(util.select().fromTo(3, 3, 2, 5, 3, 2)).add(util.select().fromTo(3, 3, 4, 5, 3, 4));
        Selection firstCam = util.select().fromTo(1, 4, 3, 2, 4, 3);
        Selection otherCams = util.select().fromTo(3, 4, 3, 6, 4, 3);
        // The full camshaft covers both parts, x = 1 to 6, so one speed call drives every lobe
        // even before the second part is shown.
        Selection cam = util.select().fromTo(1, 4, 3, 6, 4, 3);
        Selection flywheel = util.select().position(7, 1, 3);
        // Throws 2 and 3 are turned 180°; every lobe starts timed to its throw on the first turn.
        int[] throwSteps = {0, 12, 12, 0};
        for (int i = 0; i < 4; i++) {
            // The third argument to lobeFor is false here; it is true later, where cylinders 3 and
            // 4 move to the second turn.
            SceneHelpers.setThrow(scene, util.select().position(2 + i, 1, 3), throwSteps[i]);
            SceneHelpers.setLobe(scene, util.select().position(2 + i, 4, 3),
                    SceneHelpers.lobeFor(throwSteps[i], Direction.UP, false));
        }
        // Speeds are set before anything is shown, so every part is already turning when it
        // appears. This includes the flywheel, which is only shown near the end. The camshaft's 12
        // is half the crank's 24.
        scene.world().setKineticSpeed(crank, 24f);
        scene.world().setKineticSpeed(cam, 12f);
        scene.world().setKineticSpeed(flywheel, 24f);
        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(firstCylinder, Direction.DOWN);
        scene.world().showSection(firstCam, Direction.DOWN);
        scene.idle(25);
        scene.overlay().showText(160)
                .attachKeyFrame()
                .text("A four-stroke cylinder gives one power stroke every two turns of the crank: 720°. The rest of the time it only drags on the crankshaft, so a lone cylinder makes the engine surge with each stroke and slow between them. That surge is the speed ripple.")
                .pointAt(util.vector().topOf(2, 3, 3))
                .placeNearTarget();
        // Angles and the inner arrays are paired by position. Here the single angle 0 goes with
        // column x = 2, the lone cylinder shown so far.
        SceneHelpers.playFirings(scene, util, PonderPalette.WHITE, 2, new int[] {0}, new int[][] {{2}});
        scene.idle(5);
        scene.world().showSection(otherCylinders, Direction.DOWN);
        scene.world().showSection(otherCams, Direction.DOWN);
        scene.idle(20);
        // Four labels go up at once, one per cylinder block at x = 2 to 5, numbering them 1 to 4.
        // That numbering is the one the firing text uses.
        for (int i = 0; i < 4; i++) {
            scene.overlay().showText(45)
                    .text(String.valueOf(i + 1))
                    .pointAt(util.vector().blockSurface(util.grid().at(2 + i, 2, 3), Direction.NORTH))
                    .placeNearTarget();
        }
        scene.idle(50);
        scene.overlay().showText(170)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .text("More cylinders only smooth the engine if they fire at different moments. As built, pistons 1 and 4 reach the top together and so do 2 and 3, so all four fire in two bunches 180° apart, then nothing for 540°. The speed ripple stays high.")
                .pointAt(util.vector().topOf(3, 4, 3))
                .placeNearTarget();
        // Column x = 3 is cylinder 2 and x = 4 is cylinder 3, so 0 pairs with {3, 4} (cylinders 2
        // and 3) and 180 pairs with {2, 5} (cylinders 1 and 4). These are the two bunches the text
        // describes.
        SceneHelpers.playFirings(scene, util, PonderPalette.RED, 2, new int[] {0, 180}, new int[][] {{3, 4}, {2, 5}});
        scene.idle(5);
        scene.overlay().showText(90)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("Two angles set when each cylinder fires. A crank throw's angle sets where in one turn its piston peaks: turn a throw, and its piston peaks that much sooner or later.")
                .pointAt(util.vector().blockSurface(util.grid().at(3, 1, 3), Direction.NORTH))
                .placeNearTarget();
        scene.idle(100);
        scene.overlay().showText(150)
                .colored(PonderPalette.BLUE)
                .text("Throws 2 and 3 here are turned 180°, so their pistons peak half a turn after 1 and 4.")
                .pointAt(util.vector().blockSurface(util.grid().at(3, 1, 3), Direction.NORTH))
                .placeNearTarget();
        scene.idle(160);
        // Move the lobes of cylinders 3 and 4 on to the second turn.
        SceneHelpers.setLobe(scene, util.select().position(4, 4, 3), SceneHelpers.lobeFor(12, Direction.UP, true));
        SceneHelpers.setLobe(scene, util.select().position(5, 4, 3), SceneHelpers.lobeFor(0, Direction.UP, true));
        scene.overlay().showText(170)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("A cam lobe's angle sets which turn. The camshaft runs at half speed, so a lobe angle counts double: a lobe 180° further round times its cylinder just as well, but fires it a whole crank turn later. Cylinders 3 and 4 are moved on to the second turn.")
                .pointAt(util.vector().topOf(4, 4, 3))
                .placeNearTarget();
        // Read from 180, the columns are 2, 4, 5, then 3 at 0 of the next cycle: cylinders 1, 3,
        // 4, 2, one every 180°, matching the text shown next.
        SceneHelpers.playFirings(scene, util, PonderPalette.GREEN, 2, new int[] {0, 180, 360, 540},
                new int[][] {{3}, {2}, {4}, {5}});
        scene.idle(5);
        scene.overlay().showText(170)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Now they fire one after another in the order 1, 3, 4, 2, a power stroke every 180°. Some cylinder is always pushing, so the speed hardly moves. Aim for 720° ÷ cylinders between firings: 180° for four, 120° for six, 90° for eight.")
                .pointAt(util.vector().topOf(3, 4, 3))
                .placeNearTarget();
        // The same sequence plays again while the order text is on screen, so the viewer can match
        // the numbers to the markers.
        SceneHelpers.playFirings(scene, util, PonderPalette.GREEN, 2, new int[] {0, 180, 360, 540},
                new int[][] {{3}, {2}, {4}, {5}});
        scene.idle(5);
        scene.overlay().showText(150)
                .text("Goggles on a crankshaft show the firing intervals and the Speed ripple, which turns gold when the engine runs rough. Goggles on a cylinder show the crank angle its piston peaks at.")
                .pointAt(util.vector().topOf(1, 1, 3))
                .placeNearTarget();
        scene.idle(160);
        // The flywheel at the crankshaft's end.
        scene.world().showSection(flywheel, Direction.WEST);
        scene.idle(15);
        scene.overlay().showText(100)
                .attachKeyFrame()
                .colored(PonderPalette.WHITE)
                .text("Mass smooths the rest. A Create Flywheel on the crankshaft's axis adds rotating inertia, so each power stroke changes the speed less and the engine carries through its compression strokes.")
                .pointAt(util.vector().topOf(7, 1, 3))
                .placeNearTarget();
        scene.idle(110);
        scene.overlay().showText(170)
                .colored(PonderPalette.WHITE)
                .text("Even spacing and enough inertia together give a low speed ripple: see Flywheels and Rough Running.")
                .pointAt(util.vector().topOf(7, 1, 3))
                .placeNearTarget();
        // The same green sequence plays once more with the flywheel in place.
        SceneHelpers.playFirings(scene, util, PonderPalette.GREEN, 2, new int[] {0, 180, 360, 540},
                new int[][] {{3}, {2}, {4}, {5}});
        scene.idle(5);
        scene.overlay().showText(90)
                .attachKeyFrame()
                .text("To plan one by hand, read each piston's top dead centre angle from goggles. Its firing point in the 720° cycle is that angle, plus 360° if its lobe is on the second turn.")
                .pointAt(util.vector().topOf(5, 4, 3))
                .placeNearTarget();
        scene.idle(100);
        scene.overlay().showText(190)
                .text("The lobe angle is half the firing point. Choose them so the points fall 720° ÷ cylinders apart. A Timing Tool does all of this for you.")
                .pointAt(util.vector().topOf(5, 4, 3))
                .placeNearTarget();
        scene.idle(200);
        scene.markAsFinished();
    }

    /** Two throws with one bank up and one bank north, worked by a single camshaft in the valley between them. */
    public static void compactV(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("compact_v", "Packing a V Engine");
        // A 6-wide plate fits the crank from x = 1 to 4 and the pipes at z = 1 and z = 4.
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);
        // The crank is at height 2, not 1, so the north bank's heads at height 2 have room for a
        // pipe at height 1 below them, above the base layer.
        Selection crank = util.select().fromTo(1, 2, 3, 4, 2, 3);
        // Upright cylinders sit at height 3 on throws x = 2 and 3, with their heads at height 4.
        Selection upright = util.select().fromTo(2, 3, 3, 3, 4, 3);
        // The pipes are at z = 2 and z = 4, on the north and south faces of the upright heads at
        // height 4.
        Selection uprightPipes = util.select().fromTo(2, 4, 2, 3, 4, 2).add(util.select().fromTo(2, 4, 4, 3, 4, 4));
        // The north bank is cylinders at z = 2 and heads at z = 1, on the same two throws at
        // height 2.
        Selection north = util.select().fromTo(2, 2, 1, 3, 2, 2);
        // The north heads at z = 1 get their pipes on the faces above (height 3) and below (height
        // 1).
        Selection northPipes = util.select().fromTo(2, 3, 1, 3, 3, 1).add(util.select().fromTo(2, 1, 1, 3, 1, 1));
        // The valley camshaft at height 3 and z = 2 sits on top of the north cylinder blocks at
        // height 2 and against the north faces of the upright cylinder blocks at z = 3. One line
        // therefore touches both banks and no head.
        Selection valleyCam = util.select().fromTo(1, 3, 2, 4, 3, 2);
        // The second throw is turned 180°; each valley lobe is timed to its throw on the first turn.
        int[] throwSteps = {0, 12};
        for (int i = 0; i < 2; i++) {
            SceneHelpers.setThrow(scene, util.select().position(2 + i, 2, 3), throwSteps[i]);
            SceneHelpers.setLobe(scene, util.select().position(2 + i, 3, 2),
                    SceneHelpers.lobeFor(throwSteps[i], Direction.UP, false));
        }
        scene.world().showSection(crank, Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(upright, Direction.DOWN);
        scene.world().showSection(north, Direction.SOUTH);
        scene.idle(15);
        scene.overlay().showText(90)
                .attachKeyFrame()
                .text("A V is two banks of cylinders on the same crank throws: here one bank points up and the other north.")
                .pointAt(util.vector().topOf(2, 4, 3))
                .placeNearTarget();
        scene.idle(100);
        scene.world().showSection(uprightPipes, Direction.DOWN);
        scene.world().showSection(northPipes, Direction.SOUTH);
        scene.idle(15);
        scene.overlay().showText(110)
                .attachKeyFrame()
                .text("Every head needs an intake and an exhaust, and every head shares fuel, so a tight bank soon runs out of free faces for a camshaft as well.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 4, 3), Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);
        scene.world().showSection(valleyCam, Direction.DOWN);
        // The crank at 32 and the valley cam at 16 keep the half-speed ratio used in the other
        // scenes.
        scene.world().setKineticSpeed(crank, 32f);
        scene.world().setKineticSpeed(valleyCam, 16f);
        scene.idle(15);
        scene.overlay().showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("A Cam Lobe works a cylinder from beside its block as well as beside its head, through pushrods. Put the camshaft in the valley, against the cylinder blocks of both banks, and the heads keep every face for pipes.")
                .pointAt(util.vector().centerOf(2, 3, 2))
                .placeNearTarget();
        scene.idle(130);
        // The text points at the second valley lobe, the one over the turned throw, since each
        // throw has its own lobe to set.
        scene.overlay().showText(130)
                .colored(PonderPalette.BLUE)
                .text("One lobe works the cylinders on both banks. Its angle times the first of them, and the others follow their own crank angles, so a V needs one camshaft and one lobe to set for each throw. Goggles show when a cylinder is on time.")
                .pointAt(util.vector().centerOf(3, 3, 2))
                .placeNearTarget();
        scene.idle(140);
        scene.overlay().showText(100)
                .text("Add a throw with a cylinder on each side for every two cylinders: six throws make a V12.")
                .pointAt(util.vector().topOf(3, 4, 3))
                .placeNearTarget();
        scene.idle(110);
        // As a worked case, a line of ten plain throws is two past eight, so at about 2.5 percent
        // a throw it loses about 5 percent of its rating.
        scene.overlay().showText(100)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("It is also how a big engine stays stiff. A long crank twists under load: past eight plain throws on one crankshaft (five Light, sixteen Heavy) it costs rating, about 2.5 percent a throw.")
                .pointAt(util.vector().topOf(3, 4, 3))
                .placeNearTarget();
        scene.idle(110);
        scene.overlay().showText(150)
                .colored(PonderPalette.GREEN)
                .text("A V12 has six throws and loses nothing, where a straight twelve has twelve. Cranks geared together one to one count as separate lines.")
                .pointAt(util.vector().topOf(3, 4, 3))
                .placeNearTarget();
        scene.idle(160);
        scene.markAsFinished();
    }
}
