/*
 * Builds four Ponder scenes: a refining column, a leaning column, a soot trap on an engine
 * exhaust, and a jerry can moving fuel between tanks. Each public method wraps the given
 * SceneBuilder in a CreateSceneBuilder, sets the title and base plate, and reveals layer 0. It
 * then alternates between revealing block selections, showing overlay text and idling, and the
 * idle lengths set the timeline. No machine runs. Tank contents, block state properties and crank
 * and cam scroll values are written straight into the scene world so the diagram looks like it is
 * working.
 */
package com.ixtano.ponder;

import com.ixtano.content.refinery.ColumnSectionBlock;
import com.ixtano.content.refinery.FlareStackBlock;
import com.ixtano.registry.CEComponents;
import com.ixtano.registry.CEFluids;
import com.ixtano.registry.CEItems;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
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
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** The refinery diagrams. */
public final class RefineryScenes {
    /**
     * Holds only static scene builders, so it is never instantiated.
     */
    private RefineryScenes() {
    }

    /**
     * Sets ACTIVE on every block in the selection, which turns on the glowing sight windows. Block
     * state setValue throws if a block lacks that property, so the selection must hold only blocks
     * that have it. The false argument spawns no particles.
     */
    private static void setActive(CreateSceneBuilder scene, Selection sections, boolean active) {
        scene.world().modifyBlocks(sections,
                s -> s.setValue(ColumnSectionBlock.ACTIVE, active), false);
    }

    /**
     * Ponder calls this to build the refinery scene. The heat, reboilers, sections and condensers
     * form a 2 by 2 column at x 2 to 3, z 2 to 3, from y 1 to y 5, with feed plumbing on the west
     * side at z 3 and product plumbing at z 2.
     */
    public static void refinery(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("refinery", "Refining in a Column");
        // Lays a 7 by 7 plate at the origin. The layer(0) reveal below shows that plate.
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(.8f);
        scene.setSceneOffsetY(-1f);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // The heat source sits at y 1 under the reboilers. It is the same 2 by 2 square as every
        // layer above it.
        Selection heat = util.select().fromTo(2, 1, 2, 3, 1, 3);
        Selection reboilers = util.select().fromTo(2, 2, 2, 3, 2, 3);
        // Two section layers, y 3 and y 4, make up the column body in this scene.
        Selection sections = util.select().fromTo(2, 3, 2, 3, 4, 3);
        Selection condensers = util.select().fromTo(2, 5, 2, 3, 5, 3);
        // A single flare block sits on the condenser at the 2, 2 corner. It is kept hidden until
        // the column starts working.
        Selection flare = util.select().position(2, 6, 2);
        Selection feedPlumbing = util.select().fromTo(0, 1, 3, 1, 2, 3);
        // The feed pump at x 1 is directly west of the reboiler at 2, 2, 3. This is where feed
        // enters.
        Selection feedPump = util.select().position(1, 2, 3);
        Selection productPlumbing = util.select().fromTo(0, 5, 2, 1, 5, 2);
        // The product pump at x 1 touches the condenser at 2, 5, 2 from the west.
        Selection productPump = util.select().position(1, 5, 2);

        // Both tank positions lie inside their plumbing selections, so they appear along with the
        // pipes.
        BlockPos feedTank = util.grid().at(0, 2, 3);
        BlockPos productTank = util.grid().at(0, 5, 2);

        // Fills the feed tank before it is revealed, so it already shows 8000 mB of plant oil when
        // the plumbing slides in.
        scene.world().modifyBlockEntity(feedTank, FluidTankBlockEntity.class,
                be -> be.getTankInventory().fill(new FluidStack(CEFluids.PLANT_OIL.get().getSource(), 8000),
                        IFluidHandler.FluidAction.EXECUTE));

        scene.world().showSection(heat, Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(reboilers, Direction.DOWN);
        scene.idle(10);
        // The text runs 120 ticks and the idle after it runs 130. Each step in these scenes idles
        // ten ticks past its text, so the text fades before the next keyframe.
        scene.overlay().showText(120).attachKeyFrame()
                .text("A refining column makes fuel from feed in one pass. The base is a square of Reboilers, "
                        + "one to three blocks wide, set on a Blaze Burner or other heat.")
                .pointAt(util.vector().topOf(2, 2, 2))
                .placeNearTarget();
        scene.idle(130);

        scene.world().showSection(sections, Direction.DOWN);
        scene.idle(15);
        scene.world().showSection(condensers, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(130).attachKeyFrame()
                .text("Column Sections go on the Reboilers, as many layers as you like up to thirty-two, "
                        + "and a layer of Condensers closes the top. Every layer is the same square.")
                .pointAt(util.vector().topOf(3, 4, 3))
                .placeNearTarget();
        scene.idle(140);

        scene.world().showSection(feedPlumbing, Direction.EAST);
        scene.world().showSection(productPlumbing, Direction.EAST);
        scene.idle(15);
        // Only the pumps get kinetic speed. Without it they would show as stopped beside a flowing
        // column.
        scene.world().setKineticSpeed(feedPump, 32);
        scene.world().setKineticSpeed(productPump, 32);
        scene.overlay().showText(130).attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Pump feed into any Reboiler and take the product from any Condenser. The Reboilers only fill "
                        + "and the Condensers only drain, so a pipe cannot run it backwards.")
                .pointAt(util.vector().blockSurface(new BlockPos(1, 2, 3), Direction.UP))
                .placeNearTarget();
        scene.idle(140);

        // Shows a right-click with coal on the reboiler at 3, 2, 3 for 40 ticks. The 50-tick idle
        // lets the hint finish.
        scene.overlay().showControls(util.vector().topOf(3, 2, 3), Pointing.DOWN, 40).rightClick()
                .withItem(new ItemStack(Items.COAL));
        scene.idle(50);
        scene.overlay().showText(130).attachKeyFrame()
                .text("Each route uses up a catalyst: coal for diesel, blaze powder for gasoline, glowstone dust "
                        + "for kerosene, Nether Wart for ethanol and a log for crude methanol. Hand it to a Reboiler, "
                        + "or let a funnel or hopper feed it.")
                .pointAt(util.vector().topOf(3, 2, 3))
                .placeNearTarget();
        scene.idle(140);

        // Lights the sections first, so the windows glow for the whole transfer loop.
        setActive(scene, sections, true);
        // Fakes the run in four steps, 8 ticks apart. Each step drains 1000 mB of feed and adds
        // 1100 mB of diesel. After 32 ticks the feed tank has lost 4000 mB and the product tank
        // holds 4400 mB, which shows the larger yield the text claims.
        for (int i = 0; i < 4; i++) {
            scene.world().modifyBlockEntity(feedTank, FluidTankBlockEntity.class,
                    be -> be.getTankInventory().drain(1000, IFluidHandler.FluidAction.EXECUTE));
            scene.world().modifyBlockEntity(productTank, FluidTankBlockEntity.class,
                    be -> be.getTankInventory().fill(
                            new FluidStack(CEFluids.DIESEL.get().getSource(), 1100),
                            IFluidHandler.FluidAction.EXECUTE));
            scene.idle(8);
        }
        // Sets LIT while the flare is still hidden, so it appears already burning when revealed on
        // the next line.
        scene.world().modifyBlock(util.grid().at(2, 6, 2),
                s -> s.setValue(FlareStackBlock.LIT, true), false);
        scene.world().showSection(flare, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(130).attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("While it works the sight windows glow. The catalyst and the heat under the base pick the route, "
                        + "a wider and taller column runs faster, and it gives more than the same feed in a basin. "
                        + "A Flare Stack on a Condenser burns while it runs, for looks.")
                .pointAt(util.vector().topOf(2, 6, 2))
                .placeNearTarget();
        scene.idle(140);
        // Carries no keyframe, so it plays as a follow-up to the previous step rather than a new
        // chapter.
        scene.overlay().showText(110)
                .text("Goggles on any part say what is stopping it: no feed, too cold, no catalyst, or product full.")
                .pointAt(util.vector().blockSurface(new BlockPos(2, 3, 2), Direction.WEST))
                .placeNearTarget();
        scene.idle(120);
        scene.markAsFinished();
    }

    /**
     * Ponder calls this to build the leaning-column scene. It only reveals blocks and shows text,
     * with no world changes.
     */
    public static void refineryLean(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("refinery_lean", "Leaning Columns");
        scene.configureBasePlate(0, 0, 7);
        // Uses a smaller scale and a lower offset than the refinery scene. This is the only change
        // from that scene's view settings.
        scene.scaleSceneView(.7f);
        scene.setSceneOffsetY(-1.5f);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // The diagram has three blocks stacked at x 2, then each later piece steps one block east
        // and one up, and the last sits straight above the one before it. For example, 2,3,3 is
        // followed by 3,4,3, then 4,5,3, then 4,6,3.
        Selection lower = util.select().fromTo(2, 1, 3, 2, 3, 3);
        Selection middle = util.select().position(3, 4, 3);
        Selection upper = util.select().position(4, 5, 3);
        Selection top = util.select().position(4, 6, 3);

        scene.world().showSection(lower, Direction.DOWN);
        scene.idle(20);
        scene.overlay().showText(110).attachKeyFrame()
                .text("A column does not have to stand straight. After the first layer, each layer may sit one block "
                        + "to the side of the one below.")
                .pointAt(util.vector().topOf(2, 3, 3))
                .placeNearTarget();
        scene.idle(120);

        // The middle piece touches the lower stack only at an edge, which the next text point aims
        // at from the west face.
        scene.world().showSection(middle, Direction.DOWN);
        scene.idle(20);
        scene.overlay().showText(120).attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Sections that meet corner to corner join by themselves, the way Create chutes do. There is "
                        + "no joint block to place.")
                .pointAt(util.vector().blockSurface(new BlockPos(3, 4, 3), Direction.WEST))
                .placeNearTarget();
        scene.idle(130);

        scene.world().showSection(upper, Direction.DOWN);
        scene.idle(10);
        // The top block stands straight above the upper one. It is the straight layer the text
        // describes.
        scene.world().showSection(top, Direction.DOWN);
        scene.idle(20);
        scene.overlay().showText(130).attachKeyFrame()
                .text("It can go on leaning the same way, or step off the other way after a straight layer. "
                        + "Straight back at once is refused.")
                .pointAt(util.vector().topOf(4, 6, 3))
                .placeNearTarget();
        scene.idle(140);

        // Points at the north face of the bent piece, where the text says the space must stay
        // empty.
        scene.overlay().showText(120).colored(PonderPalette.RED)
                .text("The braces are drawn by the sections and take no block, but the space beside a bend must be "
                        + "empty. If something is in the way, goggles name the block.")
                .pointAt(util.vector().blockSurface(new BlockPos(3, 4, 3), Direction.NORTH))
                .placeNearTarget();
        scene.idle(130);
        scene.markAsFinished();
    }
    /**
     * Ponder calls this to build the soot-trap scene. A crankshaft row at y 1 and a camshaft row
     * at y 4 frame an engine column at x 2. The exhaust runs south along z at y 3, through the
     * pipe at z 4, the trap at z 5 and the outlet at z 6.
     */
    public static void sootTrap(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("soot_trap", "Catching Soot");
        scene.configureBasePlate(0, 0, 7);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        Selection cam = util.select().fromTo(1, 4, 3, 3, 4, 3);
        // The engine selection also takes in the cam row and the block at 2, 3, 2. This way one
        // reveal shows the whole engine apart from the crank.
        Selection engine = util.select().fromTo(2, 2, 3, 2, 3, 3)
                .add(cam).add(util.select().position(2, 3, 2));
        Selection pipe = util.select().position(2, 3, 4);
        Selection outlet = util.select().position(2, 3, 6);
        // The trap fills the gap between pipe and outlet. It is held back until after the first
        // text.
        Selection trap = util.select().position(2, 3, 5);
        // The hopper sits directly under the trap, at y 2.
        Selection hopper = util.select().position(2, 2, 5);
        BlockPos trapPos = util.grid().at(2, 3, 5);

        // Writes the crank throw and cam lobe scroll values before anything is revealed, so the
        // engine first appears already timed. The lobe value is the constant that fires an upright
        // cylinder.
        SceneHelpers.setThrow(scene, util.select().position(2, 1, 3), 0);
        SceneHelpers.setLobe(scene, util.select().position(2, 4, 3), SceneHelpers.LOBE_FOR_UPRIGHT_CYLINDER);
        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        scene.world().showSection(pipe, Direction.NORTH);
        scene.world().showSection(outlet, Direction.NORTH);
        // The cam turns at half the crank speed. This matches the two crank turns per cam turn
        // that lobeFor assumes when it halves the dead-centre angle.
        scene.world().setKineticSpeed(crank, 64);
        scene.world().setKineticSpeed(cam, 32);
        scene.idle(20);

        scene.overlay().showText(110).attachKeyFrame()
                .text("A rich-running engine sends unburned fuel out of the pipe as soot.")
                .pointAt(util.vector().topOf(2, 3, 6))
                .placeNearTarget();
        scene.idle(120);

        scene.world().showSection(trap, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(130).attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("A Soot Trap set in the exhaust run catches it: every 50 mB of unburned fuel makes one Soot, "
                        + "up to 64. It quiets the exhaust like a Muffler too.")
                .pointAt(util.vector().topOf(trapPos))
                .placeNearTarget();
        scene.idle(140);

        // The right-click has no item, which matches the empty-hand use in the text.
        scene.overlay().showControls(util.vector().topOf(trapPos), Pointing.DOWN, 40).rightClick();
        scene.idle(50);
        scene.overlay().showText(110).attachKeyFrame()
                .text("Use it with an empty hand to take the soot out. Goggles say how much it holds.")
                .pointAt(util.vector().topOf(trapPos))
                .placeNearTarget();
        scene.idle(120);

        // The hopper rises from below, from the side it will empty into.
        scene.world().showSection(hopper, Direction.UP);
        scene.idle(15);
        scene.overlay().showText(130)
                .text("A hopper or funnel under it empties it for you. A full trap lets the soot through to the pipe again.")
                .pointAt(util.vector().blockSurface(new BlockPos(2, 2, 5), Direction.EAST))
                .placeNearTarget();
        scene.idle(140);

        scene.overlay().showText(110).colored(PonderPalette.GREEN)
                .text("Soot is worth keeping: craft it into black dye, or gray with bone meal. Heated, four compact "
                        + "into coal, and two mixed with a sugar make gunpowder.")
                .pointAt(util.vector().blockSurface(new BlockPos(2, 2, 5), Direction.EAST))
                .placeNearTarget();
        scene.idle(140);
        scene.markAsFinished();
    }

    /**
     * Ponder calls this to build the jerry-can scene. Two tanks stand three blocks apart on a 6 by
     * 6 plate, and the transfer is faked by changing both tanks directly.
     */
    public static void jerryCan(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("jerry_can", "Carrying Fuel");
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        BlockPos source = util.grid().at(1, 1, 2);
        BlockPos target = util.grid().at(4, 1, 2);
        // The empty can and the filled copy are used only as items shown in the control hints. The
        // scene never fills a real can.
        ItemStack can = new ItemStack(CEItems.JERRY_CAN.get());
        // Copies the stack so that setting the fluid component on the full can leaves the empty
        // can unchanged.
        ItemStack full = can.copy();
        full.set(CEComponents.CAN_FLUID.get(), SimpleFluidContent.copyOf(
                new FluidStack(CEFluids.DIESEL.get().getSource(), 4000)));

        // Gives the source tank 8000 mB of diesel, twice what one can carries.
        scene.world().modifyBlockEntity(source, FluidTankBlockEntity.class,
                be -> be.getTankInventory().fill(
                        new FluidStack(CEFluids.DIESEL.get().getSource(), 8000),
                        IFluidHandler.FluidAction.EXECUTE));
        scene.world().showSection(util.select().position(source), Direction.DOWN);
        scene.world().showSection(util.select().position(target), Direction.DOWN);
        scene.idle(20);

        scene.overlay().showText(110).attachKeyFrame()
                .text("A Jerry Can carries four buckets of one fluid, for fuel that has to go where there is no pipe.")
                .pointAt(util.vector().topOf(source))
                .placeNearTarget();
        scene.idle(120);

        scene.overlay().showControls(util.vector().topOf(source), Pointing.DOWN, 40).rightClick()
                .withItem(can);
        scene.idle(50);
        // The full-can hint and the tank changes below happen on the same tick, so the target
        // fills as the hint appears.
        scene.overlay().showControls(util.vector().topOf(target), Pointing.DOWN, 40).rightClick()
                .withItem(full);
        // Moves 4000 mB, one can's load. This leaves the source with 4000 mB if it took the full
        // 8000 mB.
        scene.world().modifyBlockEntity(source, FluidTankBlockEntity.class,
                be -> be.getTankInventory().drain(4000, IFluidHandler.FluidAction.EXECUTE));
        scene.world().modifyBlockEntity(target, FluidTankBlockEntity.class,
                be -> be.getTankInventory().fill(
                        new FluidStack(CEFluids.DIESEL.get().getSource(), 4000),
                        IFluidHandler.FluidAction.EXECUTE));
        scene.idle(50);

        scene.overlay().showText(130).attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("It fills and empties the way a bucket does, in any tank, and Spouts and Item Drains work it too. "
                        + "It holds one fluid at a time and does not stack.")
                .pointAt(util.vector().topOf(target))
                .placeNearTarget();
        scene.idle(140);

        // The last text has no keyframe and runs 90 ticks. The 100-tick idle after it follows the
        // same ten-tick margin used everywhere else.
        scene.overlay().showText(90).colored(PonderPalette.RED)
                .text("Sneak and use it on the ground to pour out one bucket's worth, as a bucket would.")
                .pointAt(util.vector().topOf(target))
                .placeNearTarget();
        scene.idle(100);
        scene.markAsFinished();
    }
    
}
