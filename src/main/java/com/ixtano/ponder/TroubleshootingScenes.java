/*
 * Builds two Ponder scenes, one on why an engine will not start and one on reading an engine that
 * runs badly. Both public methods wrap the given SceneBuilder in a CreateSceneBuilder, set a
 * title, and call layOut to reveal the base plate and a single-cylinder engine whose crank throw
 * and cam lobe are already set. Each method then alternates showText captions with idle calls, and
 * every idle is exactly ten ticks longer than the caption before it, so one caption fades before
 * the next appears. attachKeyFrame marks the steps a viewer can jump to, and each scene ends with
 * markAsFinished.
 */
package com.ixtano.ponder;

import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Ponder scenes for running and trouble-shooting engines: why engines
 * stall, and what the Engineer's Goggles diagnosis actually means.
 */
public final class TroubleshootingScenes {

    private static final int LOBE_FOR_UPRIGHT_CYLINDER = 18;

    /**
     * The class holds only static scene methods, so the private constructor stops it from being
     * instantiated.
     */
    private TroubleshootingScenes() {
    }

    /**
     * Shared opening for both scenes: ground first, then the engine. The crank and cam NBT is
     * edited before the engine is shown, so the blocks appear already set and never display a
     * default throw or lobe.
     */
    private static Selection layOut(CreateSceneBuilder scene, SceneBuildingUtil util) {
        // A 6-by-6 plate from the origin, wide enough for every engine block, which sits at x 1 to
        // 3 and z 2 to 4.
        scene.configureBasePlate(0, 0, 6);
        // Layer 0 is the ground, revealed before anything stands on it.
        scene.world().showSection(util.select().layer(0), Direction.UP);
        // Crank throw 0 and cam lobe 18 for a single upright cylinder.
        scene.world().modifyBlockEntityNBT(util.select().position(2, 1, 3),
            CrankshaftBlockEntity.class, nbt -> nbt.putInt("ScrollValue", 0));
        scene.world().modifyBlockEntityNBT(util.select().position(2, 4, 3),
            CamshaftBlockEntity.class, nbt -> nbt.putInt("ScrollValue", 18));
        // Four sub-selections are joined into one, and the head at (2, 3, 3) falls in two of them.
        // The battery at (1, 2, 3) lies outside this selection, so whyWontItStart has to reveal it
        // on its own.
        Selection engine = util.select().fromTo(1, 1, 3, 3, 1, 3)   // crankshaft
            .add(util.select().fromTo(2, 2, 3, 2, 3, 3))            // cylinder + head
            .add(util.select().fromTo(2, 3, 2, 2, 3, 4))            // intake + head + exhaust
            .add(util.select().fromTo(1, 4, 3, 3, 4, 3));           // camshaft
        scene.world().showSection(engine, Direction.DOWN);
        // Both callers here ignore the returned selection. It is only there if a scene needs to
        // hide or move the engine later.
        return engine;
    }

    /** The four things an engine needs to start, and what goggles say when one is missing. */
    public static void whyWontItStart(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        // The first argument is the scene id and the second is the title shown to the player.
        scene.title("troubleshooting_start", "Why Won't It Start?");

        // The engine selection is not kept, because this scene only toggles the separate battery.
        layOut(scene, util);
        BlockPos cylinder = util.grid().at(2, 2, 3);
        BlockPos head = util.grid().at(2, 3, 3);
        // The battery stands at x 1, directly against the cylinder at (2, 2, 3), which is the
        // touching contact the spark caption describes.
        Selection battery = util.select().position(1, 2, 3);
        scene.world().showSection(battery, Direction.DOWN);
        scene.idle(20);

        // The first keyframe: the four-cause summary that the later red captions expand one by
        // one.
        scene.overlay().showText(70)
            .attachKeyFrame()
            .text("An engine that will not start is missing one of four things: air, fuel, a spark or something turning it.")
            .pointAt(util.vector().topOf(cylinder))
            .placeNearTarget();
        scene.idle(80);

        scene.overlay().showText(110)
            .text("Look at a Cylinder through Engineer's Goggles first: it says what stopped its last cycle. The crankshaft says what is wrong with the engine as a whole.")
            .pointAt(util.vector().topOf(cylinder))
            .placeNearTarget();
        scene.idle(120);

        // The caption points at the north face of (2, 3, 2), the open end of the intake side of
        // the row.
        scene.overlay().showText(100)
            .attachKeyFrame()
            .colored(PonderPalette.RED)
            .text("No air: the intake has no open Air Intake on its end, the intake is covered or underwater, or the cylinder has no intake at all. Goggles say \"Air cannot get in\".")
            .pointAt(util.vector().blockSurface(util.grid().at(2, 3, 2), Direction.NORTH))
            .placeNearTarget();
        scene.idle(110);

        // The caption points at the head's east face, where the fuel-injector caption directs the
        // eye.
        scene.overlay().showText(100)
            .attachKeyFrame()
            .colored(PonderPalette.RED)
            .text("No fuel: the head has no Fuel Injector, the fuel tank or pipe is empty, or a redstone signal on the camshaft has shut the rack. Goggles say \"No fuel is reaching a cylinder\".")
            .pointAt(util.vector().blockSurface(head, Direction.EAST))
            .placeNearTarget();
        scene.idle(110);

        // The caption points at the south face of (2, 3, 4), the exhaust end of the row opposite
        // the intake.
        scene.overlay().showText(100)
            .attachKeyFrame()
            .colored(PonderPalette.RED)
            .text("No exhaust: burned gas must have somewhere to go. An Exhaust Outlet that is covered or underwater stops the cylinder as surely as no pipe at all.")
            .pointAt(util.vector().blockSurface(util.grid().at(2, 3, 4), Direction.SOUTH))
            .placeNearTarget();
        scene.idle(110);

        // The battery is removed before the spark caption so the missing part is visible. The
        // 15-tick idle lets the hide finish before the text appears.
        scene.world().hideSection(battery, Direction.UP);
        scene.idle(15);
        // topOf(1, 2, 3) now points at the empty space where the battery stood.
        scene.overlay().showText(100)
            .attachKeyFrame()
            .colored(PonderPalette.RED)
            .text("No spark: gasoline, kerosene, ethanol and methanol will not light by compression alone. A Spark Plug needs a charged Battery touching the engine. Goggles say \"The spark plug is not firing\".")
            .pointAt(util.vector().topOf(1, 2, 3))
            .placeNearTarget();
        scene.idle(110);

        // The battery is put back so that the remaining captions show a complete engine.
        scene.world().showSection(battery, Direction.DOWN);
        scene.idle(15);
        // The caption points at (3, 1, 3), the east end of the crankshaft, where the Starter or
        // Hand Crank would go.
        scene.overlay().showText(120)
            .attachKeyFrame()
            .colored(PonderPalette.BLUE)
            .text("Nothing turning it: a dead engine has to be cranked, by a Starter or a Hand Crank on its crankshaft, fast enough for the charge to heat and the cam to open the valves. A pilot shot of diesel stands in for a plug.")
            .pointAt(util.vector().topOf(3, 1, 3))
            .placeNearTarget();
        scene.idle(130);

        scene.overlay().showText(120)
            .attachKeyFrame()
            .colored(PonderPalette.GREEN)
            .text("Cold: a cold block drags and burns weakly, ethanol and pressed oil worst of all, gasoline best. Give it a little throttle and a minute, or park a Blaze Burner against its Heat Exchanger so it is already warm when it is started.")
            .pointAt(util.vector().topOf(cylinder))
            .placeNearTarget();
        scene.idle(130);

        scene.overlay().showText(100)
            .text("A missing piston, rod or head, or a cylinder not on a crank throw, takes that cylinder out entirely. Goggles on the cylinder list exactly which part.")
            .pointAt(util.vector().blockSurface(cylinder, Direction.EAST))
            .placeNearTarget();
        scene.idle(110);

        // Closes the scene. Without this call Ponder would not treat the scene as ended.
        scene.markAsFinished();
    }

    /** Diagnosing an engine that runs, but runs badly. */
    public static void runningBadly(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("troubleshooting_running", "When an Engine Runs Badly");

        // Same layout, but with no battery shown, because this scene is about an engine that
        // already runs.
        layOut(scene, util);
        BlockPos cylinder = util.grid().at(2, 2, 3);
        BlockPos head = util.grid().at(2, 3, 3);
        scene.idle(20);

        // The crankshaft end at (3, 1, 3) is the block whose goggle readout this caption
        // describes.
        scene.overlay().showText(110)
            .attachKeyFrame()
            .text("The crankshaft's goggles name the engine Healthy, Running rough or Failing, and under it the one cause most responsible. Fix that first, then look again: the next cause shows up.")
            .pointAt(util.vector().topOf(3, 1, 3))
            .placeNearTarget();
        scene.idle(120);

        scene.overlay().showText(110)
            .attachKeyFrame()
            .colored(PonderPalette.RED)
            .text("Misfires: a spark only lights a mixture that is neither too lean nor too rich. Goggles on the cylinder show its mixture and suggest a metering. A plug caked with soot from running rich misses until it burns clean.")
            .pointAt(util.vector().blockSurface(head, Direction.EAST))
            .placeNearTarget();
        scene.idle(120);

        scene.overlay().showText(110)
            .attachKeyFrame()
            .colored(PonderPalette.RED)
            .text("Smoke tells the same story. Black means rich, pale grey means lean, and a blue cast means fuel has thinned the oil. A thick white cloud from a cold engine is only steam, and clears as the block warms.")
            .pointAt(util.vector().blockSurface(util.grid().at(2, 3, 4), Direction.SOUTH))
            .placeNearTarget();
        scene.idle(120);

        // The caption points at the camshaft's middle block (2, 4, 3), the part the Timing Tool
        // adjusts.
        scene.overlay().showText(110)
            .attachKeyFrame()
            .colored(PonderPalette.WHITE)
            .text("Surging: cylinders that fire in bunches, or only a few at a time, make the speed ripple and cost rating. Add cylinders, even out the firing order with the Timing Tool, or fit a Flywheel.")
            .pointAt(util.vector().topOf(2, 4, 3))
            .placeNearTarget();
        scene.idle(120);

        scene.overlay().showText(110)
            .attachKeyFrame()
            .colored(PonderPalette.WHITE)
            .text("Dry bearings squeal and drag, and an oil pan that is empty is the first thing to check. Spent oil drags a little more, and an Oil Filter and an oil exchange keep it fresh.")
            .pointAt(util.vector().blockSurface(cylinder, Direction.WEST))
            .placeNearTarget();
        scene.idle(120);

        // The caption points at the west end of the crankshaft (1, 1, 3), where output would leave
        // for the network.
        scene.overlay().showText(110)
            .attachKeyFrame()
            .colored(PonderPalette.BLUE)
            .text("Overloaded: if the network asks for more than the engine can give at its speed, it slows and eventually stalls. Compare the engine's Load with its Available Torque in goggles, and read its curve on a Dynamometer.")
            .pointAt(util.vector().topOf(1, 1, 3))
            .placeNearTarget();
        scene.idle(120);

        // This final caption is the longest, so it gets 130 ticks of display and 140 of idle,
        // again ten ticks apart.
        scene.overlay().showText(130)
            .attachKeyFrame()
            .colored(PonderPalette.GREEN)
            .text("After a stop the block cools: the metal ticks, the head shimmers and an exhaust turbine glows red until it has given up its heat. Goggles call it Cooling down. A hot engine is never harmed, but a restart before it cools is easier.")
            .pointAt(util.vector().topOf(cylinder))
            .placeNearTarget();
        scene.idle(140);

        scene.markAsFinished();
    }
}
