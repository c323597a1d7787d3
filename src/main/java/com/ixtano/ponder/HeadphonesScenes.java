/*
 * Builds one Ponder scene for the headphones item. The usual rig runs with a pipe at z=4 and a
 * block at z=5, a right-click hint shows the item, and four captions follow. Nothing in the world
 * changes after the opening set-up; the timeline is captions, one control hint and idle waits.
 */
package com.ixtano.ponder;

import com.ixtano.registry.CEItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Ponder scene for the hearing-protection item.
 */
public final class HeadphonesScenes {
    private HeadphonesScenes() {
    }

    public static void headphones(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("headphones", "Muffling the World");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        var drivetrain = util.select().fromTo(1, 1, 3, 3, 1, 3);
        var camshaft = util.select().fromTo(1, 4, 3, 3, 4, 3);
        var engine = util.select().fromTo(2, 2, 3, 2, 3, 3)
                .add(camshaft)
                .add(util.select().position(2, 3, 2));
        var pipe = util.select().position(2, 3, 4);
        // Shown with the rest from the start, so the opening caption can point at the top of this
        // block.
        var muffler = util.select().position(2, 3, 5);

        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);
        scene.world().showSection(drivetrain, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.world().showSection(pipe, Direction.NORTH);
        scene.world().showSection(muffler, Direction.NORTH);
        // Drivetrain at 64 and camshaft at 32, the same as in the other scenes.
        scene.world().setKineticSpeed(drivetrain, 64);
        scene.world().setKineticSpeed(camshaft, 32);

        scene.idle(20);
        // The stack is built once and passed only to the click hint below. The cast supplies the
        // ItemLike that the ItemStack constructor takes.
        ItemStack headphones = new ItemStack((ItemLike) CEItems.HEADPHONES.get());
        scene.overlay().showText(120).attachKeyFrame()
                .text("A muffler quiets one engine's exhaust. Noise-Cancelling Headphones quiet everything you hear from the world: "
                        + "engines, machines, mobs, weather and the rest.")
                .pointAt(util.vector().topOf(2, 3, 5))
                .placeNearTarget();

        scene.idle(130);
        // The hint sits over (4,2,1), to one side of the rig, points down and lasts 60 ticks. The
        // next caption starts 20 ticks in, while the hint is still up.
        scene.overlay().showControls(util.vector().centerOf(4, 2, 1), Pointing.DOWN, 60)
                .rightClick()
                .withItem(headphones);
        scene.idle(20);
        scene.overlay().showText(130).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("Wear them on your head, like Create's goggles, or in a Curios head slot if you have Curios. Use them in your hand to put them on.")
                .pointAt(util.vector().centerOf(2, 3, 3))
                .placeNearTarget();

        // Each idle is its caption's duration plus 10 ticks (120→130, 130→140, 140→150, 120→130).
        scene.idle(140);
        scene.overlay().showText(140).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("They muffle, they do not mute: sounds come through quieter and duller, a warning or a sting is still heard. "
                        + "Only you hear the change.")
                .pointAt(util.vector().topOf(2, 3, 5))
                .placeNearTarget();

        scene.idle(150);
        scene.overlay().showText(120)
                .text("Music, menu sounds and voice chat are left as they are, since they do not come from the world.")
                .pointAt(util.vector().centerOf(2, 3, 3))
                .placeNearTarget();

        scene.idle(130);
        scene.markAsFinished();
    }
}
