/*
 * Builds two Ponder scenes as static methods, one for the Differential and one for the Summing
 * Differential, each wrapping the builder in a CreateSceneBuilder. Both put a box block at (3, 1,
 * 2) on a seven-wide plate with shaft rows on its west and east sides, then set each row's speed
 * by hand to match the captions. The chosen speeds always keep the box's shaft at the mean of its
 * two side rows, so the picture agrees with the text. Each idle after a caption runs at least ten
 * ticks past it, so two captions never overlap.
 */
package com.ixtano.ponder;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Ponder scenes for the Differential and the Summing Differential.
 */
public final class DifferentialScenes {

    /**
     * Only holds static scene methods, so it is never instantiated.
     */
    private DifferentialScenes() {}

    /**
     * The input shaft enters the box from the north along z at x 3, and the two outputs run three
     * blocks west and three blocks east. The lever section is the block above the box.
     */
    public static void differential(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("differential", "Splitting Drive with a Differential");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        Selection input = util.select().fromTo(3, 1, 0, 3, 1, 1);
        Selection box = util.select().position(3, 1, 2);
        Selection west = util.select().fromTo(0, 1, 2, 2, 1, 2);
        Selection east = util.select().fromTo(4, 1, 2, 6, 1, 2);
        Selection lever = util.select().position(3, 2, 2);
        BlockPos boxPos = util.grid().at(3, 1, 2);

        scene.world().showSection(input, Direction.DOWN);
        // Everything starts at 32: with equal loads an open differential turns both sides at the
        // input speed.
        scene.world().setKineticSpeed(input, 32);
        scene.idle(10);

        scene.world().showSection(box, Direction.DOWN);
        scene.world().showSection(west, Direction.EAST);
        scene.world().showSection(east, Direction.WEST);
        scene.world().setKineticSpeed(box, 32);
        scene.world().setKineticSpeed(west, 32);
        scene.world().setKineticSpeed(east, 32);
        scene.idle(15);

        scene.overlay().showText(110).attachKeyFrame()
                .text("A Differential is a gearbox with no straight output. Drive goes in at its single shaft and comes out of the two faces either side, both turning the same way.")
                .pointAt(util.vector().topOf(boxPos))
                .placeNearTarget();
        scene.idle(120);

        // An unloaded west side spins up while the east side creeps. (62 + 2) / 2 = 32 keeps the
        // input at the mean of the sides, and 62 stays under the caption's cap of twice the input,
        // 64.
        scene.world().setKineticSpeed(west, 62);
        scene.world().setKineticSpeed(east, 2);
        scene.overlay().showText(130).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("Open, both sides get the same torque. A side that loses its load spins up, to twice the input at most, and the loaded side creeps. This is what lets a car's wheels turn at different speeds in a bend.")
                .pointAt(util.vector().topOf(1, 1, 2))
                .placeNearTarget();
        scene.idle(140);

        // Revealing the lever and setting both sides back to 32 shows the lock holding them at
        // input speed. The lever's state is not changed here.
        scene.world().showSection(lever, Direction.DOWN);
        scene.idle(10);
        scene.world().setKineticSpeed(west, 32);
        scene.world().setKineticSpeed(east, 32);
        scene.overlay().showText(130).attachKeyFrame().colored(PonderPalette.RED)
                .text("Redstone locks it. A signal of any strength on any free face, from a lever, torch or repeater, makes both sides turn at the input speed whatever their loads. Take it away and it opens again.")
                .pointAt(util.vector().topOf(3, 2, 2))
                .placeNearTarget();
        scene.idle(140);

        scene.overlay().showText(120).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("Redstone is an all-or-nothing lock. For a partway grip, the value panel sets a lock from 0 to 100 percent, blending open towards locked. This is a limited-slip differential: the sides still differ, but by less.")
                .pointAt(util.vector().blockSurface(boxPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(140);

        scene.overlay().showText(120).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("A comparator beside it reads how far the sides would differ if it were open: 0 when they turn together, 1 for the slightest slip, 15 for a gap of a whole input speed. Locking does not change the reading.")
                .pointAt(util.vector().blockSurface(boxPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(150);

        scene.overlay().showText(100).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("Wire that comparator back into the differential and it locks itself the moment a side slips, and holds while the slip would last: an automatic locking differential.")
                .pointAt(util.vector().topOf(boxPos))
                .placeNearTarget();
        scene.idle(150);

        scene.overlay().showText(100)
                .text("To lock only for a big slip, run the wire through a subtractor, which takes a set amount off the reading, or a repeater. Small slips then pass without the lock.")
                .pointAt(util.vector().topOf(boxPos))
                .placeNearTarget();
        scene.idle(110);

        // This caption and the two after it point at the middle block of the east output row.
        scene.overlay().showText(90)
                .text("To read one side on its own, put a Speedometer on that output shaft and a comparator on the gauge. Either reading can feed a clock, a display or a Link.")
                .pointAt(util.vector().topOf(5, 1, 2))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay().showText(100)
                .text("Driven through a side it passes nothing, and outputs geared back round to each other keep it locked.")
                .pointAt(util.vector().topOf(5, 1, 2))
                .placeNearTarget();
        scene.idle(110);

        scene.overlay().showText(120)
                .text("With Create Aeronautics' Offroad wheels on the outputs, a brake with a redstone signal above it loads its side, more for a stronger signal. Brake the left wheels and that side slows while the right speeds up: steering.")
                .pointAt(util.vector().topOf(5, 1, 2))
                .placeNearTarget();
        scene.idle(130);
        scene.markAsFinished();
    }

    /**
     * Two engine rows drive the box from west and east, and the output leaves along z to the
     * south. The box and output start at 32, the mean of 48 and 16.
     */
    public static void summing(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("summing_differential", "Two Engines on One Load");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        Selection left = util.select().fromTo(1, 1, 2, 2, 1, 2);
        Selection right = util.select().fromTo(4, 1, 2, 5, 1, 2);
        Selection box = util.select().position(3, 1, 2);
        Selection output = util.select().fromTo(3, 1, 3, 3, 1, 4);
        BlockPos boxPos = util.grid().at(3, 1, 2);

        scene.world().showSection(left, Direction.EAST);
        scene.world().showSection(right, Direction.WEST);
        scene.idle(10);
        scene.world().showSection(box, Direction.DOWN);
        scene.world().showSection(output, Direction.NORTH);
        scene.world().setKineticSpeed(left, 48);
        scene.world().setKineticSpeed(right, 16);
        scene.world().setKineticSpeed(box, 32);
        scene.world().setKineticSpeed(output, 32);
        scene.idle(15);

        scene.overlay().showText(120).attachKeyFrame()
                .text("A Summing Differential puts two engines onto one load without making them one engine. Put the end of a crankshaft against each side face. Its single shaft is the output.")
                .pointAt(util.vector().topOf(boxPos))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay().showText(130).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("The output turns at the mean of the two engines' speeds, and each engine carries half the output's torque. Each keeps its own simulation, throttle and governor, so a diesel and a spark engine, or a big engine and a small helper, can share a load.")
                .pointAt(util.vector().topOf(3, 1, 4))
                .placeNearTarget();
        scene.idle(140);

        // Stopping the right row gives (48 + 0) / 2 = 24 on the box and output, half the left
        // engine's speed, as the caption states.
        scene.world().setKineticSpeed(right, 0);
        scene.world().setKineticSpeed(box, 24);
        scene.world().setKineticSpeed(output, 24);
        scene.overlay().showText(110).colored(PonderPalette.RED)
                .text("It offers twice what the weaker engine can carry, so a weak engine caps it. With one engine stopped the output turns at half the other's speed.")
                .pointAt(util.vector().topOf(5, 1, 2))
                .placeNearTarget();
        scene.idle(120);

        scene.overlay().showText(110).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("The Summing Differential has no redstone of its own: it gives no signal and takes none. Redstone works on the engines it joins instead. A Variable Governor on each takes redstone as a hand throttle.")
                .pointAt(util.vector().topOf(1, 1, 2))
                .placeNearTarget();
        scene.idle(140);

        scene.overlay().showText(90)
                .text("Its side faces carry no shaft, so the engines stay in networks of their own.")
                .pointAt(util.vector().topOf(boxPos))
                .placeNearTarget();
        scene.idle(100);
        scene.markAsFinished();
    }
}
