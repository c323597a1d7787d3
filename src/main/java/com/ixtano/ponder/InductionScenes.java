/*
 * Builds five Ponder tutorial scenes for Create-based engine parts: the turbocharger, the
 * supercharger with intercooler, engine temperature and the radiator, turbo vanes and anti-lag,
 * and the exhaust heat exchanger. Each public static method receives the SceneBuilder and
 * SceneBuildingUtil that Ponder supplies and wraps the builder in a CreateSceneBuilder. It then
 * lays a base plate, picks block Selections by grid coordinates and plays a fixed timeline of
 * section reveals, kinetic speed changes, NBT or block-state edits and text overlays, separated by
 * idle ticks. The methods share no fields. Four of them set up the crank throw and cam lobe
 * through SceneHelpers before the engine appears.
 */
package com.ixtano.ponder;

import com.ixtano.content.turbo.TurbochargerBlockEntity;
import com.ixtano.engine.TurboStatus;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Ponder scenes for forced induction, engine temperature and exhaust heat.
 */
public final class InductionScenes {

    /**
     * Only static scene methods live here, so the constructor is private and the class is never
     * instantiated.
     */
    private InductionScenes() {}

    /**
     * The turbocharger: where it goes, what it runs on, what it answers, and
     * the two ways it bites - by back-pressure, and by letting the charge
     * light itself.
     */
    public static void turbocharger(SceneBuilder builder, SceneBuildingUtil util) {
        // Every step below goes through this Create wrapper, which adds Create's scene extras on
        // top of the Ponder builder passed in.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        // The first argument is the scene id and the second is the default title shown to the
        // player.
        scene.title("turbocharger", "Forced Induction");
        // Lays a 7 by 7 plate starting at the origin; showing layer 0 first gives the later
        // sections ground to appear on.
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // Layout, in grid cells: the crank runs along x 1 to 3 at y 1, z 3; the cam runs along the
        // same x at y 4; the cylinder and head stand at x 2, y 2 to 3. The turbo sits at (1,3,3),
        // just west of the head at (2,3,3), with the air intake west of it, the outlet south of it
        // and the intake pipes along z 2 to its north.
        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        Selection cam = util.select().fromTo(1, 4, 3, 3, 4, 3);
        // The engine selection includes the cam row, so showing the engine also shows the cam,
        // while the cam stays a separate selection so it can get its own speed.
        Selection engine = util.select().fromTo(2, 2, 3, 2, 3, 3).add(cam);
        Selection turbo = util.select().position(1, 3, 3);
        Selection airIntake = util.select().position(0, 3, 3);
        Selection outlet = util.select().position(1, 3, 4);
        Selection intakePipes = util.select().fromTo(1, 3, 2, 2, 3, 2);
        // The redstone cell sits directly beneath the turbo, at the spot where the blow-off step
        // later flashes the signal.
        Selection redstone = util.select().position(1, 2, 3);

        // turboPos is the same cell as the turbo selection and is used only for pointing overlays,
        // so the two must be changed together if the turbo moves.
        BlockPos turboPos = util.grid().at(1, 3, 3);

        // The crank throw and cam lobe are set, with the values as given, before the engine is
        // shown, so they appear already in place rather than changing on screen.
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);

        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        // The cam is given half the crank's speed here, and the same ratio is kept on every later
        // speed change in this file (96/48 and 32/16).
        scene.world().setKineticSpeed(crank, 64.0f);
        scene.world().setKineticSpeed(cam, 32.0f);
        // The 20-tick pause lets the crank and engine finish appearing before the turbo comes in.
        scene.idle(20);

        // The turbo itself.
        scene.world().showSection(turbo, Direction.EAST);
        scene.idle(15);
        // Each text is followed by an idle ten ticks longer than its duration, here showText(110)
        // then idle(120), so one box fades before the next appears; attachKeyFrame marks a point
        // the viewer can skip to.
        scene.overlay().showText(110).attachKeyFrame()
                .text("A Turbocharger sits in the exhaust line and the intake line at once."
                        + " Exhaust spins its turbine, and the compressor on the shaft's other end"
                        + " pushes air into the engine.")
                .pointAt(util.vector().topOf(turboPos))
                .placeNearTarget();
        scene.idle(120);

        // The exhaust.
        scene.world().showSection(outlet, Direction.NORTH);
        scene.idle(10);
        // This box points at the turbo's east face, the one turned towards the head at (2,3,3),
        // while the previous box pointed at its top.
        scene.overlay().showText(100)
                .text("Exhaust pipes join its turbine face and its sides. Here the head's exhaust"
                        + " blows straight into the turbine, and an Exhaust Outlet carries it away.")
                .pointAt(util.vector().blockSurface(turboPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(110);

        // The intake.
        scene.world().showSection(airIntake, Direction.EAST);
        // The intake pipes come in together with the air intake, so the whole intake run appears
        // at once before the text explains it.
        scene.world().showSection(intakePipes, Direction.SOUTH);
        scene.idle(15);
        // The pointer moves to the west face, towards the air intake at (0,3,3), to mark the
        // compressor side against the turbine side pointed at above.
        scene.overlay().showText(110).attachKeyFrame()
                .text("Intake pipes join its compressor face and its sides. Air comes in at the"
                        + " front and leaves by a pipe to the head, so every cylinder on that"
                        + " line is boosted.")
                .pointAt(util.vector().blockSurface(turboPos, Direction.WEST))
                .placeNearTarget();
        scene.idle(120);

        // It spools up once the engine fires.
        scene.world().modifyBlockEntityNBT(turbo, TurbochargerBlockEntity.class, nbt ->
                nbt.put("Status", new TurboStatus(0.7f, 0.6f, 0.10f, 1.3f, true, true)
                        .write()));
        // The TurboStatus snapshot written just above goes straight into the block entity's NBT
        // under the "Status" key, so the turbo shows a spooled state at once. Raising the crank to
        // 96 and the cam to 48 in the same tick makes the faster engine and the spooled turbo
        // appear together.
        scene.world().setKineticSpeed(crank, 96.0f);
        scene.world().setKineticSpeed(cam, 48.0f);
        scene.overlay().showText(110).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("It runs on the heat of the exhaust, so it spools up a moment after the"
                        + " engine fires and fades if the fuel stops. Goggles show its boost"
                        + " and wheel speed.")
                .pointAt(util.vector().topOf(turboPos))
                .placeNearTarget();
        scene.idle(120);

        // More boost needs more fuel.
        scene.overlay().showControls(util.vector().blockSurface(
                        util.grid().at(2, 3, 3), Direction.NORTH), Pointing.RIGHT, 40)
                .rightClick();
        // The right-click hint on the head's north face at (2,3,3) lasts 40 ticks; this 10-tick
        // wait lets it start before the text pointing at the same face appears.
        scene.idle(10);
        scene.overlay().showText(110).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("More air only helps if there is fuel for it. Turn the head's Fuel Metering"
                        + " up to burn it; left alone, the same shot just runs leaner.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 3, 3), Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);

        // Heat and the turbine's back-pressure.
        scene.overlay().showText(110).colored(PonderPalette.RED)
                .text("Squeezing air heats it, and the turbine holds the exhaust up, so the"
                        + " cylinders push against back-pressure. Under hard boost a spark"
                        + " engine's gasoline can light before the spark.")
                .pointAt(util.vector().topOf(2, 3, 3))
                .placeNearTarget();
        // This box has no key frame, so it plays as a follow-on to the fuel-metering step rather
        // than as a separate stop.
        scene.idle(120);

        // The wastegate.
        scene.overlay().showControls(util.vector().blockSurface(turboPos, Direction.NORTH),
                        Pointing.RIGHT, 40)
                .rightClick();
        // The hint has moved to the turbo's own north face, where its value panel is set, and the
        // 10-tick wait again lets it start before the text.
        scene.idle(10);
        // The longest text of this scene, 150 ticks, is followed by idle(160), keeping the
        // ten-tick margin.
        scene.overlay().showText(150).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("Its wastegate vents exhaust round the turbine to hold the boost at the limit"
                        + " set on its value panel. Its goggles show how hard it is working as a"
                        + " share of that limit, gold at 95 percent and over, so the limit can be"
                        + " set by reading it.")
                .pointAt(util.vector().blockSurface(turboPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(160);

        // A redstone signal dumps the boost: a blow-off valve.
        scene.world().showSection(redstone, Direction.UP);
        // The ten-tick pause lets the redstone block finish appearing before the signal is shown.
        scene.idle(10);
        // The signal is flashed at the same cell as the redstone selection, (1,2,3), right under
        // the turbo.
        scene.effects().indicateRedstone(util.grid().at(1, 2, 3));
        // A second snapshot replaces the whole "Status" tag. It uses the same six-argument
        // TurboStatus constructor but different values, so the turbo's state changes in the same
        // tick as the signal flash.
        scene.world().modifyBlockEntityNBT(turbo, TurbochargerBlockEntity.class, nbt ->
                nbt.put("Status", new TurboStatus(0.1f, 0.02f, 1.0f, 1.01f, true, true)
                        .write()));
        // Both blow-off texts point at the turbo's underside, the face touching the redstone
        // block.
        scene.overlay().showText(90)
                .text("A redstone signal on the turbocharger opens the wastegate fully and dumps"
                        + " the boost, like a blow-off valve. Lifting off the throttle with boost"
                        + " in the pipe does the same.")
                .pointAt(util.vector().blockSurface(turboPos, Direction.DOWN))
                .placeNearTarget();
        scene.idle(100);
        scene.overlay().showText(150)
                .text("The vented air leaves in a burst and then a thinning jet, longer the more"
                        + " boost there was, and the wastegate gives a small grey puff off the"
                        + " turbine end.")
                .pointAt(util.vector().blockSurface(turboPos, Direction.DOWN))
                .placeNearTarget();
        // The 160-tick pause matches the 150-tick text plus the usual margin before the closing
        // key frame.
        scene.idle(160);

        // And when it pays for itself.
        scene.overlay().showText(110).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("Pick a Turbocharger for an engine that runs hard and steady. Its boost is"
                        + " free: nothing loads a shaft, it grows with the engine's own exhaust,"
                        + " and it is strongest in the middle of the rev range.")
                .pointAt(util.vector().blockSurface(turboPos, Direction.NORTH))
                .placeNearTarget();
        // The closing texts all point at the turbo's north face so the pointer stays still while
        // the summary plays.
        scene.idle(120);
        scene.overlay().showText(150).colored(PonderPalette.GREEN)
                .text("It pays in lag, in back-pressure, and in the fuel it needs to keep spinning.")
                .pointAt(util.vector().blockSurface(turboPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(160);

        // This last box points the reader to the supercharger scene, which is built by the next
        // method.
        scene.overlay().showText(130).colored(PonderPalette.BLUE)
                .text("A Supercharger is worth the same, for other jobs: boost at once, with no"
                        + " exhaust to wait for. See its page for when to choose one instead.")
                .pointAt(util.vector().blockSurface(turboPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(140);

        // Ends the scene timeline; every method in this file finishes with this call.
        scene.markAsFinished();
    }
    /**
     * A supercharger: a blower on a shaft, so it boosts the moment you ask
     * for it.  The other answer to a turbine's lag, and the other way to pay
     * for it.
     */
    public static void supercharger(SceneBuilder builder, SceneBuildingUtil util) {
        // Wraps the Ponder builder in the same Create wrapper as the turbocharger scene.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        // The scene id "supercharger" is paired with a title that covers intercoolers and stacking
        // as well.
        scene.title("supercharger", "Superchargers, Intercoolers and Stacked Boost");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // Layout: the crank, cam and engine are the same as in the turbocharger scene. The outlet
        // at (1,3,3) takes the place the turbo had, the blower sits just north of the head at
        // (2,3,2), its drive shaft runs east along x 3 to 4, and the intercooler and air intake
        // follow north at z 1 and z 0.
        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        Selection cam = util.select().fromTo(1, 4, 3, 3, 4, 3);
        Selection engine = util.select().fromTo(2, 2, 3, 2, 3, 3).add(cam);
        Selection outlet = util.select().position(1, 3, 3);
        Selection blower = util.select().position(2, 3, 2);
        // driven spans the blower plus its drive cells, so one setKineticSpeed turns blower and
        // shaft alike; drive leaves out the blower so it can be revealed on its own.
        Selection driven = util.select().fromTo(2, 3, 2, 4, 3, 2);
        Selection drive = util.select().fromTo(3, 3, 2, 4, 3, 2);
        Selection cooler = util.select().position(2, 3, 1);
        Selection airIntake = util.select().position(2, 3, 0);

        // These positions match the blower and cooler selections and are used only for pointing.
        BlockPos blowerPos = util.grid().at(2, 3, 2);
        BlockPos coolerPos = util.grid().at(2, 3, 1);

        // Same crank throw and cam lobe setup as the turbocharger scene, done before the engine is
        // shown.
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);

        // The engine runs unboosted first.
        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        // The outlet is shown with the engine so the first seconds show an engine running
        // unboosted, before any compressor appears.
        scene.world().showSection(outlet, Direction.EAST);
        scene.world().setKineticSpeed(crank, 64.0f);
        scene.world().setKineticSpeed(cam, 32.0f);
        scene.idle(20);

        // It sits in the run of the air going to the head.
        scene.world().showSection(blower, Direction.SOUTH);
        // The air intake appears with the blower but sits at z 0, leaving z 1 empty until the
        // intercooler fills it later.
        scene.world().showSection(airIntake, Direction.SOUTH);
        scene.idle(15);
        scene.overlay().showText(120).attachKeyFrame()
                .text("A Supercharger is a blower on a shaft. Intake pipes join the faces round"
                        + " the shaft, so it sits in the intake run, or bolts straight to a head.")
                .pointAt(util.vector().topOf(blowerPos))
                .placeNearTarget();
        scene.idle(130);

        // Turn its shaft and it boosts at once.
        scene.world().showSection(drive, Direction.WEST);
        // 128 RPM is the speed that the next text quotes, so changing it here would make the
        // figure on screen disagree with the text.
        scene.world().setKineticSpeed(driven, 128.0f);
        scene.idle(15);
        // The figures in this text agree with the stated exponent: at half speed (64/128)^1.25 ≈
        // 0.42, which is the "40 percent" quoted.
        scene.overlay().showText(120).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("It needs no exhaust and has no lag. Its boost climbs with its shaft speed"
                        + " to the power of one and a quarter: 0.9 bar at 128 RPM, and still 40"
                        + " percent of that at half the speed.")
                .pointAt(util.vector().blockSurface(blowerPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(130);

        // And you pay for it in stress on that shaft.
        scene.overlay().showText(120).colored(PonderPalette.RED)
                .text("The price is stress. Turning the blower loads its shaft in proportion to"
                        + " the cylinders it feeds and the boost it makes, so geared from the"
                        + " crank's own shaft line it comes out of the engine's output.")
                .pointAt(util.vector().blockSurface(blowerPos, Direction.EAST))
                .placeNearTarget();
        // The stress text has no key frame, so it plays as part of the drive step.
        scene.idle(130);

        // Its bypass valve, set on its value panel.
        scene.overlay().showControls(util.vector().blockSurface(blowerPos, Direction.UP),
                        Pointing.DOWN, 40)
                .rightClick();
        // The hint points down at the blower's top face for 40 ticks, and the ten-tick wait lets
        // it start before the bypass text.
        scene.idle(10);
        // This text points at the same top face as the hint.
        scene.overlay().showText(110).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("A bypass valve holds the boost at the limit set on its value panel; gear"
                        + " the shaft for the speed you want. Redstone opens the bypass fully and"
                        + " dumps the boost.")
                .pointAt(util.vector().blockSurface(blowerPos, Direction.UP))
                .placeNearTarget();
        scene.idle(120);

        // The Variable-Drive Supercharger upgrade.
        scene.overlay().showText(130).colored(PonderPalette.GREEN)
                .text("A Variable-Drive Supercharger, made from a Supercharger and a Precision"
                        + " Mechanism, overspeeds its rotors while the shaft is slow, so it boosts"
                        + " sooner, takes less power to turn and leaves the air cooler.")
                .pointAt(util.vector().blockSurface(blowerPos, Direction.EAST))
                .placeNearTarget();
        // The upgrade is only described; no block in the scene changes for it.
        scene.idle(140);

        // The intercooler.
        scene.world().showSection(cooler, Direction.SOUTH);
        // The cooler appears at z 1, filling the gap between the blower and the air intake that
        // was left earlier.
        scene.idle(15);
        scene.overlay().showText(120).attachKeyFrame()
                .text("Squeezing air heats it, whichever compressor does it. An Intercooler in"
                        + " the run, after the compressors, takes 60 percent of that heat back"
                        + " out.")
                .pointAt(util.vector().topOf(coolerPos))
                .placeNearTarget();
        // The next text points at the cooler's east face instead of its top, so the pointer moves
        // between the two cooler boxes.
        scene.idle(130);
        scene.overlay().showText(120).colored(PonderPalette.GREEN)
                .text("Cooler air is denser, so the same boost packs in more of it, and a charge"
                        + " that starts cooler is further from lighting before the spark. The core"
                        + " costs about 4 percent of the boost in pressure.")
                .pointAt(util.vector().blockSurface(coolerPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(130);

        // Stacking compressors, in series and side by side.
        scene.overlay().showText(130).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("Stages in series compound: the air passes through each compressor in turn,"
                        + " so their pressures multiply, and each turbine adds its back-pressure."
                        + " A turbo's wastegate reads that charge, so stacked turbos hold the"
                        + " highest limit set on any of them.")
                .pointAt(util.vector().topOf(blowerPos))
                .placeNearTarget();
        // Both stacking texts point at the blower's top, although the scene has only one
        // compressor; they are descriptive only.
        scene.idle(140);
        scene.overlay().showText(130).colored(PonderPalette.BLUE)
                .text("Stages side by side, with a branch the air can take round either, share the"
                        + " flow: the cylinders get their average pressure, and the smaller wheels"
                        + " spool sooner.")
                .pointAt(util.vector().topOf(blowerPos))
                .placeNearTarget();
        scene.idle(140);

        // When to pick a supercharger.
        scene.overlay().showText(100).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("Pick a Supercharger when the engine cannot wait for exhaust: a cold start,"
                        + " an engine that stalls under load, one held at low speed by a governor"
                        + " or throttle, or a load that swings.")
                .pointAt(util.vector().blockSurface(blowerPos, Direction.EAST))
                .placeNearTarget();
        // This text is 100 ticks long with idle(110); the next runs 160 with idle(170).
        scene.idle(110);
        scene.overlay().showText(160).colored(PonderPalette.GREEN)
                .text("Its boost needs no fuel and adds no back-pressure, and it keeps its power"
                        + " at high revs and high boost, where a turbine chokes the exhaust.")
                .pointAt(util.vector().blockSurface(blowerPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(170);
        // This is a short 80-tick box with idle(90), still keeping the ten-tick margin.
        scene.overlay().showText(80).colored(PonderPalette.RED)
                .text("It pays in stress on the shaft that turns it, and it makes only as much"
                        + " boost as that shaft's speed allows, so gear the shaft up for a bigger"
                        + " engine.")
                .pointAt(util.vector().blockSurface(blowerPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(90);

        // Its goggle readout.
        scene.overlay().showText(70).colored(PonderPalette.RED)
                .text("Its goggles show how hard it is working as a share of its boost limit, the"
                        + " same way a Turbocharger's do.")
                .pointAt(util.vector().blockSurface(blowerPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(80);

        // The final box runs 190 ticks with idle(200), the longest of this scene.
        scene.overlay().showText(190).colored(PonderPalette.RED)
                .text("Net of that stress it makes about what a Turbocharger does at the same"
                        + " limit, and a Variable-Drive Supercharger about what a"
                        + " Variable-Geometry Turbocharger does: choose by how the engine is used,"
                        + " not by which is better.")
                .pointAt(util.vector().blockSurface(blowerPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(200);

        // Ends the supercharger timeline.
        scene.markAsFinished();
    }

    /**
     * Engine temperature, overheating, and the radiator that keeps an engine
     * cool without using up its coolant.
     */
    public static void radiator(SceneBuilder builder, SceneBuildingUtil util) {
        // Wraps the builder as in the other scenes.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("radiator", "Engine Temperature and the Radiator");
        // This scene uses a 6 by 6 plate, one smaller than the turbo scenes, since it has no
        // intake or exhaust run.
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        // The engine here is the cylinder column only, with no cam, and unlike the other scenes no
        // throw or lobe is set.
        Selection engine = util.select().fromTo(2, 2, 3, 2, 3, 3);

        // The radiator beside the crank, a fan north of it and a basin on top.
        BlockPos radiatorPos = util.grid().at(3, 1, 2);
        // The fan sits two cells north of the radiator at (3,1,2), with one empty cell between
        // them. The basin sits directly on top of the radiator.
        Selection fan = util.select().position(3, 1, 0);
        Selection basin = util.select().position(3, 2, 2);

        // The scene opens with a 10-tick pause before the engine appears, which the other scenes
        // do not have.
        scene.idle(10);
        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        // Only the crank gets a speed, 128, because there is no cam selection in this scene.
        scene.world().setKineticSpeed(crank, 128.0f);
        scene.idle(15);

        // Cold: it warms as it runs, and says so in goggles.
        scene.overlay().showText(110).attachKeyFrame()
                .text("An engine warms as it runs, and goggles read its block in °C. A cold one"
                        + " drags and burns weakly until it warms through, and the white cloud it"
                        + " makes then is only steam.")
                .pointAt(util.vector().topOf(2, 3, 3))
                .placeNearTarget();
        // Both temperature texts point at the head's top at (2,3,3), so the pointer does not move
        // while they play.
        scene.idle(120);

        // Hot costs power.
        scene.overlay().showText(120).colored(PonderPalette.RED)
                .text("Too hot and it overheats: from 140°C each burn loses part of its heat, up to"
                        + " a quarter of the power at 165°C. It comes back as the engine cools."
                        + " With the wear mode off, nothing breaks.")
                .pointAt(util.vector().topOf(2, 3, 3))
                .placeNearTarget();
        scene.idle(130);
        scene.overlay().showText(110).colored(PonderPalette.BLUE)
                .text("A cooler engine breathes better. Water or Engine Coolant in an Oil Sump"
                        + " carries heat away and is spent doing it; a Radiator keeps its coolant.")
                .pointAt(util.vector().topOf(2, 3, 3))
                .placeNearTarget();
        scene.idle(120);

        // The radiator itself.
        scene.world().showSection(util.select().position(radiatorPos), Direction.SOUTH);
        // The radiator is revealed beside the crank, touching it at (3,1,3), which is the contact
        // the next text describes.
        scene.idle(15);
        scene.overlay().showText(110).attachKeyFrame()
                .text("A Radiator touching a crankshaft, cylinder or cylinder head cools the whole"
                        + " engine. An engine can have several.")
                .pointAt(util.vector().blockSurface(radiatorPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);

        // Its coolant, filled by bucket or pipe.
        scene.overlay().showControls(util.vector().blockSurface(radiatorPos, Direction.UP),
                        Pointing.DOWN, 50)
                .rightClick().withItem(new ItemStack(Items.WATER_BUCKET));
        // The 15-tick wait lets the bucket hint start before the coolant text.
        scene.idle(15);
        scene.overlay().showText(120).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("Fill it with water or Engine Coolant, by bucket or pipe. The loop is closed:"
                        + " nothing is used up unless the engine gets critically hot, when it starts"
                        + " to boil.")
                .pointAt(util.vector().blockSurface(radiatorPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(130);

        // Air through it, here from a fan.
        scene.world().showSection(fan, Direction.SOUTH);
        // Only the fan cell is given a speed, 256, so it spins as soon as it appears.
        scene.world().setKineticSpeed(fan, 256.0f);
        scene.idle(15);
        // The pointer goes to the fan's top face at (3,1,0), not to the radiator, because the text
        // is about the air source.
        scene.overlay().showText(130).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("It sheds more with air going through it. Point an Encased Fan at it, up to"
                        + " two blocks of air away, or carry the engine on a moving Aeronautics"
                        + " structure.")
                .pointAt(util.vector().blockSurface(util.grid().at(3, 1, 0), Direction.UP))
                .placeNearTarget();
        scene.idle(140);

        // The heat it sheds can heat a basin on top.
        scene.world().showSection(basin, Direction.DOWN);
        // The basin appears from above onto the radiator's top at (3,2,2).
        scene.idle(15);
        // This text points at the basin's north face, at the same cell as the basin selection.
        scene.overlay().showText(120).attachKeyFrame()
                .text("A basin or a boiler on top uses the waste heat: while the radiator sheds"
                        + " enough, it counts as a heated source. It never superheats.")
                .pointAt(util.vector().blockSurface(util.grid().at(3, 2, 2), Direction.NORTH))
                .placeNearTarget();
        scene.idle(130);

        // Warming an engine before it starts.
        scene.overlay().showText(100).colored(PonderPalette.GREEN)
                .text("To start an engine warm, set a Blaze Burner beside an Exhaust Heat Exchanger"
                        + " in its exhaust: it warms the block before the engine fires.")
                .pointAt(util.vector().topOf(2, 3, 3))
                .placeNearTarget();
        // The last text only mentions the Blaze Burner and exchanger; neither block is placed in
        // this scene.
        scene.idle(110);

        // Ends the radiator timeline.
        scene.markAsFinished();
    }

    /**
     * Variable turbine geometry, and the anti-lag burn that keeps the boost
     * up off the throttle.
     */
    public static void turboTuning(SceneBuilder builder, SceneBuildingUtil util) {
        // Wraps the builder as in the other scenes.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("turbo_tuning", "Vanes and Anti-Lag");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        Selection cam = util.select().fromTo(1, 4, 3, 3, 4, 3);
        Selection engine = util.select().fromTo(2, 2, 3, 2, 3, 3).add(cam);
        Selection turbo = util.select().position(1, 3, 3);
        // others collects the air intake (0,3,3), the outlet (1,3,4) and the intake pipes along z
        // 2, the same cells as the turbocharger scene, so they can be revealed in one call.
        Selection others = util.select().position(0, 3, 3)
                .add(util.select().position(1, 3, 4))
                .add(util.select().fromTo(1, 3, 2, 2, 3, 2));

        // turboPos matches the turbo selection and is used only for pointing.
        BlockPos turboPos = util.grid().at(1, 3, 3);

        // Same crank throw and cam lobe setup as the other engine scenes.
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);

        // A slow engine, with the vanes mostly closed.
        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        // The surrounding pipes are shown with the engine and before the turbo, so the turbo
        // appears into a line that is already there.
        scene.world().showSection(others, Direction.EAST);
        // The scene starts slow, at 32 with the cam at 16, the half ratio again, to match the
        // low-revs text.
        scene.world().setKineticSpeed(crank, 32.0f);
        scene.world().setKineticSpeed(cam, 16.0f);
        scene.idle(15);
        scene.world().showSection(turbo, Direction.EAST);
        // Right after the turbo appears, its "Status" tag is written with the nine-argument
        // TurboStatus constructor. Each of the three snapshots in this scene replaces the whole
        // tag, so each step shows only its own values.
        scene.world().modifyBlockEntityNBT(turbo, TurbochargerBlockEntity.class, nbt ->
                nbt.put("Status",
                        new TurboStatus(0.5f, 0.3f, 0.0f, 1.2f, 0.3f, true, true, 0.80f, false)
                                .write()));
        // The 15-tick pause lets the turbo finish appearing with its first state before the text
        // starts.
        scene.idle(15);

        // At low revs the vanes close: the exhaust speeds up and the turbine
        // spools.
        scene.overlay().showText(120).attachKeyFrame()
                .text("A Variable-Geometry Turbocharger has a ring of vanes before its turbine."
                        + " At low revs the exhaust is thin, so the vanes close: the gas speeds up"
                        + " onto the wheel and it spools sooner.")
                .pointAt(util.vector().topOf(turboPos))
                .placeNearTarget();
        scene.idle(130);

        // At high revs they open and the exhaust flows freely.
        scene.world().modifyBlockEntityNBT(turbo, TurbochargerBlockEntity.class, nbt ->
                nbt.put("Status",
                        new TurboStatus(0.9f, 0.8f, 0.0f, 1.3f, 0.8f, true, true, 0.05f, false)
                                .write()));
        // The second snapshot and the rise to 96/48 happen in the same tick, pairing the open-vane
        // state with the faster engine.
        scene.world().setKineticSpeed(crank, 96.0f);
        scene.world().setKineticSpeed(cam, 48.0f);
        // This text points at the east face towards the head, where the exhaust enters the
        // turbine.
        scene.overlay().showText(110).colored(PonderPalette.GREEN)
                .text("At full flow they open, leaving the exhaust a freer path than a fixed"
                        + " turbine would, so less is lost to back-pressure.")
                .pointAt(util.vector().blockSurface(turboPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(120);

        // Anti-lag: lift off, fuel, and the boost stays up.
        scene.world().modifyBlockEntityNBT(turbo, TurbochargerBlockEntity.class, nbt ->
                nbt.put("Status",
                        new TurboStatus(0.6f, 0.4f, 0.0f, 1.2f, 0.4f, true, true, 0.40f, true)
                                .write()));
        // The third snapshot changes the turbo's state for the anti-lag step; the crank and cam
        // speeds are left at 96 and 48.
        scene.overlay().showText(120).attachKeyFrame().colored(PonderPalette.RED)
                .text("Lift off the throttle and the boost normally dies. With anti-lag set on"
                        + " either turbo, it burns fuel in the exhaust ahead of the turbine while"
                        + " the engine is off the throttle, so the boost is waiting when you open"
                        + " it again.")
                .pointAt(util.vector().topOf(turboPos))
                .placeNearTarget();
        scene.idle(130);
        // This text points at the north face, where the value panel beside the boost limit is
        // described.
        scene.overlay().showText(100)
                .text("It costs fuel in proportion to its level, and does nothing on the throttle."
                        + " Set it on the value panel beside the boost limit.")
                .pointAt(util.vector().blockSurface(turboPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(110);

        // The closing box points the reader to the supercharger scene's title, which matches the
        // title string set there.
        scene.overlay().showText(130).colored(PonderPalette.BLUE)
                .text("A Variable-Geometry Turbocharger is made from a Turbocharger and a"
                        + " Precision Mechanism. The blower's version of this upgrade is the"
                        + " Variable-Drive Supercharger: see Superchargers, Intercoolers and"
                        + " Stacked Boost.")
                .pointAt(util.vector().blockSurface(turboPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(140);

        // Ends the turbo tuning timeline.
        scene.markAsFinished();
    }

    /**
     * The Exhaust Heat Exchanger: a length of exhaust that warms whatever
     * stands on it, to the level a burner would - which is what lets a basin
     * cook recipes that need a blaze burner.
     *
     * <p>Its heat is a rate, not a level: it comes from how fast you are
     * burning fuel.  The exhaust is shared: exchangers on one line split
     * what their cylinders make, so count along it.
     */
    public static void heatExchanger(SceneBuilder builder, SceneBuildingUtil util) {
        // Wraps the builder as in the other scenes.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("heat_exchanger", "Cooking Fuel on Exhaust Heat");
        // A 6 by 6 plate is enough here, because the exhaust runs only from z 3 to z 5.
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        Selection cam = util.select().fromTo(1, 4, 3, 3, 4, 3);
        // The engine selection adds (2,3,2), the cell north of the head, so that block appears
        // with the engine.
        Selection engine = util.select().fromTo(2, 2, 3, 2, 3, 3).add(cam)
                .add(util.select().position(2, 3, 2));
        // Layout along x 2: the head at z 3, the exchanger at z 4, the outlet at z 5, the basin on
        // top of the exchanger at y 4, and the mixer with its neighbour at y 6, one empty cell
        // above the basin.
        Selection outlet = util.select().position(2, 3, 5);
        Selection body = util.select().position(2, 3, 4);
        Selection basin = util.select().position(2, 4, 4);
        Selection mixer = util.select().fromTo(2, 6, 4, 3, 6, 4);

        // exchanger is the same cell as the body selection and is also the position whose block
        // state the heat steps edit.
        BlockPos exchanger = util.grid().at(2, 3, 4);

        // Same crank throw and cam lobe setup as the other engine scenes.
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);

        // Exhaust only flows when the engine is running, so start it.
        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        // The outlet appears with the engine, leaving z 4 empty until the exchanger is slotted
        // into the line.
        scene.world().showSection(outlet, Direction.NORTH);
        scene.world().setKineticSpeed(crank, 64.0f);
        scene.world().setKineticSpeed(cam, 32.0f);
        scene.idle(20);

        // The exchanger joins the line like any other part of it.
        scene.world().showSection(body, Direction.NORTH);
        // The 15-tick pause lets the exchanger finish appearing before the text points at its top.
        scene.idle(15);
        scene.overlay().showText(100).attachKeyFrame()
                .text("An Exhaust Heat Exchanger is a length of exhaust pipe that takes the heat"
                        + " out of the gas going through it.")
                .pointAt(util.vector().topOf(exchanger))
                .placeNearTarget();
        scene.idle(110);

        // A basin on top reads it as it would read a lit burner.
        scene.world().showSection(basin, Direction.DOWN);
        // The basin appears from above onto the exchanger's top.
        scene.idle(15);
        scene.overlay().showText(110).attachKeyFrame()
                .text("A Basin set on top of it reads that heat as if it stood on a blaze burner,"
                        + " so a running engine can cook its own fuel.")
                .pointAt(util.vector().topOf(2, 4, 4))
                .placeNearTarget();
        scene.idle(120);

        // Enough cylinders and it counts as heated.
        scene.world().modifyBlock(exchanger, state ->
                state.setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.KINDLED), false);
        // The heat level is written directly into the exchanger's block state, with no particles,
        // so the scene shows kindled without building up heat. setValue throws if a state lacks
        // HEAT_LEVEL, so the block at this cell must carry that property. The mixer then comes
        // down over the basin.
        scene.world().showSection(mixer, Direction.DOWN);
        // The speed goes to both mixer cells, the mixer and the block beside it at (3,6,4).
        scene.world().setKineticSpeed(mixer, 32.0f);
        scene.idle(15);
        scene.overlay().showText(120).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("From about two cylinders running at speed it counts as heated: enough for"
                        + " every heated recipe on Making Fuel in a Basin.")
                .pointAt(util.vector().topOf(exchanger))
                .placeNearTarget();
        scene.idle(130);

        // More cylinders and it counts as superheated.
        scene.world().modifyBlock(exchanger, state ->
                state.setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.SEETHING), false);
        // The state is raised to SEETHING in place; the ten-tick pause lets the change show before
        // the superheated text.
        scene.idle(10);
        scene.overlay().showText(120).attachKeyFrame().colored(PonderPalette.RED)
                .text("From about seven it counts as superheated, like a blaze burner fed blaze"
                        + " cake: enough for twice the Ethanol, for Methanol, and to recycle Used"
                        + " Oil into more Engine Oil.")
                .pointAt(util.vector().topOf(exchanger))
                .placeNearTarget();
        scene.idle(130);

        // It takes about a second to climb or fall, and says what it is.
        scene.overlay().showText(140).colored(PonderPalette.BLUE)
                .text("It warms and cools over about a second and costs the engine nothing. Its"
                        + " heat also comes out as a redstone signal, and goggles read it in HU,"
                        + " heat units, per second.")
                .pointAt(util.vector().topOf(exchanger))
                .placeNearTarget();
        // The pause keeps the usual margin: a 140-tick text with idle(150).
        scene.idle(150);

        // Every burning cylinder on the exhaust adds heat.
        scene.overlay().showText(150).attachKeyFrame().colored(PonderPalette.RED)
                .text("For the most heat, add burning cylinders on the one exhaust: each running"
                        + " at speed on a full shot gives about 3 HU/s, and they add up along a"
                        + " shared manifold. An idle or unfired cylinder gives nothing.")
                .pointAt(util.vector().topOf(exchanger))
                .placeNearTarget();
        // The scene's own figures fit together: two cylinders at about 3 HU/s give 6 HU/s, the
        // heated mark, and seven give about 21 HU/s, just over the 20 HU/s superheated mark quoted
        // in the next text.
        scene.idle(160);

        // Two exchangers on the same exhaust split the heat between them, so
        // use one per exhaust for a hot basin.
        scene.overlay().showText(150).colored(PonderPalette.RED)
                .text("Use one exchanger on an exhaust for a hot basin: exchangers on the same"
                        + " exhaust split its heat between them. Goggles show the figure: 6 HU/s"
                        + " heats a basin, 20 HU/s superheats it.")
                .pointAt(util.vector().topOf(exchanger))
                .placeNearTarget();
        // Nothing in the world changes for the split rule; it is explained in text only.
        scene.idle(160);

        // A fluid tank in the basin's place becomes a boiler.
        scene.world().hideSection(mixer, Direction.UP);
        // The mixer is lifted away first, so the basin cell can be swapped without the mixer
        // hanging over a tank.
        scene.idle(15);
        // Only the single basin cell is replaced with a default fluid tank, with particles,
        // leaving the exchanger's SEETHING state as it was.
        scene.world().replaceBlocks(basin, AllBlocks.FLUID_TANK.getDefaultState(), true);
        scene.idle(10);
        // The text points at the top of (2,4,4), the cell the tank now occupies.
        scene.overlay().showText(150).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("A fluid tank in its place is a boiler heated the same way: kindled is one"
                        + " level of boiler and seething is two. Put Create steam engines on it,"
                        + " and their power adds to the engine's: a combined cycle, from heat"
                        + " that was going up the chimney.")
                .pointAt(util.vector().topOf(2, 4, 4))
                .placeNearTarget();
        scene.idle(160);

        // And the reverse: warming a cold engine before it starts.
        scene.overlay().showText(110).colored(PonderPalette.BLUE)
                .text("Heat works the other way too: a Blaze Burner set beside an exchanger warms"
                        + " a cold engine's block before it is started, so it catches easily.")
                .pointAt(util.vector().topOf(exchanger))
                .placeNearTarget();
        // The last text only describes warming; no Blaze Burner is placed in this scene.
        scene.idle(120);

        // Ends the heat exchanger timeline.
        scene.markAsFinished();
    }
}
