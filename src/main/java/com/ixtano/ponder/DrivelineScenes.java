/*
 * Builds five Ponder tutorial scenes for the driveline: a governor holding engine speed, a
 * gear-selecting transmission, a rotor-housing engine, flywheels, and two crank lines geared into
 * one engine. Each public static method wraps the given SceneBuilder in a CreateSceneBuilder and
 * sets a title and base plate. It then reveals block selections of the scene structure and scripts
 * captions, control hints and kinetic speeds over time. Every speed on screen is set by hand with
 * setKineticSpeed, so the numbers have to be kept in line with what the captions say. Timing comes
 * from idle calls counted in ticks, and SceneHelpers supplies the crank-throw and cam-lobe setup
 * that the engine scenes share.
 */
package com.ixtano.ponder;

import com.ixtano.content.rotor.RotorHousingBlock;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CEItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Ponderings on the driveline gear: the governor, the transmission, the
 * rotary engine, flywheels and coupled crankshafts.
 */
public final class DrivelineScenes {

    /**
     * Only static scene methods live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private DrivelineScenes() {
    }

    /**
     * Scripts the governor scene. An engine on a three-block crank races when unloaded, a governor
     * is placed beside its cylinder, and captions cover the value panel, the comparator readout
     * and redstone scaling. The racing and settling shown are fixed speeds of 112 and 64 RPM set
     * by hand, not the result of any governor logic.
     */
    public static void governor(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("governor", "Holding an Engine at a Speed");
        // A 6 by 6 plate from the origin, so every position used below must keep x and z between 0
        // and 5; the lamp at x 5 sits on the far edge.
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // The crank row runs x 1 to 3 at y 1 on z 3, and the cam row spans the same x range at y
        // 4, which leaves y 2 and y 3 for the cylinder stack between them.
        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        Selection cam = util.select().fromTo(1, 4, 3, 3, 4, 3);
        // Joins the two-high cylinder column at x 2 with the cam row and the two blocks flanking
        // the upper cylinder at z 2 and z 4, so the whole engine drops in with one call.
        Selection engine = util.select().fromTo(2, 2, 3, 2, 3, 3)
                .add(cam)
                .add(util.select().fromTo(2, 3, 2, 2, 3, 2))
                .add(util.select().position(2, 3, 4));
        // The governor is placed at x 3, directly east of the lower cylinder at (2,2,3), so it
        // sits against the engine as the caption describes; the position is also used for pointers
        // and the value-panel hint.
        Selection governor = util.select().position(3, 2, 3);
        // Covers the two blocks east of the governor: (4,2,3), where the comparator caption
        // points, and (5,2,3), whose LIT state is switched on later.
        Selection lamp = util.select().fromTo(4, 2, 3, 5, 2, 3);

        BlockPos block = util.grid().at(3, 2, 3);

        // Passes throw 0 for the middle crank block and lobe 18 for the cam directly above it.
        // Both are applied before either section is shown, so the blocks appear already set.
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);

        // The ungoverned engine starts at 64 RPM and races to 112 under the first caption.
        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        // The cam is always given half the crank speed in this scene (64 to 32, 112 to 56), so any
        // new speed change should keep that ratio.
        scene.world().setKineticSpeed(crank, 64);
        scene.world().setKineticSpeed(cam, 32);
        scene.idle(20);

        scene.overlay()
                .showText(110)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .text("An engine's speed depends on its load: let go of it and it races, load it and it lugs down. Everything it drives runs at whatever pace that happens to be.")
                .pointAt(util.vector().topOf(2, 3, 3))
                .placeNearTarget();

        // The speed is raised while the first 110-tick caption is up and then held for 120 ticks,
        // so the race stays visible until the caption has faded.
        scene.world().setKineticSpeed(crank, 112);
        scene.world().setKineticSpeed(cam, 56);
        scene.idle(120);
        // Dropping back to 64 in the same tick the governor appears ties the steadier speed to its
        // arrival.
        scene.world().setKineticSpeed(crank, 64);
        scene.world().setKineticSpeed(cam, 32);
        scene.world().showSection(governor, Direction.DOWN);
        scene.idle(15);

        // Keyframes split the scene into chapters a player can jump between; this one opens the
        // governor part.
        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .text("A Governor set against a crankshaft block or a cylinder head moves the fuel rack to hold the crank at a set speed: it eases the fuel off as the engine speeds up and opens it as it slows.")
                .pointAt(util.vector().topOf(block))
                .placeNearTarget();
        scene.idle(130);

        // Shows a 40-tick right-click hint on the governor's north face, where the value panel is.
        // The caption follows 10 ticks later while the hint is still on screen.
        scene.overlay()
                .showControls(util.vector().blockSurface(block, Direction.NORTH), Pointing.RIGHT, 40)
                .rightClick();
        scene.idle(10);
        scene.overlay()
                .showText(80)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("Its Governed Speed is set on the value panel: any exact speed up to 256 RPM, or in steps of 5 up to 1000, or further if Create's speed limit is higher.")
                .pointAt(util.vector().blockSurface(block, Direction.NORTH))
                .placeNearTarget();
        scene.idle(90);
        // This caption has no keyframe, so it stays in the same chapter as the value-panel caption
        // before it.
        scene.overlay()
                .showText(110)
                .colored(PonderPalette.BLUE)
                .text("A spark engine is governed on its throttle instead, because a charge that is too lean will not light.")
                .pointAt(util.vector().blockSurface(block, Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);

        // Each caption is followed by an idle about ten ticks longer than its display time, so
        // captions appear one after another without overlapping.
        scene.overlay()
                .showText(110)
                .colored(PonderPalette.GREEN)
                .text("It holds the speed with the torque in hand, so the engine's rating is untouched. If the load is more than the engine can carry at that speed, the rack stays wide open and the engine slows.")
                .pointAt(util.vector().topOf(block))
                .placeNearTarget();
        scene.idle(120);

        // The comparator and lamp come in together; the next lines set the lamp's state directly
        // rather than driving it from the governor.
        scene.world().showSection(lamp, Direction.DOWN);
        scene.idle(15);
        // Sets LIT on (5,2,3) with the particle flag false, and indicateRedstone adds the visual
        // pulse on the same block.
        scene.world().modifyBlock(util.grid().at(5, 2, 3), state -> state.setValue(BlockStateProperties.LIT, true), false);
        scene.effects().indicateRedstone(util.grid().at(5, 2, 3));
        scene.overlay()
                .showText(110)
                .attachKeyFrame()
                .text("A comparator reads how far open the rack is held, 15 wide open and 0 shut, so it works as a load meter. The Governor never powers its neighbours directly.")
                .pointAt(util.vector().topOf(4, 2, 3))
                .placeNearTarget();
        scene.idle(120);

        scene.overlay()
                .showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Power the Governor with redstone and it holds only that share of its setting: strength 15 is all of it, 8 about half, never below 20 RPM. A circuit can command an engine's speed.")
                .pointAt(util.vector().topOf(block))
                .placeNearTarget();
        scene.idle(140);
        scene.overlay()
                .showText(110)
                .text("It also eases the fuel off whenever the engine would race, so an unloaded governed engine idles on a fraction of the fuel a racing one burns.")
                .pointAt(util.vector().topOf(2, 3, 3))
                .placeNearTarget();
        scene.idle(120);

        scene.markAsFinished();
    }

    /**
     * Scripts the transmission scene. Input and box stay at 64 RPM, and the output selection is
     * given a new speed for each gear the captions name. A lever south of the box is added for the
     * redstone gear-select part.
     */
    public static void transmission(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("transmission", "Gearing with a Transmission");
        // An 8-wide plate, although the driveline only uses x 0 to 5 and z 2 to 3.
        scene.configureBasePlate(0, 0, 8);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // The input is x 0 to 1, the box is x 2 and the output is x 3 to 5, all on y 1 and z 2, so
        // rotation passes west to east through the box.
        Selection input = util.select().fromTo(0, 1, 2, 1, 1, 2);
        Selection box = util.select().position(2, 1, 2);
        Selection output = util.select().fromTo(3, 1, 2, 5, 1, 2);
        // The lever sits one block south of the box, at z 3.
        Selection lever = util.select().position(2, 1, 3);

        BlockPos boxPos = util.grid().at(2, 1, 2);

        scene.world().showSection(input, Direction.DOWN);
        scene.world().setKineticSpeed(input, 64);
        scene.idle(10);
        scene.world().showSection(box, Direction.DOWN);
        scene.world().showSection(output, Direction.DOWN);
        // The box is given the input speed of 64, and only the output selection carries the geared
        // speed.
        scene.world().setKineticSpeed(box, 64);
        // First gear: 64 divided by twelve is about 5.3, shown as 5 RPM.
        scene.world().setKineticSpeed(output, 5);
        scene.idle(15);

        scene.overlay()
                .showText(110)
                .attachKeyFrame()
                .text("A Transmission is a gearbox with selectable gears. Rotation goes in at one end of its shaft and comes out of the other at the speed of the gear it is in.")
                .pointAt(util.vector().topOf(boxPos))
                .placeNearTarget();
        scene.idle(120);
        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("In first gear the output turns twelve times slower than the input. A load behind it asks the engine for a twelfth of the torque it would direct, so an engine can carry a far heavier load, slowly.")
                .pointAt(util.vector().topOf(4, 1, 2))
                .placeNearTarget();
        scene.idle(130);

        // Open the value panel on the north face.
        scene.overlay()
                .showControls(util.vector().blockSurface(boxPos, Direction.NORTH), Pointing.RIGHT, 40)
                .rightClick();
        scene.idle(10);
        // Ninth gear: twelve equal steps take the output from a twelfth of the input up to direct
        // drive, so each step is about 1.23 times the last. Ninth is eight steps above first,
        // giving a twelfth times about 5.25, roughly 0.44 of 64. That makes 28 RPM, a little over
        // the 25.6 that two fifths would give.
        scene.world().setKineticSpeed(output, 28);
        scene.overlay()
                .showText(110)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("The value panel picks the gear, from first to thirteenth, each about a quarter faster than the one below. Ninth turns the output at a little over two fifths of the input...")
                .pointAt(util.vector().blockSurface(boxPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);
        // Thirteenth gear is direct, so the output matches the 64 RPM input.
        scene.world().setKineticSpeed(output, 64);
        scene.overlay()
                .showText(90)
                .text("...and thirteenth drives it direct. The fastest output, but the load asks the crank for its full torque.")
                .pointAt(util.vector().topOf(4, 1, 2))
                .placeNearTarget();
        scene.idle(100);
        // Neutral stops the output while the input and box keep turning at 64.
        scene.world().setKineticSpeed(output, 0);
        scene.overlay()
                .showText(90)
                .text("Neutral lets nothing through, so an engine can start with no load on it.")
                .pointAt(util.vector().topOf(4, 1, 2))
                .placeNearTarget();
        scene.idle(100);
        // Reverse is shown as a negative speed, -21, which is slower than the input and turns the
        // other way.
        scene.world().setKineticSpeed(output, -21);
        scene.overlay()
                .showText(90)
                .text("Reverse turns the output slowly the other way.")
                .pointAt(util.vector().topOf(4, 1, 2))
                .placeNearTarget();
        scene.idle(100);

        // The redstone gear select.
        scene.world().showSection(lever, Direction.DOWN);
        scene.idle(10);
        // The output goes back to the first-gear 5 RPM as the lever is switched.
        // toggleRedstonePower flips the lever, and indicateRedstone adds only the visual pulse.
        scene.world().setKineticSpeed(output, 5);
        scene.world().toggleRedstonePower(lever);
        scene.effects().indicateRedstone(util.grid().at(2, 1, 3));
        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .text("A redstone signal picks the gear instead of the panel: strength 1 to 13 is that gear, 14 is reverse, and 15 is Auto. Shifting briefly cuts the output off.")
                .pointAt(util.vector().topOf(2, 1, 3))
                .placeNearTarget();
        scene.idle(130);

        // No speeds change during the Auto and tuning captions, so the output keeps turning at the
        // 5 RPM set with the lever.
        scene.overlay()
                .showText(80)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Past reverse on the panel is Auto. The Transmission watches the engine behind it and holds the tallest gear it can pull without overloading.")
                .pointAt(util.vector().blockSurface(boxPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(90);
        scene.overlay()
                .showText(130)
                .colored(PonderPalette.GREEN)
                .text("It climbs a gear at a time while there is room, and drops straight to a gear that fits when the load gets too heavy.")
                .pointAt(util.vector().blockSurface(boxPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(140);

        // The Auto tuning panel.
        scene.overlay()
                .showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("A second panel on the face sets how eager Auto is. Normal is the usual behaviour. Economy climbs early and sits in a tall gear, working the engine harder at low revs. Sport drops early and holds a low gear, keeping the revs up with torque in hand.")
                .pointAt(util.vector().blockSurface(boxPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(140);
        scene.markAsFinished();
    }

    /**
     * Scripts the rotary engine scene on a four-block shaft line with housings at x 2 and x 3. The
     * first housing is explained and fitted step by step. The second is swapped in already fitted
     * and then retimed by editing its block entity's stored value.
     */
    public static void rotor(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("rotor", "A Rotary Engine");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // The shaft line covers x 1 to 4 on y 2 and z 3, so both housing positions are part of it
        // and take its speed.
        Selection line = util.select().fromTo(1, 2, 3, 4, 2, 3);
        // Each housing's ports are the block on its north face (z 2) and the block on top (y 3).
        Selection ports = util.select().position(2, 2, 2).add(util.select().position(2, 3, 3));
        Selection secondPorts = util.select().position(3, 2, 2).add(util.select().position(3, 3, 3));
        Selection second = util.select().position(3, 2, 3);

        BlockPos housing = util.grid().at(2, 2, 3);
        BlockPos secondHousing = util.grid().at(3, 2, 3);

        scene.idle(10);
        scene.world().showSection(line, Direction.DOWN);
        // Every block of the line turns at 24 RPM. The rotor's third-of-shaft speed in the caption
        // is only stated, not shown as a separate speed.
        scene.world().setKineticSpeed(line, 24);
        scene.idle(15);

        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .text("A Rotor Housing is a link of the crankshaft that is its own cylinder and head. Inside, a triangular rotor rides on the shaft's eccentric and turns at a third of the shaft's speed.")
                .pointAt(util.vector().blockSurface(housing, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(130);

        scene.world().showSection(ports, Direction.DOWN);
        scene.idle(15);
        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .text("There are no valves and no camshaft. The intake and exhaust are ports in the housing wall, which the rotor opens and shuts as it sweeps past. Pipe it like a cylinder head.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 2, 2), Direction.WEST))
                .placeNearTarget();
        scene.idle(130);
        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .text("Each of the rotor's three faces is a chamber that goes round all four strokes in three turns of the shaft. One of them fires every turn, as often as two pistons.")
                .pointAt(util.vector().centerOf(housing))
                .placeNearTarget();
        scene.idle(130);

        // Fit a rotor, an injector and a plug by right-click.
        scene.overlay()
                .showControls(util.vector().blockSurface(housing, Direction.SOUTH), Pointing.RIGHT, 50)
                .rightClick()
                .withItem(CEItems.ROTOR.asStack());
        scene.idle(15);

        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Right-click to fit the rotor, a Fuel Injector and a Spark Plug. The long, thin chamber cannot light a charge by squeezing it, so a rotor always needs a plug and a battery.")
                .pointAt(util.vector().blockSurface(housing, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(130);

        // A second, fully fitted housing beside the first.
        scene.world().replaceBlocks(second, CEBlocks.ROTOR_HOUSING.getDefaultState()
                .setValue(BlockStateProperties.AXIS, Direction.Axis.X)
                .setValue(RotorHousingBlock.HAS_ROTOR, true)
                .setValue(RotorHousingBlock.HAS_INJECTOR, true)
                .setValue(RotorHousingBlock.HAS_SPARK_PLUG, true), true);
        // The housing swapped in above is built from the block's default state with AXIS X,
        // matching the east-west line, and with all three fitted flags true. It appears complete
        // without the fitting steps, and then its ports drop in.
        scene.world().showSection(secondPorts, Direction.DOWN);
        // The line's speed is set again after the swap so the new housing turns with the rest.
        scene.world().setKineticSpeed(line, 24);
        scene.idle(20);

        scene.overlay()
                .showText(110)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .text("Housings can be stacked on one shaft, each with its own ports. Set the same way, both fire at the same moment and the engine is lumpy.")
                .pointAt(util.vector().blockSurface(secondHousing, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(120);

        // The Timing Tool retimes the second housing's eccentric.
        scene.overlay()
                .showControls(util.vector().blockSurface(secondHousing, Direction.SOUTH), Pointing.RIGHT, 50)
                .rightClick()
                .withItem(CEItems.TIMING_TOOL.asStack());
        scene.idle(15);
        // The retime is scripted by writing 12 into the ScrollValue tag of the block entity at the
        // second housing, and the speed is set again right after, as it was after the swap.
        scene.world().modifyBlockEntityNBT(second, RotorHousingBlockEntity.class,
                nbt -> nbt.putInt("ScrollValue", 12));
        scene.world().setKineticSpeed(line, 24);
        scene.overlay()
                .showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("The Timing Tool turns each eccentric for you: two rotors half a turn apart, three a third. It sets rotors round any cylinders on the same crankshaft, and leaves the cam lobes to the cylinders.")
                .pointAt(util.vector().blockSurface(secondHousing, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(140);

        // The remaining captions in this scene change nothing in the world and only pause for
        // reading.
        scene.overlay()
                .showText(100)
                .text("A rotor keeps breathing at speed where a piston chokes, so it likes to rev. It burns more fuel and oil for the power than a piston does.")
                .pointAt(util.vector().topOf(housing))
                .placeNearTarget();
        scene.idle(110);

        // Other parts fit by hand too, all by right-click.
        scene.overlay()
                .showText(110)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("With no camshaft, it is stopped by an Exhaust Brake in its exhaust. Other rotors, an Ignition Coil and, in the wear mode, fresh Apex Seals all fit by right-click: see Choosing a Piston.")
                .pointAt(util.vector().topOf(housing))
                .placeNearTarget();
        scene.idle(120);

        scene.markAsFinished();
    }

    /**
     * Scripts the flywheel scene: a three-block crank on z 2 with one cylinder stack and cam row,
     * then a cast flywheel added at its west end and later replaced in place by a dual-mass
     * flywheel. The crank stays at 48 RPM throughout, and rough running and smoothing are
     * described only in the captions.
     */
    public static void flywheel(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("flywheel", "Flywheels and Rough Running");
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        Selection crank = util.select().fromTo(1, 1, 2, 3, 1, 2);
        Selection engine = util.select().fromTo(2, 2, 2, 2, 3, 2)
                .add(util.select().fromTo(1, 4, 2, 3, 4, 2));
        // The flywheel at x 0 continues the crank row on y 1 and z 2, which puts it on the
        // crankshaft's own shaft line.
        Selection flywheel = util.select().position(0, 1, 2);

        BlockPos flywheelPos = util.grid().at(0, 1, 2);

        // Same throw 0 and lobe 18 as in the governor scene, applied to the middle crank block at
        // (2,1,2) and the cam above it.
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 2), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 2), 18);

        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.world().setKineticSpeed(crank, 48);
        scene.idle(20);

        scene.overlay()
                .showText(110)
                .attachKeyFrame()
                .text("A power stroke pushes the crank hard, and the strokes between only drag. The speed surges with every cycle, and a Create network wants a steady torque, not pulses.")
                .pointAt(util.vector().topOf(2, 2, 2))
                .placeNearTarget();
        scene.idle(120);

        scene.overlay()
                .showText(100)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .text("So a rough engine is rated for less. The more it surges, the more of its torque goes unused: up to two fifths of it. Goggles on the crankshaft show the cost.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 1, 2), Direction.NORTH))
                .placeNearTarget();
        scene.idle(110);

        scene.world().showSection(flywheel, Direction.EAST);
        // The flywheel gets the crank's 48 RPM, the one-to-one speed the caption relies on.
        scene.world().setKineticSpeed(flywheel, 48);
        scene.idle(15);

        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("A Cast Flywheel on the crankshaft's shaft line is cheap rotating mass. Each stroke then changes the speed less, and the rating comes back. A Create Flywheel is a little heavier. Either counts on a shaft geared to the crank one to one too.")
                .pointAt(util.vector().topOf(flywheelPos))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay()
                .showText(110)
                .text("Cylinders firing evenly smooth an engine too, and a faster engine surges less. Mass costs spin-up and starter effort, so it matters most for small, slow engines.")
                .pointAt(util.vector().topOf(2, 3, 2))
                .placeNearTarget();
        scene.idle(120);

        // A Dual-Mass Flywheel takes the cast one's place.
        scene.world().setBlock(flywheelPos, CEBlocks.DUAL_MASS_FLYWHEEL.getDefaultState()
                .setValue(BlockStateProperties.AXIS, Direction.Axis.X), false);
        // The dual-mass flywheel takes the same spot with AXIS X to match the crank line, and its
        // speed is set to 48 again after the swap. 48 RPM is also the resonance the following
        // caption quotes, so the scene runs right at that point.
        scene.world().setKineticSpeed(flywheel, 48);
        scene.idle(15);

        scene.overlay()
                .showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("A Dual-Mass Flywheel is two masses on a spring pack. The light one is bolted to the crank, so the engine still revs quickly. The heavy one sits behind the springs and smooths what the network sees.")
                .pointAt(util.vector().topOf(flywheelPos))
                .placeNearTarget();
        scene.idle(140);
        scene.overlay()
                .showText(100)
                .colored(PonderPalette.RED)
                .text("The springs only isolate above their resonance, about 48 RPM. Below it the part is no better than its light mass alone, so a big Cast Flywheel still suits a slow, heavy engine.")
                .pointAt(util.vector().topOf(flywheelPos))
                .placeNearTarget();
        scene.idle(110);
        scene.overlay()
                .showText(130)
                .colored(PonderPalette.RED)
                .text("It is never worse than its light mass, and it costs a precision mechanism.")
                .pointAt(util.vector().topOf(flywheelPos))
                .placeNearTarget();
        scene.idle(140);

        scene.markAsFinished();
    }

    /**
     * Scripts the coupled-cranks scene. Two crank lines on z 2 and z 3, each with its own
     * cylinders and cam row, are first shown standing still. A cogwheel pair at x 0 then spins
     * them up as one engine, with the two lines turning in opposite directions.
     */
    public static void coupledCranks(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("coupled_cranks", "Coupled Crankshafts");
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // Two separate crank lines, each with its own cylinders and camshaft.
        Selection crankA = util.select().fromTo(1, 1, 2, 3, 1, 2);
        // Line B runs one block further east than line A, x 1 to 4, so its cylinder at x 3 and its
        // cam row at x 2 to 4 sit offset from line A's cylinder at x 2.
        Selection crankB = util.select().fromTo(1, 1, 3, 4, 1, 3);
        // Each engine also takes the two blocks beside its upper cylinder: one on its outer z side
        // and one on an x side.
        Selection engineA = util.select().fromTo(2, 2, 2, 2, 3, 2)
                .add(util.select().position(2, 3, 1)).add(util.select().position(1, 3, 2));
        Selection engineB = util.select().fromTo(3, 2, 3, 3, 3, 3)
                .add(util.select().position(3, 3, 4)).add(util.select().position(4, 3, 3));
        Selection camA = util.select().fromTo(1, 4, 2, 3, 4, 2);
        Selection camB = util.select().fromTo(2, 4, 3, 4, 4, 3);
        // The gears are a two-block column at x 0 spanning z 2 to 3, one cogwheel at the end of
        // each crank row.
        Selection gears = util.select().fromTo(0, 1, 2, 0, 1, 3);

        // Line A gets throw 0 and lobe 18, as in the other scenes. Line B's throw is 12 and its
        // lobe comes from SceneHelpers.lobeFor with that same 12, facing up, so changing B's throw
        // means changing both values together.
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 2), 0);
        SceneHelpers.setThrow(scene, util.select().position(3, 1, 3), 12);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 2), 18);
        SceneHelpers.setLobe(scene, util.select().position(3, 4, 3), SceneHelpers.lobeFor(12, Direction.UP, true));

        // Both engines appear with no speed set, so they stand still until the gears are shown.
        scene.world().showSection(crankA, Direction.DOWN);
        scene.world().showSection(engineA, Direction.DOWN);
        scene.world().showSection(camA, Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(crankB, Direction.DOWN);
        scene.world().showSection(engineB, Direction.DOWN);
        scene.world().showSection(camB, Direction.DOWN);
        scene.idle(15);

        scene.overlay()
                .showText(110)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .text("A crankshaft is an engine. A second line of crank blocks beside it is a second engine, however close: each has its own speed and its own firing.")
                .pointAt(util.vector().topOf(3, 1, 3))
                .placeNearTarget();
        scene.idle(120);

        // A cogwheel pair meshes the two lines one to one; the second turns the other way.
        scene.world().showSection(gears, Direction.EAST);
        scene.idle(10);
        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Gear them together one to one and they become one engine, sharing a single set of revs. Any Create gearing does it: cogwheels, chain drives, gearboxes, belts.")
                .pointAt(util.vector().centerOf(0, 1, 2))
                .placeNearTarget();
        // Speeds are set only after the coupling caption starts, with line A at 32 RPM.
        scene.world().setKineticSpeed(crankA, 32);
        // Both cogwheels get 32 first, and the one at z 3 is then overwritten with -32. Reversing
        // these two calls would leave both at 32.
        scene.world().setKineticSpeed(gears, 32);
        scene.world().setKineticSpeed(util.select().position(0, 1, 3), -32);
        // Line B turns at -32, the same speed as line A in the opposite direction, as meshed
        // cogwheels require.
        scene.world().setKineticSpeed(crankB, -32);
        // Each cam runs at half its own crank's speed and keeps that crank's sign: 16 for A and
        // -16 for B.
        scene.world().setKineticSpeed(camA, 16);
        scene.world().setKineticSpeed(camB, -16);
        scene.idle(130);

        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("Two meshed cogwheels turn the second crank the other way; the engine allows for it. Each throw's angle still sets its own piston's place in the cycle, and the Timing Tool sets the throws and lobes on every line at once.")
                .pointAt(util.vector().topOf(3, 1, 3))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .text("Fuel, oil, batteries, sensors and every cylinder on either crank belong to the one engine. It is rated and fired as a whole, so wide W, H and X layouts, or more cylinders than one crank can carry, are just more lines.")
                .pointAt(util.vector().topOf(2, 3, 2))
                .placeNearTarget();
        scene.idle(130);

        // The closing caption changes nothing in the world, so both lines keep their coupled
        // speeds to the end of the scene.
        scene.overlay()
                .showText(110)
                .colored(PonderPalette.WHITE)
                .text("Only an exact one-to-one ratio couples. Cranks geared two to one, say, stay separate engines feeding one network, and the faster one wins. Goggles show how many crankshafts an engine has.")
                .pointAt(util.vector().centerOf(0, 1, 3))
                .placeNearTarget();
        scene.idle(120);

        scene.markAsFinished();
    }
}
