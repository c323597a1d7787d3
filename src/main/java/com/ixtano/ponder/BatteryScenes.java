/*
 * Builds two Ponder scenes with static methods on a class that cannot be instantiated. One
 * introduces the three battery sizes and the rules for banks, reserves and cold; the other fits
 * charge-spending parts onto a cylinder head. Both use the same layout on a 6-wide base plate: a
 * crank row at y=1, a cross-shaped engine above it and a battery at (1, 2, 3), with the same two
 * SceneHelpers calls made before any section is shown. Each scene then alternates a caption with
 * an idle slightly longer than that caption, so each text clears before the next appears, and ends
 * with markAsFinished.
 */
package com.ixtano.ponder;

import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.registry.CEBlocks;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Scenes for batteries in their three sizes and the parts that spend their charge.
 */
public final class BatteryScenes {

    /**
     * Private constructor, because the class only carries static scene builders.
     */
    private BatteryScenes() {}

    /**
     * Shows the Battery first, then places a Dry Cell at (0, 2, 3) and a Large Battery at (1, 2,
     * 4), so both touch the Battery at (1, 2, 3). The remaining captions explain the bank, reserve
     * and cold rules over that fixed layout.
     */
    public static void batterySizes(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("battery_sizes", "Batteries: Three Sizes");
        // The base plate starts at (0, 0) and spans 6 blocks; layer 0, shown next, is that plate,
        // revealed before anything stands on it.
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // A small engine with the Battery beside it; a Dry Cell and a Large
        // Battery arrive later to show that the three sizes are one thing.
        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        Selection battery = util.select().position(1, 2, 3);
        // The engine is three pieces: a column at x=2, z=3 covering y=2 to 3, a row along z at y=3
        // from z=2 to 4, and a row along x at y=4 from x=1 to 3.
        Selection engine = util.select().fromTo(2, 2, 3, 2, 3, 3)
                .add(util.select().fromTo(2, 3, 2, 2, 3, 4))
                .add(util.select().fromTo(1, 4, 3, 3, 4, 3));
        // These two calls come before the showSection calls below, so the blocks at (2, 1, 3) and
        // (2, 4, 3) already carry the values 0 and 18 when they appear.
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);

        // Crank, engine and battery are revealed in that order within the same tick, followed by a
        // 20-tick pause before the first caption.
        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.world().showSection(battery, Direction.DOWN);
        scene.idle(20);

        scene.overlay().showText(110).attachKeyFrame()
                .text("The Battery holds 40,000 FE. Two other sizes sit beside it: the "
                        + "small Dry Cell and the big Large Battery. All three work the "
                        + "same way and look after the same plugs and starters.")
                .pointAt(util.vector().topOf(1, 2, 3)).placeNearTarget();
        // Each idle outlasts its caption by ten ticks: here the text shows for 110 and the scene
        // waits 120, so the text is gone before the Dry Cell appears.
        scene.idle(120);

        // The Dry Cell is set in the world first and only then shown. It sits at x=0, directly
        // west of the Battery, so the two touch as the bank caption later says.
        scene.world().setBlock(util.grid().at(0, 2, 3), CEBlocks.DRY_CELL.getDefaultState(), false);
        scene.world().showSection(util.select().position(0, 2, 3), Direction.EAST);
        scene.idle(15);
        scene.overlay().showText(130).attachKeyFrame()
                .text("A Dry Cell holds 20,000 FE, half a Battery, but the cold does not "
                        + "touch it. Put it outdoors in a snowy biome, or away from any "
                        + "heat, and it still gives everything it holds.")
                .pointAt(util.vector().topOf(0, 2, 3)).placeNearTarget();
        scene.idle(140);

        // The Large Battery goes at z=4, next to the Battery on the other axis, so all three sizes
        // touch the block that the later captions point at.
        scene.world().setBlock(util.grid().at(1, 2, 4), CEBlocks.LARGE_BATTERY.getDefaultState(), false);
        scene.world().showSection(util.select().position(1, 2, 4), Direction.NORTH);
        scene.idle(15);
        scene.overlay().showText(150).attachKeyFrame()
                .text("A Large Battery holds 160,000 FE, four Batteries in one block, "
                        + "the bank for a big engine with several starters and plugs. In "
                        + "the deepest cold it can give up only a quarter of it, so keep "
                        + "it somewhere warm.")
                .pointAt(util.vector().topOf(1, 2, 4)).placeNearTarget();
        scene.idle(160);

        // What touches a battery.
        scene.overlay().showText(130).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("Batteries of any size that touch are one bank: the capacity adds "
                        + "up, and whatever touches one reaches all of them. The lamps "
                        + "on each lid show its own charge, and a Comparator reads the "
                        + "whole bank.")
                .pointAt(util.vector().topOf(1, 2, 3)).placeNearTarget();
        // The bank caption and the FE caption after it both point at the middle Battery, since it
        // touches both other sizes.
        scene.idle(140);

        scene.overlay().showText(110).colored(PonderPalette.GREEN)
                .text("A bank speaks FE to other mods: their generators can charge it "
                        + "and their machines draw on it. A Threshold Switch reads the "
                        + "bank's charge from 0 to 100%%.")
                .pointAt(util.vector().topOf(1, 2, 3)).placeNearTarget();
        scene.idle(120);

        // The reserve.
        scene.overlay().showText(70).attachKeyFrame().colored(PonderPalette.RED)
                .text("Use a Wrench on a battery to make it a reserve (sneak with it "
                        + "still picks the battery up).")
                .pointAt(util.vector().topOf(1, 2, 3)).placeNearTarget();
        // The reserve caption is short (70 ticks shown, 80 waited), and the next one follows
        // without a key frame, so both fall under one timeline mark.
        scene.idle(80);

        scene.overlay().showText(140).colored(PonderPalette.RED)
                .text("A reserve is kept for the starter and the spark plugs: injector "
                        + "assists, ignition coils and other mods' machines cannot draw "
                        + "on it, and an Alternator tops it up first.")
                .pointAt(util.vector().topOf(1, 2, 3)).placeNearTarget();
        scene.idle(150);

        // The cold and wear.
        scene.overlay().showText(130).colored(PonderPalette.BLUE)
                .text("A Heat source, such as a Blaze Burner, beside any of them warms "
                        + "it. Goggles on a battery say its size, how much it holds and "
                        + "how much of that the cold lets it give right now.")
                .pointAt(util.vector().topOf(1, 2, 3)).placeNearTarget();
        // Like the bank captions, the cold caption stays on the middle Battery rather than on each
        // size.
        scene.idle(140);

        // Last caption: 100 ticks shown, then 110 idle before markAsFinished closes the scene.
        scene.overlay().showText(100)
                .text("With the wear mode on, a battery slowly holds less the more it "
                        + "is drawn on, never below half: see Wear and Tear.")
                .pointAt(util.vector().topOf(1, 2, 3)).placeNearTarget();
        scene.idle(110);

        scene.markAsFinished();
    }

    /**
     * Spending stored charge: the injector assist and the ignition coil.
     */
    public static void electricParts(SceneBuilder builder, SceneBuildingUtil util) {
        // Same crank, engine and battery layout as batterySizes. It also names head, the block at
        // (2, 3, 3) inside the engine column, which every fitting change below targets.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("electric_parts", "Spending Charge: Injector Assist and Ignition Coil");
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        Selection battery = util.select().position(1, 2, 3);
        Selection engine = util.select().fromTo(2, 2, 3, 2, 3, 3)
                .add(util.select().fromTo(2, 3, 2, 2, 3, 4))
                .add(util.select().fromTo(1, 4, 3, 3, 4, 3));
        BlockPos head = util.grid().at(2, 3, 3);
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);

        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        // The injector and spark plug are set after the engine is visible and before the assist
        // and coil below, matching the captions, which describe those as fitted onto these two.
        scene.world().modifyBlock(head, s -> s
                .setValue(CylinderHeadBlock.HAS_INJECTOR, true)
                .setValue(CylinderHeadBlock.HAS_SPARK_PLUG, true), false);
        scene.world().showSection(battery, Direction.DOWN);
        scene.idle(20);

        scene.overlay().showText(120).attachKeyFrame()
                .text("Two extras for a Cylinder Head spend Battery charge. Both are "
                        + "only a bonus: with no charge to spare the head works exactly "
                        + "as it would without them.")
                .pointAt(util.vector().topOf(head)).placeNearTarget();
        scene.idle(130);

        // The assist is added 10 ticks before its caption, so the block change is seen before the
        // text explains it.
        scene.world().modifyBlock(head, s -> s.setValue(CylinderHeadBlock.HAS_ASSIST, true), false);
        scene.idle(10);
        scene.overlay().showText(150).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("An Injector Assist, right-clicked onto a head that has an "
                        + "injector, spends 100 FE on every shot to atomise the fuel "
                        + "finer: it lights sooner, burns faster and the injector can "
                        + "pass half again as much at its limit. Take it off before the injector.")
                .pointAt(util.vector().topOf(head)).placeNearTarget();
        scene.idle(160);

        // The coil follows the same pattern: a state change, a 10-tick pause, then a caption on
        // the same head.
        scene.world().modifyBlock(head, s -> s.setValue(CylinderHeadBlock.HAS_COIL, true), false);
        scene.idle(10);
        scene.overlay().showText(70).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("An Ignition Coil sits on the Spark Plug of a head or a Rotor "
                        + "Housing and spends 100 FE more on each spark that has fuel "
                        + "to light.")
                .pointAt(util.vector().topOf(head)).placeNearTarget();
        scene.idle(80);

        scene.overlay().showText(150).colored(PonderPalette.BLUE)
                .text("The hotter spark lights a leaner mixture, burns the charge a "
                        + "little faster and burns through soot that would foul a plain plug.")
                .pointAt(util.vector().topOf(head)).placeNearTarget();
        scene.idle(160);

        // The final caption points back at the battery at (1, 2, 3) rather than the head, because
        // it is about the reserve setting made on the battery.
        scene.overlay().showText(130)
                .text("Both draw only from batteries that are not a reserve, so a "
                        + "Wrench on a battery keeps its charge for the starter and "
                        + "the plugs. Goggles on the head say what is fitted; the Dyno "
                        + "rates them only while the bank can spare the charge.")
                .pointAt(util.vector().topOf(1, 2, 3)).placeNearTarget();
        scene.idle(140);

        scene.markAsFinished();
    }

}
