/*
 * Builds three Ponder tutorial scenes, one static method each, for the Variable Governor, the
 * Compression Brake and the Exhaust Brake. Each method wraps the builder in a CreateSceneBuilder
 * and shows the base plate. It places its demo blocks with setBlock before revealing anything,
 * then alternates showSection calls, speed changes and captions with idle pauses. Lever flips are
 * shown by setting POWERED and calling indicateRedstone. The speed change that follows each flip
 * is set by hand with setKineticSpeed, not worked out by the scene. Every idle after a caption
 * runs ten ticks longer than the caption, so one text clears before the next appears.
 */
package com.ixtano.ponder;

import com.ixtano.content.airflow.ManifoldBlock;
import com.ixtano.content.airflow.PortOpeningBlock;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CEControlBlocks;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Ponder scenes for the engine controls: the hand throttle and the two brakes.
 */
public final class ControlScenes {

    /**
     * Only holds static scene methods, so it is never instantiated.
     */
    private ControlScenes() {}

    /**
     * Sets the Variable Governor beside the engine's middle column, with a floor lever on top of
     * it, then raises the engine's speed when the lever is powered.
     */
    public static void variableGovernor(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("variable_governor", "A Hand Throttle for an Engine");
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // The crank row runs along x at y 1 and the cam row along x at y 4, both in the z 3 plane.
        // The engine selection takes the middle column plus the cam row and two side blocks, so
        // the cam appears together with the engine rather than on its own.
        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        Selection cam = util.select().fromTo(1, 4, 3, 3, 4, 3);
        Selection engine = util.select().fromTo(2, 2, 3, 2, 3, 3)
                .add(cam)
                .add(util.select().fromTo(2, 3, 2, 2, 3, 2))
                .add(util.select().position(2, 3, 4));

        // The lever is directly above the governor: with FLOOR as its face it rests on top of the
        // block below it.
        BlockPos block = util.grid().at(3, 2, 3);
        BlockPos lever = util.grid().at(3, 3, 3);

        // The false flag skips placement particles. Blocks placed this way stay hidden until their
        // own showSection, so the governor and lever appear only when the script reveals them.
        scene.world().setBlock(block, CEControlBlocks.VARIABLE_GOVERNOR.getDefaultState(), false);
        scene.world().setBlock(lever, Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACE, AttachFace.FLOOR), false);

        // Sets up the middle crank and cam blocks through SceneHelpers before any section is
        // shown, so they appear already in that state.
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);

        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        // The cam turns at half the crank speed, as a four-stroke camshaft does, and the later
        // change to 160 and 80 keeps that 2:1 ratio.
        scene.world().setKineticSpeed(crank, 60);
        scene.world().setKineticSpeed(cam, 30);
        scene.idle(20);

        scene.world().showSection(util.select().position(block), Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(120).attachKeyFrame()
                .text("A Variable Governor holds an engine's speed as a Governor does, and takes a redstone signal as a hand throttle: it sits against a crankshaft block or a cylinder head the same way.")
                .pointAt(util.vector().topOf(block))
                .placeNearTarget();
        scene.idle(130);

        // A right-click hint on the north face, where the caption that follows points to the value
        // panels. It lasts 40 ticks, and only a short idle follows before the next caption.
        scene.overlay().showControls(util.vector().blockSurface(block, Direction.NORTH),
                Pointing.RIGHT, 40).rightClick();
        scene.idle(10);

        scene.overlay().showText(120).attachKeyFrame().colored(PonderPalette.BLUE)
                .text("It has two value panels, Low Idle and High Idle, each from 20 RPM to the Governor's top. With no signal it holds the low idle.")
                .pointAt(util.vector().blockSurface(block, Direction.NORTH))
                .placeNearTarget();
        scene.idle(130);

        scene.world().showSection(util.select().position(lever), Direction.DOWN);
        scene.idle(15);
        // Powering the lever and raising crank and cam to 160 and 80 shows the engine leaving low
        // idle. The caption's numbers lie on a straight line from low to high idle: 60 + 120 × s /
        // 15 gives 100 for s = 5, 140 for s = 10 and 180 for s = 15.
        scene.world().modifyBlock(lever, s -> s.setValue(LeverBlock.POWERED, true), false);
        scene.effects().indicateRedstone(lever);
        scene.world().setKineticSpeed(crank, 160);
        scene.world().setKineticSpeed(cam, 80);

        scene.overlay().showText(140).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("A signal of 15 asks for the high idle, and the signals between for the speeds between: set to 60 and 180 RPM, a signal of 5 asks for 100 and 10 for 140.")
                .pointAt(util.vector().topOf(lever))
                .placeNearTarget();
        scene.idle(150);

        scene.overlay().showText(130).attachKeyFrame()
                .text("It never lets the speed asked fall below 20 RPM, and a low idle set above the high one counts as the high one. A small engine under a heavy load may not be able to turn at a very low idle, and stalls.")
                .pointAt(util.vector().topOf(2, 3, 3))
                .placeNearTarget();
        scene.idle(140);

        scene.overlay().showText(120)
                .text("With several governors on one engine the lowest speed asked governs, and redstone on a camshaft or a Throttle Body still caps it. A comparator reads the rack, as on the Governor.")
                .pointAt(util.vector().topOf(block))
                .placeNearTarget();
        scene.idle(130);
        scene.markAsFinished();
    }

    /**
     * Turns the engine at 96 RPM, cuts its fuel with one lever, then applies the Compression Brake
     * with a second lever and drops the speed to a quarter.
     */
    public static void compressionBrake(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("compression_brake", "Braking with the Compression Brake");
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        Selection cam = util.select().fromTo(1, 4, 3, 3, 4, 3);
        Selection engine = util.select().fromTo(2, 2, 3, 2, 3, 3)
                .add(cam)
                .add(util.select().fromTo(2, 3, 2, 2, 3, 2))
                .add(util.select().position(2, 3, 4));

        // The brake takes the east end of the cam row, so it is revealed with the engine section
        // rather than separately. Both levers sit one block north of the cam row.
        BlockPos brake = util.grid().at(3, 4, 3);
        BlockPos rackLever = util.grid().at(1, 4, 2);
        BlockPos brakeLever = util.grid().at(3, 4, 2);

        // AXIS X lines the brake up with the cam row, which runs along x.
        scene.world().setBlock(brake, CEControlBlocks.COMPRESSION_BRAKE.getDefaultState()
                .setValue(BlockStateProperties.AXIS,
                        Direction.Axis.X), false);
        // A wall lever facing north hangs on the block south of it. This puts rackLever on the cam
        // end at (1, 4, 3) and brakeLever on the brake.
        for (BlockPos levers : new BlockPos[] { rackLever, brakeLever }) {
            scene.world().setBlock(levers, Blocks.LEVER.defaultBlockState()
                    .setValue(LeverBlock.FACE, AttachFace.WALL)
                    .setValue(LeverBlock.FACING, Direction.NORTH), false);
        }

        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), 18);

        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        // The cam again turns at half the crank speed, 96 to 48 and later 24 to 12.
        scene.world().setKineticSpeed(crank, 96);
        scene.world().setKineticSpeed(cam, 48);
        scene.idle(25);

        scene.overlay().showText(130).attachKeyFrame()
                .text("A Compression Brake is a length of camshaft. It opens the exhaust valves as each piston reaches the top of its compression stroke, so the squeezed air escapes instead of pushing the piston back down.")
                .pointAt(util.vector().centerOf(brake))
                .placeNearTarget();
        scene.idle(140);

        // The fuel lever comes first and leaves the speed unchanged. This matches the caption's
        // rule that the brake acts only once the fuel is cut.
        scene.world().showSection(util.select().position(rackLever), Direction.SOUTH);
        scene.idle(15);
        scene.world().modifyBlock(rackLever, s -> s.setValue(LeverBlock.POWERED, true), false);
        scene.effects().indicateRedstone(rackLever);
        scene.overlay().showText(120).attachKeyFrame().colored(PonderPalette.RED)
                .text("It brakes only with the fuel cut: give the rest of the camshaft a redstone signal of 15, so the brake can never fight a firing engine.")
                .pointAt(util.vector().centerOf(rackLever))
                .placeNearTarget();
        scene.idle(130);

        scene.world().showSection(util.select().position(brakeLever), Direction.SOUTH);
        scene.idle(15);
        scene.world().modifyBlock(brakeLever, s -> s.setValue(LeverBlock.POWERED, true), false);
        scene.effects().indicateRedstone(brakeLever);
        // Only the second lever brings the drop from 96 to 24 on the crank and from 48 to 12 on
        // the cam.
        scene.world().setKineticSpeed(crank, 24);
        scene.world().setKineticSpeed(cam, 12);

        scene.overlay().showText(130).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("A signal on the brake itself sets how hard it brakes, up to 15, and moves no fuel rack. The engine stops sooner, with a hard bark from its exhaust.")
                .pointAt(util.vector().centerOf(brakeLever))
                .placeNearTarget();
        scene.idle(140);

        // Points at the west end of the crank row, where another network would drive the crank.
        scene.overlay().showText(140).attachKeyFrame()
                .text("While something else turns the crank, the braked engine is a stress on that network, rising with its speed. It never takes more than the network has to spare, and an engine turning only itself is never charged.")
                .pointAt(util.vector().centerOf(util.grid().at(1, 1, 3)))
                .placeNearTarget();
        scene.idle(150);

        scene.overlay().showText(110)
                .text("A bigger engine, more compression and more boost brake harder. A rotor has no valves and ignores it: use an Exhaust Brake.")
                .pointAt(util.vector().topOf(2, 3, 3))
                .placeNearTarget();
        scene.idle(120);
        scene.markAsFinished();
    }

    /**
     * Builds a rotor line with an Exhaust Brake piped above it and an outlet on top. A wall lever
     * on the valve cuts the line's speed from 96 to 16.
     */
    public static void exhaustBrake(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("exhaust_brake", "Stopping a Rotary with the Exhaust Brake");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // The rotor line runs along x at y 2, with its intakes in the row just north of it.
        Selection line = util.select().fromTo(1, 2, 3, 4, 2, 3);
        Selection intakes = util.select().fromTo(2, 2, 2, 3, 2, 2);
        BlockPos valve = util.grid().at(2, 3, 3);
        BlockPos outlet = util.grid().at(2, 4, 3);
        BlockPos lever = util.grid().at(2, 3, 2);

        // The outlet faces up so it opens skyward from the top of the pipe stack.
        scene.world().setBlock(outlet, CEBlocks.EXHAUST_OUTLET.getDefaultState()
                .setValue(PortOpeningBlock.FACING, Direction.UP), false);
        // Setting the UP and DOWN connections joins the valve to the line below and the outlet
        // above before anything is shown.
        scene.world().setBlock(valve, CEControlBlocks.EXHAUST_BRAKE.getDefaultState()
                .setValue(ManifoldBlock.CONNECTIONS.get(Direction.UP), true)
                .setValue(ManifoldBlock.CONNECTIONS.get(Direction.DOWN), true), false);
        // A wall lever facing north at z 2 hangs on the valve at z 3.
        scene.world().setBlock(lever, Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACE, AttachFace.WALL)
                .setValue(LeverBlock.FACING, Direction.NORTH), false);

        scene.idle(10);
        scene.world().showSection(line, Direction.DOWN);
        // The whole line shares one speed, because this scene has no separate cam row.
        scene.world().setKineticSpeed(line, 96);
        scene.idle(10);
        scene.world().showSection(intakes, Direction.SOUTH);
        // Reveals the valve and outlet column together with the block at (3, 3, 3).
        scene.world().showSection(util.select().fromTo(2, 3, 3, 2, 4, 3)
                .add(util.select().position(3, 3, 3)), Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(120).attachKeyFrame()
                .text("A Rotor Housing has no camshaft to cut its fuel. An Exhaust Brake, a butterfly valve piped into its exhaust, stops and brakes it.")
                .pointAt(util.vector().centerOf(valve))
                .placeNearTarget();
        scene.idle(130);

        scene.world().showSection(util.select().position(lever), Direction.SOUTH);
        scene.idle(15);
        scene.world().modifyBlock(lever, s -> s.setValue(LeverBlock.POWERED, true), false);
        scene.effects().indicateRedstone(lever);
        // Powering the lever cuts the line's speed from 96 to 16.
        scene.world().setKineticSpeed(line, 16);

        scene.overlay().showText(130).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("Any redstone signal cuts the fuel of the rotors on that exhaust. The higher the signal, the further the valve shuts and the harder they brake.")
                .pointAt(util.vector().centerOf(lever))
                .placeNearTarget();
        scene.idle(140);

        scene.overlay().showText(140).attachKeyFrame()
                .text("While something else turns the crank, the braked rotors are a stress on that network, never more than it has to spare. Pistons on the same exhaust are left alone: theirs is the Compression Brake.")
                .pointAt(util.vector().centerOf(util.grid().at(1, 2, 3)))
                .placeNearTarget();
        scene.idle(150);
        scene.markAsFinished();
    }
}
