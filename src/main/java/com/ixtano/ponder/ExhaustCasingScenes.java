/*
 * Builds three Ponder scenes as static methods. Each method wraps the given SceneBuilder in
 * Create's CreateSceneBuilder and plays a fixed timeline. Every scene lays a 7×7 base plate and
 * shows the same rig: a kinetic row at y=1, an engine column at x=2, z=3 for y=2..3, and a second
 * kinetic row at y=4. It sets the rig turning, then alternates overlay captions with idle waits.
 * The scenes share no state, and all positions are hard-coded grid coordinates that must match the
 * blocks in the scene world.
 */
package com.ixtano.ponder;

import com.ixtano.client.RainCaps;
import com.ixtano.registry.CEBlocks;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Ponder scenes for the muffler, the rain cap and engine casing.
 */
public final class ExhaustCasingScenes {
    /**
     * Private, so the class serves only as a holder for the static scene methods.
     */
    private ExhaustCasingScenes() {
    }

    /**
     * Muffler scene: the engine first runs with a gap at z=5 between the pipe (z=4) and the outlet
     * (z=6), then the muffler block drops into that gap and four captions explain it.
     */
    public static void muffler(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("muffler", "Quieting the Exhaust");
        scene.configureBasePlate(0, 0, 7);
        // The base plate (layer 0) is shown before anything else, so later sections appear on top
        // of it.
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // Every scene in this file uses this shape. The rows at y=1 and y=4 along x=1..3 are the
        // parts given kinetic speed, and engine adds the x=2 column at y=2..3 plus the single
        // block behind it at z=2.
        var drivetrain = util.select().fromTo(1, 1, 3, 3, 1, 3);
        var camshaft = util.select().fromTo(1, 4, 3, 3, 4, 3);
        var engine = util.select().fromTo(2, 2, 3, 2, 3, 3).add(camshaft).add(util.select().position(2, 3, 2));
        var pipe = util.select().position(2, 3, 4);
        var vent = util.select().position(2, 3, 6);

        // Held back until after the first caption. exhaust and mufflerPos name the same block: one
        // is a selection for showing it, the other a position for pointing at it.
        var exhaust = util.select().position(2, 3, 5);
        BlockPos mufflerPos = util.grid().at(2, 3, 5);

        // Throw and lobe are set while the blocks are still hidden, so they already carry these
        // values when they appear.
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);
        scene.world().showSection(drivetrain, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.world().showSection(pipe, Direction.NORTH);
        scene.world().showSection(vent, Direction.NORTH);
        // The camshaft row turns at half the drivetrain speed: 32 against 64.
        scene.world().setKineticSpeed(drivetrain, 64);
        scene.world().setKineticSpeed(camshaft, 32);

        // Each caption is followed by an idle 10 ticks longer than its duration (100, then 110),
        // so one caption fades before the next starts. Changing a duration means changing the
        // following idle too.
        scene.idle(20);
        scene.overlay().showText(100).attachKeyFrame()
                .text("Every firing is a bang, and a big engine's exhaust carries a long way.")
                .pointAt(util.vector().topOf(2, 3, 6))
                .placeNearTarget();

        scene.idle(110);
        scene.world().showSection(exhaust, Direction.DOWN);

        scene.idle(15);
        scene.overlay().showText(120).attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("A Muffler set in the exhaust run takes the bark out of it. The engine's exhaust note, its bangs and its pops all come out quieter.")
                .pointAt(util.vector().topOf(mufflerPos))
                .placeNearTarget();

        scene.idle(130);
        scene.overlay().showText(110).colored(PonderPalette.BLUE)
                .text("It costs the engine nothing: no power and no back-pressure. It changes what you hear and nothing else.")
                .pointAt(util.vector().blockSurface(mufflerPos, Direction.EAST))
                .placeNearTarget();

        scene.idle(120);
        scene.overlay().showText(140).attachKeyFrame()
                .text("It quiets the exhaust that goes through it. On a V with one bank muffled the engine is half as quiet, and "
                        + "a muffler the exhaust can go round does half as much. The exhaust pipes join its two ends.")
                .pointAt(util.vector().blockSurface(mufflerPos, Direction.WEST))
                .placeNearTarget();

        scene.idle(150);
        scene.markAsFinished();
    }

    /**
     * Rain cap scene: the outlet sits at z=5 with z=6 left empty. A right-click hint with the rain
     * cap item appears on the outlet, then the cap is shown and made to pulse slowly, then fast,
     * before the engine is stopped.
     */
    public static void rainCap(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("rain_cap", "Capping an Exhaust");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        var drivetrain = util.select().fromTo(1, 1, 3, 3, 1, 3);
        var camshaft = util.select().fromTo(1, 4, 3, 3, 4, 3);
        var engine = util.select().fromTo(2, 2, 3, 2, 3, 3).add(camshaft).add(util.select().position(2, 3, 2));
        var pipe = util.select().position(2, 3, 4);
        var vent = util.select().position(2, 3, 5);

        var cap = util.select().position(2, 3, 6);
        BlockPos ventPos = util.grid().at(2, 3, 5);
        // ventPos and capAt are neighbours along z, so the cap sits on the outlet's south face,
        // the same face the click hint points at.
        BlockPos capAt = util.grid().at(2, 3, 6);

        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);
        scene.world().showSection(drivetrain, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.world().showSection(pipe, Direction.NORTH);
        scene.world().showSection(vent, Direction.NORTH);
        scene.world().setKineticSpeed(drivetrain, 64);
        scene.world().setKineticSpeed(camshaft, 32);

        scene.idle(20);
        scene.overlay().showText(100).attachKeyFrame()
                .text("An Exhaust Outlet is a bare pipe end, open to the weather.")
                .pointAt(util.vector().blockSurface(ventPos, Direction.SOUTH))
                .placeNearTarget();

        scene.idle(110);
        // The hint lasts 40 ticks. The cap appears 10 ticks in and the next caption 50 ticks in,
        // after the hint is gone.
        scene.overlay().showControls(util.vector().blockSurface(ventPos, Direction.SOUTH),
                Pointing.RIGHT, 40).rightClick()
                .withItem(CEBlocks.RAIN_CAP.asStack());
        scene.idle(10);
        scene.world().showSection(cap, Direction.NORTH);

        scene.idle(40);
        scene.overlay().showText(120).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("A Rain Cap goes on the open mouth of an exhaust outlet: use it on the end the exhaust comes out of. It fits there and nowhere else.")
                .pointAt(util.vector().topOf(capAt));

        scene.idle(130);
        scene.overlay().showText(120).attachKeyFrame()
                .text("Its flap hops with every exhaust pulse. A slow engine clacks it once a firing; a fast one keeps it fluttering.")
                .pointAt(util.vector().blockSurface(capAt, Direction.SOUTH));

        // Slow phase: four pulses 14 ticks apart (56 ticks). The loop below then packs twelve
        // pulses 3 ticks apart (36 ticks). Each pulse is an instruction added at that point of the
        // timeline, and it calls RainCaps.pulse on the ponder world at capAt when the scene plays.
        for (int i = 0; i < 4; i++) {
            scene.idle(14);
            scene.addInstruction(ponderScene -> RainCaps.pulse(ponderScene.getWorld(), capAt));
        }
        for (int i = 0; i < 12; i++) {
            scene.idle(3);
            scene.addInstruction(ponderScene -> RainCaps.pulse(ponderScene.getWorld(), capAt));
        }

        // The two loops take 92 ticks and this idle 40 more, 132 in all, so the 120-tick flap
        // caption is gone before the engine stops.
        scene.idle(40);
        scene.world().setKineticSpeed(drivetrain, 0);
        scene.world().setKineticSpeed(camshaft, 0);
        scene.overlay().showText(100)
                .text("When the engine stops, the flap drops shut.")
                .pointAt(util.vector().blockSurface(capAt, Direction.SOUTH));

        scene.idle(110);
        scene.overlay().showText(130).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("It is only for looks. The exhaust still leaves from under it, and the engine runs exactly as it did without it.")
                .pointAt(util.vector().blockSurface(capAt, Direction.EAST))
                ;

        scene.idle(140);
        scene.markAsFinished();
    }

    /**
     * Engine casing scene: the rig runs bare with its pipe run, then six casing blocks drop round
     * the engine column, followed by five captions.
     */
    public static void engineCasing(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("engine_casing", "Cladding an Engine");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        var drivetrain = util.select().fromTo(1, 1, 3, 3, 1, 3);
        var camshaft = util.select().fromTo(1, 4, 3, 3, 4, 3);
        // Unlike the other two scenes, the pipe run at y=3, z=4..5 belongs to engine here, so it
        // drops in from above with the rest.
        var engine = util.select().fromTo(2, 2, 3, 2, 3, 3)
                .add(camshaft)
                .add(util.select().fromTo(2, 3, 2, 2, 3, 2))
                .add(util.select().fromTo(2, 3, 4, 2, 3, 5));
        // Six positions round the column: both sides in x at y=2 and y=3, but front and back in z
        // only at y=2, since (2,3,2) and (2,3,4) already belong to engine.
        var cowl = util.select().position(1, 2, 3).add(util.select().position(3, 2, 3))
                .add(util.select().position(2, 2, 2)).add(util.select().position(2, 2, 4))
                .add(util.select().position(1, 3, 3)).add(util.select().position(3, 3, 3));

        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);
        scene.world().showSection(drivetrain, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.world().setKineticSpeed(drivetrain, 64);
        scene.world().setKineticSpeed(camshaft, 32);

        scene.idle(20);
        scene.overlay().showText(100).attachKeyFrame()
                .text("A bank of cylinders with its pipework is a lot of loose parts to look at.")
                .pointAt(util.vector().topOf(2, 3, 3))
                .placeNearTarget();

        scene.idle(110);
        // Shown only after the first caption, so the bare engine is seen first.
        scene.world().showSection(cowl, Direction.DOWN);

        scene.idle(15);
        scene.overlay().showText(120).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("Engine Casing is plate for building a cowl round an engine. It changes nothing about how the engine runs. "
                        + "Casing beside casing joins into one plate, so clad it however you like.")
                .pointAt(util.vector().topOf(1, 2, 3)).placeNearTarget();

        scene.idle(130);
        scene.overlay().showText(110).colored(PonderPalette.GREEN)
                .text("Use it on a crankshaft, camshaft, cylinder or pipe, or on one of Create's shafts and cogwheels, to "
                        + "clad that part where it stands. A Wrench takes it off again.")
                .pointAt(util.vector().topOf(2, 4, 3)).placeNearTarget();

        scene.idle(120);
        scene.overlay().showText(120).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("Craft it with an iron nugget for Riveted plate, iron bars for Louvred, or a glass pane for Window. A "
                        + "crank or camshaft clad in Window casing shows the part turning inside.")
                .pointAt(util.vector().topOf(1, 2, 3)).placeNearTarget();

        scene.idle(130);
        scene.overlay().showText(90).colored(PonderPalette.BLUE)
                .text("Any dye tints casing or a clad part, and a Water Bucket washes it back to bare steel.")
                .pointAt(util.vector().topOf(1, 2, 3)).placeNearTarget();

        scene.idle(100);
        scene.overlay().showText(130).colored(PonderPalette.BLUE)
                .text("Leave the faces that pipes, sensors, the camshaft and an oil sump use clear: casing joins nothing, "
                        + "so it cannot stand in for them.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 3, 3), Direction.EAST)).placeNearTarget();

        scene.idle(140);
        scene.markAsFinished();
    }
}
