/*
 * Builds one Ponder scene: a base plate, then an engine shown as one independent section with its
 * crank and cam rows spinning, lifted three blocks, with four captions on running on a moving
 * structure, thinner air with height, weight and effects in the world. Each caption is followed by
 * an idle 10 to 10 ticks longer than its display time, so one caption is gone before the next
 * appears.
 */
package com.ixtano.ponder;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.Direction;

/**
 * Ponder scene for an engine carried on a moving structure.
 */
public final class AeronauticsScenes {

    private AeronauticsScenes() {
    }

    public static void movingEngine(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder sc = new CreateSceneBuilder(scene);
        sc.title("moving_engine", "Engines on Moving Structures");
        sc.configureBasePlate(0, 0, 7);
        sc.world().showSection(util.select().layer(0), Direction.UP);

        // The crank row sits at y=1 and the cam row at y=4.
        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        Selection camRow = util.select().fromTo(1, 4, 3, 3, 4, 3);
        // The engine is the full column at z=3 from y=1 to y=4, plus three single blocks at x=2,
        // y=3 on z=2, z=4 and z=5, so those blocks move with it.
        Selection engine = util.select().fromTo(1, 1, 3, 3, 4, 3)
                .add(util.select().position(2, 3, 2))
                .add(util.select().position(2, 3, 4))
                .add(util.select().position(2, 3, 5));

        // The middle crank throw is set to 0 and the middle cam lobe to 18 before the engine is
        // shown.
        SceneHelpers.setThrow(sc, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(sc, util.select().position(2, 4, 3), 18);

        // Kept as a link because moveSection later lifts this exact section.
        ElementLink<WorldSectionElement> built = sc.world().showIndependentSection(engine, Direction.DOWN);
        sc.world().setKineticSpeed(crank, 64f);
        // The cam row turns at 32, half the crank row's 64.
        sc.world().setKineticSpeed(camRow, 32f);
        sc.idle(20);

        sc.overlay().showText(130).attachKeyFrame()
                .text("Create Aeronautics carries blocks as a moving structure. An engine built into one is still an engine: it is found and run as it is on the ground, and gives its stress to the shafts it turns.")
                .pointAt(util.vector().centerOf(2, 3, 3))
                .placeNearTarget();
        sc.idle(140);

        // Lifts the engine 3 blocks over 60 ticks, which is why the next caption points at y=6:
        // the block at y=3 plus the 3 blocks of lift.
        sc.world().moveSection(built, util.vector().of(0, 3, 0), 60);
        sc.idle(20);

        sc.overlay().showText(150).attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("The air thins as it climbs: Sable's own air pressure at the engine's height, or past height 128 without it. Thin air costs power; a turbo or supercharger makes up for it. Height is read where the structure really is.")
                .pointAt(util.vector().centerOf(2, 6, 3))
                .placeNearTarget();
        sc.idle(160);

        sc.overlay().showText(150).attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Weight counts. Cylinders, the crankshaft and turbochargers are heavy, a rotor housing is lighter for its power, manifolds and intakes weigh next to nothing, and the cast flywheel is the heaviest thing on the crank.")
                .pointAt(util.vector().centerOf(2, 5, 3))
                .placeNearTarget();
        sc.idle(160);

        sc.overlay().showText(140)
                .text("What the engine does to the world happens where the structure really is: its exhaust and smoke, rain steaming off a hot head, a battery's cold, and gas released through the exhaust by Pollution of the Realms.")
                .pointAt(util.vector().centerOf(2, 6, 5))
                .placeNearTarget();
        sc.idle(150);

        sc.markAsFinished();
    }
}
