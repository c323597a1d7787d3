/*
 * Builds one Ponder scene that runs the same rig as the other scenes, with a pipe at z=4 and a
 * block at z=5 shown straight away. It then steps through five captions comparing fuels. After the
 * opening set-up nothing in the world changes, so the timeline is only captions and idle waits.
 */
package com.ixtano.ponder;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.Direction;

/**
 * Ponder scene for choosing a fuel.
 */
public final class FuelScenes {
    private FuelScenes() {
    }

    /**
     * The energy figures and fuel traits exist here only as literals in the caption strings.
     */
    public static void choosingAFuel(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("choosing_a_fuel", "Choosing a Fuel");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // Same selections as the muffler scene. The block at z=5 is shown at once rather than held
        // back.
        var drivetrain = util.select().fromTo(1, 1, 3, 3, 1, 3);
        var camshaft = util.select().fromTo(1, 4, 3, 3, 4, 3);
        var engine = util.select().fromTo(2, 2, 3, 2, 3, 3)
                .add(camshaft)
                .add(util.select().position(2, 3, 2));
        var pipe = util.select().position(2, 3, 4);
        var muffler = util.select().position(2, 3, 5);

        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);
        scene.world().showSection(drivetrain, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.world().showSection(pipe, Direction.NORTH);
        scene.world().showSection(muffler, Direction.NORTH);
        scene.world().setKineticSpeed(drivetrain, 64);
        // The camshaft row runs at half the drivetrain speed and keeps turning through every
        // caption.
        scene.world().setKineticSpeed(camshaft, 32);

        // Each idle is its caption's duration plus 10 ticks (130→140, 150→160, 110→120, 150→160,
        // 140→150), so captions never overlap.
        scene.idle(20);
        scene.overlay().showText(130).attachKeyFrame()
                .text("Every fuel is a trade. Hover over a bucket or a tank of it: its tooltip says what it carries, how it is lit, "
                        + "how it takes the cold, how clean it burns and how a spill behaves.")
                .pointAt(util.vector().centerOf(2, 3, 3))
                .placeNearTarget();

        scene.idle(140);
        scene.overlay().showText(150).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("The figure is the energy in each mB. Plant oil needs no refining and shrugs off the cold, but carries little "
                        + "(30) and has the dirtiest exhaust. Diesel (36) is the dependable one.")
                .pointAt(util.vector().centerOf(2, 3, 3))
                .placeNearTarget();

        scene.idle(160);
        scene.overlay().showText(110).colored(PonderPalette.GREEN)
                .text("Biodiesel (33), from other mods such as Diesel Generators, gives up a little energy for half the soot and "
                        + "no sulfur. Diesel and plant oil light by compression, with no plug.")
                .pointAt(util.vector().centerOf(2, 3, 3))
                .placeNearTarget();

        scene.idle(120);
        // The last two captions move the pointer from the engine column at (2,3,3) to the top of
        // the z=5 block.
        scene.overlay().showText(150).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("Gasoline (40) and kerosene (38) need a spark plug or a pilot shot. Kerosene holds out against boost better "
                        + "than gasoline. Ethanol (27) and methanol (22) carry least but cool the charge and burn clean, "
                        + "which is what a boosted engine wants.")
                .pointAt(util.vector().topOf(2, 3, 5))
                .placeNearTarget();

        scene.idle(160);
        // RED is used in this scene only for the spill warning.
        scene.overlay().showText(140).attachKeyFrame().colored(PonderPalette.RED)
                .text("Spilled fuel is not safe the same way. Gasoline and methanol catch at once and burn off in a quick wave, "
                        + "ethanol a little slower. Diesel, kerosene and plant oil are slow to catch and slow to spread. "
                        + "Fuel in an engine's tank never burns this way.")
                .pointAt(util.vector().topOf(2, 3, 5))
                .placeNearTarget();

        scene.idle(150);
        scene.markAsFinished();
    }
}
