/*
 * Builds the Ponder scene for the air filter. A filter and a west-facing intake are placed before
 * the base plate appears, then the crank row, a small block and the intake run drop in. Three
 * captions follow, on polluted intake air, on the filter, and on the goggle readout. Each idle
 * runs 10 to 15 ticks past its caption's display time.
 */
package com.ixtano.ponder;

import com.ixtano.content.airfilter.AirFilterBlock;
import com.ixtano.content.airflow.PortOpeningBlock;
import com.ixtano.registry.CEBlocks;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Pollution of the Realms: intake air weakening an engine until it is filtered. */
public final class AirFilterScenes {

    private AirFilterScenes() {
    }

    public static void airFilter(SceneBuilder scene, SceneBuildingUtil grid) {
        CreateSceneBuilder sc = new CreateSceneBuilder(scene);
        sc.title("air_filter", "Cleaning the Intake Air");
        sc.configureBasePlate(0, 0, 6);

        // Place the parts before anything is shown, so they appear as the tray slides in.
        BlockPos filter = grid.grid().at(1, 3, 2);             // filter along the X axis
        // west() of (1,3,2) is (0,3,2), the open end of the intake run.
        BlockPos mouth = filter.west();                        // intake facing west

        sc.world().setBlock(filter, CEBlocks.AIR_FILTER.getDefaultState()
                .setValue(AirFilterBlock.AXIS, Direction.Axis.X), false);
        sc.world().setBlock(mouth, CEBlocks.AIR_INTAKE.getDefaultState()
                .setValue(PortOpeningBlock.FACING, Direction.WEST), false);
        sc.world().showSection(grid.select().layer(0), Direction.UP);
        sc.idle(5);

        // Three regions drop in together: the crank row at y=1, z=3 from x=1 to 4; a 2x2 block at
        // x=2..3, y=2..3, z=3; and the run along y=3, z=2 from x=0 to 3, which holds both blocks
        // placed above.
        sc.world().showSection(grid.select().fromTo(1, 1, 3, 4, 1, 3)
                .add(grid.select().fromTo(2, 2, 3, 3, 3, 3))
                .add(grid.select().fromTo(0, 3, 2, 3, 3, 2)), Direction.DOWN);
        sc.idle(20);

        sc.overlay().showText(120).attachKeyFrame()
                .text("With Pollution of the Realms, a server can make engines breathe the air at their intakes. Carbon and sulfur there cost an engine some of its air, and so some power.")
                .pointAt(grid.vector().blockSurface(mouth, Direction.WEST))
                .placeNearTarget();
        sc.idle(135);

        // The green outline is keyed by the filter position and lasts 120 ticks, the same as the
        // caption shown with it.
        sc.overlay().showOutline(PonderPalette.GREEN, filter,
                grid.select().position(filter), 120);
        sc.overlay().showText(120).attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("An Air Filter in the intake run takes most of that back. If the air can reach the engine by a branch that goes round the filter, it helps much less.")
                .pointAt(grid.vector().topOf(filter))
                .placeNearTarget();
        sc.idle(135);

        sc.overlay().showText(100)
                .text("The crankshaft's goggles show what dirty air is costing. A filter never wears out, and with polluted intake air off it is just a length of pipe.")
                .pointAt(grid.vector().topOf(filter))
                .placeNearTarget();
        sc.idle(110);

        sc.markAsFinished();
    }
}
