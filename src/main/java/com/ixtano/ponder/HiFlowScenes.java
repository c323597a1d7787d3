/*
 * Builds a Ponder scene that turns the thin intake and exhaust manifolds of a two-column engine
 * into their wide versions in place, without hiding and re-showing them. The state-level widen
 * swaps a single block state and keeps its six face connections. The position-level widen sweeps a
 * box and hands that swap to modifyBlock for each position. The scene widens the intake run first
 * and the exhaust run second, each followed by captions, and outlines one intake block during the
 * captions on partly wide runs.
 */
package com.ixtano.ponder;

import com.ixtano.content.airflow.ManifoldBlock;
import com.ixtano.registry.CEAirflowBlocks;
import com.ixtano.registry.CEBlocks;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ponder scenes for the hi-flow manifolds.
 */
public final class HiFlowScenes {
    private HiFlowScenes() {
    }

    /**
     * Swaps a thin manifold for the wide one, carrying its face connections across; any other state is
     * returned unchanged.
     */
    static BlockState widen(BlockState state, Block thin, Block wide) {
        // Any state that is not the thin block comes back as is, which lets the box sweep pass
        // over other blocks.
        if (!state.is(thin)) {
            return state;
        }
        // Starts from the wide block's default and copies the connection value for each of the six
        // directions. Both blocks need a ManifoldBlock.CONNECTIONS property for every face, or
        // setValue throws. No other property of the thin state is carried across.
        BlockState converted = wide.defaultBlockState();
        for (Direction face : Direction.values()) {
            converted = converted.setValue(ManifoldBlock.CONNECTIONS.get(face),
                    state.getValue(ManifoldBlock.CONNECTIONS.get(face)));
        }
        return converted;
    }

    /** Widens every thin manifold in the box between the two positions. */
    private static void widen(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos from, BlockPos to,
                              Block thin, Block wide) {
        // betweenClosed yields one reused mutable position, so each is made immutable before
        // modifyBlock keeps it for when the instruction runs.
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            scene.world().modifyBlock(pos.immutable(), state -> widen(state, thin, wide), true);
        }
    }

    public static void hiFlow(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("hi_flow", "Hi-flow Manifolds");
        // The base plate here is 6 wide, one less than in the single-column scenes.
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // engine combines the crank row, the two columns at x=2..3, the camshaft row, the intake
        // run at z=2 (x=1..3, y=3) and the exhaust run at z=4 (x=2..3, y=3..4). The two widen
        // boxes below cover the last two runs exactly.
        var engine = util.select().fromTo(1, 1, 3, 4, 1, 3)
                .add(util.select().fromTo(2, 2, 3, 3, 3, 3))
                .add(util.select().fromTo(1, 4, 3, 4, 4, 3))
                .add(util.select().fromTo(1, 3, 2, 3, 3, 2))
                .add(util.select().fromTo(2, 3, 4, 3, 4, 4));
        scene.world().showSection(engine, Direction.DOWN);

        scene.idle(20);
        BlockPos intakePipe = util.grid().at(3, 3, 2);
        // Widened 20 ticks in, once the whole engine is showing, so the block change is seen in
        // place.
        widen(scene, util, new BlockPos(1, 3, 2), new BlockPos(3, 3, 2),
                CEBlocks.INTAKE_MANIFOLD.get(), CEAirflowBlocks.HI_FLOW_INTAKE_MANIFOLD.get());
        scene.idle(10);
        scene.overlay().showText(110).attachKeyFrame()
                .text("A Hi-flow Intake Manifold is a wider pipe that drops in where an Intake Manifold was. It joins the same "
                        + "heads, pipes and openings.")
                .pointAt(util.vector().blockSurface(intakePipe, Direction.NORTH))
                .placeNearTarget();

        scene.idle(120);
        scene.overlay().showText(130)
                .text("A wide run lets cylinders fill further at high speed, about a quarter more at full speed with both sides wide. "
                        + "When slow, its air moves slower and rams a little less in, so it gives back a few percent below about "
                        + "64 RPM.")
                .pointAt(util.vector().blockSurface(intakePipe, Direction.NORTH))
                .placeNearTarget();

        scene.idle(140);
        BlockPos exhaustPipe = util.grid().at(2, 3, 4);
        // The exhaust widening comes after both intake captions and covers the 2×2 run at z=4.
        widen(scene, util, new BlockPos(2, 3, 4), new BlockPos(3, 4, 4),
                CEBlocks.EXHAUST_MANIFOLD.get(), CEAirflowBlocks.HI_FLOW_EXHAUST_MANIFOLD.get());
        scene.idle(10);
        scene.overlay().showText(110).attachKeyFrame()
                .text("A cylinder can only fill as fast as its exhaust empties it. Fit the Hi-flow Exhaust Manifold too, or "
                        + "the exhaust holds the engine back. The goggles on a Hi-flow pipe say which side does.")
                .pointAt(util.vector().topOf(exhaustPipe))
                .placeNearTarget();

        scene.idle(120);
        // The outline, keyed by intakePipe, lasts 200 ticks and spans the two captions on partly
        // wide runs: 90 ticks, then 110 more starting 100 ticks in.
        scene.overlay().showOutline(PonderPalette.GREEN, intakePipe, util.select().position(intakePipe), 200);
        scene.overlay().showText(90).attachKeyFrame().colored(PonderPalette.GREEN)
                .text("A run that is only partly wide breathes by its share of wide pipe, and by where that pipe is.")
                .pointAt(util.vector().blockSurface(intakePipe, Direction.NORTH))
                .placeNearTarget();

        scene.idle(100);
        scene.overlay().showText(110).colored(PonderPalette.GREEN)
                .text("A wide body behind a standard mouth (the pipe against the opening) gets some of the gain. A wide mouth "
                        + "on a standard body gets less, and loses nothing when slow.")
                .pointAt(util.vector().blockSurface(intakePipe, Direction.NORTH))
                .placeNearTarget();

        scene.idle(120);
        scene.overlay().showText(110)
                .text("More air needs more fuel. If goggles name the injector as what runs a cylinder lean, add an Injector "
                        + "Assist or a MAF Sensor.")
                .pointAt(util.vector().topOf(2, 4, 3))
                .placeNearTarget();

        scene.idle(120);
        scene.overlay().showText(110)
                .text("An exhaust run carrying more heat than its pipes take glows faintly along its flanges and wrapping. "
                        + "It is only a look. The coated Hi-flow exhaust takes half as much heat again before it glows.")
                .pointAt(util.vector().topOf(exhaustPipe))
                .placeNearTarget();

        scene.idle(120);
        scene.markAsFinished();
    }
}
