/*
 * Builds one Ponder scene that walks through the methanol route on a distillation column: liquor
 * from logs, the copper-zinc catalyst bed and how it wears, and the compression condenser that
 * must turn for synthesis. The single method wraps the raw builder in Create's builder and places
 * the catalyst bed, condenser and motor before anything is shown. It then reveals sections and
 * plays timed text and control overlays. Each idle call holds the scene for that many ticks, 20 to
 * a second, and is a little longer than the text before it, so the texts follow one another
 * without overlapping.
 */
package com.ixtano.ponder;

import com.ixtano.content.refinery.CatalystSectionBlock;
import com.ixtano.registry.CENitrousBlocks;
import com.ixtano.registry.CERefineryBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class MethanolScenes {

    private MethanolScenes() {}

    /**
     * Takes the raw SceneBuilder and a SceneBuildingUtil for grid positions, selections and
     * vectors, and ends with markAsFinished once the last text has had its idle time.
     */
    public static void synthesis(SceneBuilder scene_, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(scene_);
        scene.title("methanol_synthesis", "Making Methanol the Long Way");
        // A 7-by-7 plate at offset 0,0; with the 0.8 view scale and the offset one block down, the
        // five-high column and the condenser at its top stay in view.
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(.8f);
        scene.setSceneOffsetY(-1);

        // The condenser sits at x=4, just east of the column's x=2..3 span, so it touches the
        // column block at (3,5,2); the motor is one block south and faces north into it, in line
        // with the condenser's Z axis.
        BlockPos condenser = util.grid().at(4, 5, 2);
        BlockPos motor = util.grid().at(4, 5, 3);
        // The catalyst bed is the 2-by-2 layer at y=3 inside the column selected further down.
        Selection bed = util.select().fromTo(2, 3, 2, 3, 3, 3);

        // These placements are made before any section is shown, so the column appears already
        // fitted; the false flag places them without particles.
        scene.world().setBlocks(bed, CERefineryBlocks.CATALYST_SECTION.getDefaultState(), false);
        scene.world().setBlock(condenser,
                CENitrousBlocks.COMPRESSION_CONDENSER.getDefaultState()
                        .setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Z),
                false);
        scene.world().setBlock(motor,
                AllBlocks.CREATIVE_MOTOR.getDefaultState()
                        .setValue(CreativeMotorBlock.FACING, Direction.NORTH),
                false);

        scene.world().showSection(util.select().layer(0), Direction.UP);
        Selection column = util.select().fromTo(2, 1, 2, 3, 5, 3);
        scene.world().showSection(column, Direction.DOWN);
        scene.idle(20);

        scene.overlay().showControls(util.vector().topOf(2, 5, 2), Pointing.DOWN, 40)
                .withItem(new ItemStack(Items.OAK_LOG));
        scene.idle(15);
        scene.overlay().showText(140)
                .attachKeyFrame()
                .text("Wood alcohol starts with dry distillation. Six logs and no water, in a basin over a Seething burner, give 500 mB of Wood Liquor and a charcoal. Logs and water still make methanol directly, the crude way, but dearly.")
                .pointAt(util.vector().topOf(2, 5, 2))
                .placeNearTarget();
        scene.idle(150);

        scene.overlay().showText(130)
                .attachKeyFrame()
                .text("Pump the liquor into a Reboiler on a Seething base: heated is not hot enough. The route is slow, half the usual speed, and 1000 mB of liquor makes 280 mB of methanol.")
                .pointAt(util.vector().topOf(3, 2, 3))
                .placeNearTarget();
        scene.idle(140);

        // The bed selection serves as both the outline's key and its shape, and the outline lasts
        // as long as the text beside it.
        scene.overlay().showOutline(PonderPalette.GREEN, bed, bed, 150);
        scene.overlay().showText(150)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("The route needs a Catalyst Section: a Column Section packed with copper-zinc catalyst, made from a Column Section, two copper sheets and two zinc ingots. It is part of the column's body, so it stacks and glows like the rest.")
                .pointAt(util.vector().blockSurface(new BlockPos(2, 3, 2), Direction.WEST))
                .placeNearTarget();
        scene.idle(160);

        // Wear is shown only by swapping the bed's block state: WEAR 2 during this text and WEAR 3
        // after it, then 2 again once the zinc-ingot control has played, and finally the default
        // state so the compressor part shows a fresh bed.
        scene.world().setBlocks(bed, CERefineryBlocks.CATALYST_SECTION.getDefaultState()
                .setValue(CatalystSectionBlock.WEAR, 2), false);
        scene.overlay().showText(130)
                .attachKeyFrame()
                .text("With wear and tear on, the catalyst wears as liquor passes through: three steps, and the copper greens and then goes grey. A spent section stops the route and the goggles say so.")
                .pointAt(util.vector().blockSurface(new BlockPos(2, 3, 2), Direction.WEST))
                .placeNearTarget();
        scene.idle(140);
        scene.world().setBlocks(bed, CERefineryBlocks.CATALYST_SECTION.getDefaultState()
                .setValue(CatalystSectionBlock.WEAR, 3), false);
        scene.idle(20);

        scene.overlay().showControls(util.vector().blockSurface(new BlockPos(2, 3, 2), Direction.WEST), Pointing.RIGHT, 40)
                .withItem(new ItemStack(AllItems.ZINC_INGOT.get()));
        scene.idle(15);
        scene.world().setBlocks(bed, CERefineryBlocks.CATALYST_SECTION.getDefaultState()
                .setValue(CatalystSectionBlock.WEAR, 2), false);
        scene.overlay().showText(120)
                .text("Pack a zinc ingot into a worn section by hand to take one step of wear off. Without wear and tear it never wears.")
                .pointAt(util.vector().blockSurface(new BlockPos(2, 3, 2), Direction.WEST))
                .placeNearTarget();
        scene.idle(130);
        scene.world().setBlocks(bed, CERefineryBlocks.CATALYST_SECTION.getDefaultState(), false);

        // Condenser and motor are revealed and spun as one selection; 64 RPM is well above the 8
        // RPM minimum the text gives.
        Selection compressor = util.select().position(condenser).add(util.select().position(motor));
        scene.world().showSection(compressor, Direction.WEST);
        scene.idle(15);
        scene.world().setKineticSpeed(compressor, 64);

        scene.overlay().showOutline(PonderPalette.GREEN, condenser, util.select().position(condenser), 130);
        scene.overlay().showText(140)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Synthesis runs under pressure, so a Compression Condenser must turn against the column at 8 RPM or more, as for Nitrous Oxide. With no turning condenser or no working section the column holds back and keeps its liquor.")
                .pointAt(util.vector().topOf(condenser))
                .placeNearTarget();
        scene.idle(150);

        scene.markAsFinished();
    }
}
