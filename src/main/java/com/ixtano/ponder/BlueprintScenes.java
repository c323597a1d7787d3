/*
 * Builds one Ponder scene covering recording, reading, copying and exporting an engine with the
 * Blueprint item. A 3x3 engine slab is shown on a 6-wide base plate, and a single Blueprint stack
 * is created once and reused for both right-click prompts. The scene then steps through captions,
 * each followed by an idle a little longer than the caption, and ends with markAsFinished.
 */
package com.ixtano.ponder;

import com.ixtano.registry.CEItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/**
 * Scenes for the blueprint and the frame around it.
 */
public final class BlueprintScenes {

    private BlueprintScenes() {}

    /**
     * Blueprints: recording, reading, copying between engines, saving an
     * engine out as a schematic, and hanging one on the wall.
     */
    public static void blueprint(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("blueprint", "Recording an Engine");
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // The engine slab spans x 1 to 3 and y 2 to 4 at z=3, with no crank row below it; cylinder
        // is its centre block.
        Selection engine = util.select().fromTo(1, 2, 3, 3, 4, 3);
        scene.world().showSection(engine, Direction.DOWN);
        scene.idle(20);

        // Created once; both showControls prompts reuse this stack as the held item.
        ItemStack blueprint = new ItemStack(CEItems.BLUEPRINT.get());
        BlockPos cylinder = util.grid().at(2, 3, 3);

        scene.overlay().showText(130).attachKeyFrame()
                .text("A blank Blueprint records an engine. Use it on any block of a "
                        + "built engine and it remembers every block, how each is "
                        + "fitted, and every setting: throw angles, cam timing and fuel metering.")
                .pointAt(util.vector().topOf(cylinder)).placeNearTarget();
        // Only 20 ticks pass before the click prompt, so the 50-tick prompt overlaps the 130-tick
        // caption. The 130-tick idle after it makes 150 ticks from caption start, clearing both.
        scene.idle(20);

        scene.overlay().showControls(util.vector().topOf(cylinder), Pointing.DOWN, 50)
                .rightClick().withItem(blueprint);
        scene.idle(130);

        scene.overlay().showText(130).attachKeyFrame()
                .text("Use it in the air to read it as a drawing: the engine seen "
                        + "from above, its parts, and the figures from a Maker's Plate "
                        + "if the engine wears one.")
                .pointAt(util.vector().topOf(cylinder)).placeNearTarget();
        scene.idle(140);

        scene.overlay().showText(140).attachKeyFrame()
                .text("Use a recorded Blueprint on an engine of the same build and "
                        + "every setting is copied over. If anything is built "
                        + "differently, nothing changes and the first differences are named.")
                .pointAt(util.vector().topOf(new BlockPos(2, 4, 3))).placeNearTarget();
        // The copy caption and its click prompt both use (2, 4, 3), the top middle block, one
        // above cylinder, so the second use lands on a different block of the engine.
        scene.idle(20);

        scene.overlay().showControls(util.vector().topOf(new BlockPos(2, 4, 3)), Pointing.DOWN, 50)
                .rightClick().withItem(blueprint);
        // Same 20-then-130 timing as the first click, so this prompt also finishes inside its
        // caption's window.
        scene.idle(130);

        scene.overlay().showText(120)
                .text("Only this mod's blocks are recorded, never the shafts and "
                        + "cogwheels of Create. Sneak and use a recorded Blueprint on "
                        + "an engine to record over it.")
                .pointAt(util.vector().topOf(cylinder)).placeNearTarget();
        // The remaining captions all point at cylinder and have no click prompts.
        scene.idle(130);

        scene.overlay().showText(140).attachKeyFrame()
                .text("Hold a Bank Builder with a recorded Blueprint in the other "
                        + "hand and it lays the whole engine out from the parts you "
                        + "carry, crankshaft first, if the site is clear and you may "
                        + "build there. Nothing is placed unless every part is there.")
                .pointAt(util.vector().topOf(cylinder)).placeNearTarget();
        scene.idle(150);

        scene.overlay().showText(110).attachKeyFrame()
                .text("Sneak and use a recorded Blueprint in the air to copy it as "
                        + "text. A blank one used in the air asks you to paste a "
                        + "blueprint someone shared; the server checks every block and "
                        + "setting before it keeps it.")
                .pointAt(util.vector().topOf(cylinder)).placeNearTarget();
        scene.idle(120);

        scene.overlay().showText(140)
                .text("An Empty Schematic in the other hand turns a recorded "
                        + "Blueprint into a Create schematic.")
                .pointAt(util.vector().topOf(cylinder)).placeNearTarget();
        // The 140-tick caption gets a 150-tick idle, keeping the usual ten-tick gap before the
        // frame caption.
        scene.idle(150);

        scene.overlay().showText(120)
                .text("A Framed Blueprint hangs it on a wall as its drawing. Use a "
                        + "recorded Blueprint on the frame, and sneak with an empty "
                        + "hand to take it back.")
                .pointAt(util.vector().topOf(cylinder)).placeNearTarget();
        scene.idle(130);

        // The scene closes after the frame caption's 130-tick idle, well past its 120 ticks on
        // screen.
        scene.markAsFinished();
    }
}
