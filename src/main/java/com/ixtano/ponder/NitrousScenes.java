/*
 * Builds two Ponder scenes for liquid nitrous oxide: the vaporiser in an intake run, filled and
 * switched on, and the making of the liquid on a distillation column with a compression condenser.
 * Each method wraps the raw builder in Create's builder, places blocks while they are still
 * hidden, reveals sections, then alternates timed text with idle calls in ticks. The closing text
 * of each scene names the other scene's title. The two methods share no state.
 */
package com.ixtano.ponder;

import com.ixtano.content.airflow.PortOpeningBlock;
import com.ixtano.content.vaporiser.NitrousVaporiserBlock;
import com.ixtano.content.vaporiser.NitrousVaporiserBlockEntity;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CEFluids;
import com.ixtano.registry.CEItems;
import com.ixtano.registry.CENitrousBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.pump.PumpBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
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
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public final class NitrousScenes {

    private NitrousScenes() {}

    public static void vaporiser(SceneBuilder scene_, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(scene_);
        scene.title("nitrous_vaporiser", "Nitrous Vaporiser");
        scene.configureBasePlate(0, 0, 6);

        // Everything here is built from the vaporiser at (1,3,2): the intake is on its west end,
        // the pump is on its north side, the tank is north of the pump, and the redstone block
        // goes directly above.
        BlockPos vaporiser = util.grid().at(1, 3, 2);
        BlockPos mouth = vaporiser.west();
        BlockPos pump = vaporiser.north();
        BlockPos tank = pump.north();
        BlockPos signal = vaporiser.above();

        // Axis X puts the two ends east and west, so the west-facing intake lines up with the air
        // path and the pump on the north face feeds a side face, as the first text says.
        scene.world().setBlock(vaporiser,
                CENitrousBlocks.NITROUS_VAPORISER.getDefaultState()
                        .setValue(NitrousVaporiserBlock.AXIS, Direction.Axis.X),
                false);
        scene.world().setBlock(mouth,
                CEBlocks.AIR_INTAKE.getDefaultState().setValue(PortOpeningBlock.FACING, Direction.WEST),
                false);
        scene.world().setBlock(pump,
                AllBlocks.MECHANICAL_PUMP.getDefaultState()
                        .setValue(PumpBlock.FACING, Direction.SOUTH),
                false);
        // The tank is filled with 4000 mB of the source fluid through its block entity before it
        // is revealed, so it slides in already full.
        scene.world().setBlock(tank, AllBlocks.FLUID_TANK.getDefaultState(), false);
        scene.world().modifyBlockEntity(tank, FluidTankBlockEntity.class,
                be -> be.getTankInventory().fill(
                        new FluidStack(CEFluids.NITROUS_OXIDE.get().getSource(), 4000),
                        IFluidHandler.FluidAction.EXECUTE));

        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(5);
        // The first reveal covers two lower regions and the y=3 row from x=0 to 3, which holds the
        // intake and the vaporiser; the pump, tank and redstone block are left out so they can
        // appear later with their own text.
        scene.world().showSection(
                util.select().fromTo(1, 1, 3, 4, 1, 3)
                        .add(util.select().fromTo(2, 2, 3, 3, 3, 3))
                        .add(util.select().fromTo(0, 3, 2, 3, 3, 2)),
                Direction.DOWN);
        scene.idle(20);

        scene.overlay().showOutline(
                net.createmod.ponder.api.PonderPalette.GREEN, vaporiser,
                util.select().position(vaporiser), 120);
        scene.overlay().showText(120)
                .attachKeyFrame()
                .text("A Nitrous Vaporiser sits in an intake run like an Intercooler: the air goes through its two ends. Liquid Nitrous Oxide goes in on a side face, from a pipe, a pump or a tank. Do not pour it from a bucket onto the ground: it boils off.")
                .pointAt(util.vector().topOf(vaporiser))
                .placeNearTarget();
        scene.idle(130);

        scene.world().showSection(
                util.select().position(tank).add(util.select().position(pump)),
                Direction.SOUTH);
        scene.idle(10);
        // Spinning the pump goes with a direct 1000 mB fill of the vaporiser's own tank through
        // its block entity, so the vaporiser holds liquid whether or not the pump moves any fluid
        // in the scene.
        scene.world().setKineticSpeed(util.select().position(pump), 32);
        scene.world().modifyBlockEntity(vaporiser, NitrousVaporiserBlockEntity.class,
                be -> be.tank().fill(
                        new FluidStack(CEFluids.NITROUS_OXIDE.get().getSource(), 1000),
                        IFluidHandler.FluidAction.EXECUTE));
        scene.idle(30);

        // The block is set, then its section is shown. This block is the redstone signal the next
        // text refers to.
        scene.world().setBlock(signal, Blocks.REDSTONE_BLOCK.defaultBlockState(), true);
        scene.world().showSection(util.select().position(signal), Direction.DOWN);
        // The doubled percent sign in this text is a format escape, so the player sees a single
        // percent sign.
        scene.overlay().showText(120)
                .attachKeyFrame()
                .colored(net.createmod.ponder.api.PonderPalette.GREEN)
                .text("A redstone signal switches it on. While it is on and holds liquid, every cylinder on that intake draws a denser, colder charge: about 30%% more power on the dynamometer.")
                .pointAt(util.vector().topOf(signal))
                .placeNearTarget();
        scene.idle(130);

        // In the text's figures, 17 mB a second at 2 mB per firing is about 8.5 firings a second,
        // and the 1000 mB filled in above lasts about 59 seconds at that rate.
        scene.overlay().showText(130)
                .attachKeyFrame()
                .text("It uses 2 mB of liquid for each firing of those cylinders: a V8 at 128 RPM uses about 17 mB a second, so a full vaporiser lasts about a minute. With no signal or no liquid the air goes through untouched.")
                .pointAt(util.vector().blockSurface(vaporiser, Direction.NORTH))
                .placeNearTarget();
        scene.idle(140);

        scene.overlay().showText(130)
                .text("The charge is squeezed like boost, so a high compression engine may pre-ignite sooner, and one short of fuel gains little. For where the liquid comes from, see Making Nitrous Oxide.")
                .pointAt(util.vector().topOf(vaporiser))
                .placeNearTarget();
        scene.idle(140);

        scene.markAsFinished();
    }

    /**
     * Uses the same column layout as the methanol scene: a 7-by-7 plate, 0.8 scale, and the
     * condenser at (4,5,2) touching the column and driven by the motor south of it; no catalyst
     * bed is placed here.
     */
    public static void chain(SceneBuilder scene_, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(scene_);
        scene.title("nitrous_chain", "Making Nitrous Oxide");
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(.8f);
        scene.setSceneOffsetY(-1);

        BlockPos condenser = util.grid().at(4, 5, 2);
        BlockPos motor = util.grid().at(4, 5, 3);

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

        // The soot control points at the column's top and the nitre control at (3,2,3), each shown
        // just before the text that names it.
        scene.overlay().showControls(util.vector().topOf(2, 5, 2), Pointing.DOWN, 40)
                .withItem(new ItemStack(CEItems.SOOT.get()));
        scene.idle(15);
        scene.overlay().showText(140)
                .attachKeyFrame()
                .text("Liquid Nitrous Oxide is made from nitre. In a basin, 2 soot, a bone meal and a rotten flesh make 2 Compost Cakes. Wash a cake in a fan for 2 nitre, and a quarter of a chance of a third.")
                .pointAt(util.vector().topOf(2, 5, 2))
                .placeNearTarget();
        scene.idle(150);

        scene.overlay().showControls(util.vector().topOf(3, 2, 3), Pointing.DOWN, 40)
                .withItem(new ItemStack(CEItems.NITRE.get()));
        scene.idle(15);
        scene.overlay().showText(140)
                .attachKeyFrame()
                .text("4 nitre and a bucket of water, mixed in a basin, make a bucket of Nitre Solution. Pump it into a Reboiler over a heated base: no catalyst, and half the usual speed.")
                .pointAt(util.vector().topOf(3, 2, 3))
                .placeNearTarget();
        scene.idle(150);

        Selection compressor = util.select().position(condenser).add(util.select().position(motor));
        scene.world().showSection(compressor, Direction.WEST);
        scene.idle(15);
        // At 64 RPM, above the 8 RPM minimum, the text's 4 SU per RPM works out to 256 SU on the
        // shaft.
        scene.world().setKineticSpeed(compressor, 64);

        scene.overlay().showOutline(PonderPalette.GREEN, condenser, util.select().position(condenser), 130);
        scene.overlay().showText(140)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("This route compresses the gas the solution gives off. Set a Compression Condenser against any block of the column and turn its shaft at 8 RPM or more. It puts 4 SU per RPM on the shaft only while it works.")
                .pointAt(util.vector().topOf(condenser))
                .placeNearTarget();
        scene.idle(150);

        // In the text's figures, a bucket of liquid needs four buckets of solution at 4 nitre
        // each, so 16 nitre; one basin batch gives 2 cakes and 4 nitre, so that is four batches
        // before any extra nitre from chance.
        scene.overlay().showText(130)
                .text("A bucket of solution makes a quarter bucket of liquid, so a bucket of liquid costs 16 nitre. Never pour it out in the open: it boils off at once, bucket and all. Keep it in tanks and pipes.")
                .pointAt(util.vector().blockSurface(new BlockPos(2, 3, 2), Direction.WEST))
                .placeNearTarget();
        scene.idle(140);

        // This closing text names the vaporiser scene by its title, as the vaporiser scene names
        // this one.
        scene.overlay().showText(100)
                .text("With nothing turning the condenser the column holds back and keeps its solution. For what the liquid does, see Nitrous Vaporiser.")
                .pointAt(util.vector().blockSurface(new BlockPos(2, 3, 2), Direction.WEST))
                .placeNearTarget();
        scene.idle(110);

        scene.markAsFinished();
    }
}
