/*
 * Builds four Ponder tutorial scenes: lubrication, the oil sump, the Starter and the Heavy
 * Starter. Each public static method wraps the given SceneBuilder in a CreateSceneBuilder, sets a
 * title and base plate, and reveals parts of the scene's schematic in a fixed order. It changes
 * kinetic speeds by hand to stand in for engine behaviour and shows text overlays separated by
 * idle pauses, then marks the scene finished. The methods share no state, and each scene runs on
 * its own. Speeds such as 32, 64 and 96 are set directly, so the scene shows the described
 * behaviour rather than computing it.
 */
package com.ixtano.ponder;

import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CEFluids;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Ponder scenes about starting an engine and keeping it oiled: lubrication, the oil sump,
 * the Starter and the Heavy Starter.
 */
public final class StartingOilScenes {

    /**
     * Holds only static scene methods, so it is never instantiated.
     */
    private StartingOilScenes() {}

    /**
     * Lays out a crankshaft row at y=1, z=3 from x=1 to 3, a head above it at (2,3,3), and an oil
     * tank two blocks east at (4,3,3). The crank runs at 32 while dry and at 96 once oiled, three
     * times as fast, to contrast the two states.
     */
    public static void lubrication(SceneBuilder builder, SceneBuildingUtil util) {
        // Wraps the plain builder so Create's world and overlay helpers are available; every scene
        // method here does the same.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("lubrication", "Keeping an Engine Oiled");
        // Uses a 6-block base plate from the origin; layer 0 is that plate, revealed first so
        // later sections have something to land on.
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // The crank selection is the three crankshaft blocks, so one setKineticSpeed call spins
        // them all together.
        Selection crank = util.select().fromTo(1, 1, 3, 3, 1, 3);
        BlockPos head = util.grid().at(2, 3, 3);
        BlockPos tank = util.grid().at(4, 3, 3);

        // The tank beside the head starts with 4000 mB of Engine Oil.
        scene.world().modifyBlockEntity(tank, FluidTankBlockEntity.class, be ->
                be.getTankInventory().fill(
                        new FluidStack(CEFluids.ENGINE_OIL.get().getSource(), 4000),
                        IFluidHandler.FluidAction.EXECUTE));
        // The tank is filled before any of its section is shown, so it appears already holding oil
        // when it slides in.
        scene.idle(10);

        // Reveals the x=1..2 column from y=1 to 3 plus (3,1,3), which completes the crank row. The
        // pipe at (3,3,3) and the tank at (4,3,3) stay hidden until the oil step.
        scene.world().showSection(util.select().fromTo(1, 1, 3, 2, 3, 3)
                .add(util.select().position(3, 1, 3)), Direction.DOWN);
        scene.idle(10);

        // Running, but unoiled: the engine does turn, and the point is that it turns badly.
        scene.world().setKineticSpeed(crank, 32);
        // Each text box here is shown for N ticks and followed by an idle of about N+10, so one
        // box fades before the next appears. Keyframes mark points the viewer can jump to.
        scene.overlay().showText(90)
                .attachKeyFrame()
                .text("Crankshaft bearings, pistons and connecting rods all rub against "
                        + "something. They need a film of oil to slide.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 2, 3), Direction.NORTH))
                .placeNearTarget();
        scene.idle(100);

        // Red marks the dry engine as the bad state; the crank is still at 32 from the previous
        // step.
        scene.overlay().showText(100).colored(PonderPalette.RED)
                .text("A new engine is dry. Dry parts drag: an engine with no oil still runs, "
                        + "but tops out at about half its speed and has less torque to spare.")
                .pointAt(util.vector().topOf(2, 1, 3))
                .placeNearTarget();
        scene.idle(110);

        // Brings in the pipe and tank from the west side, joining the head at (2,3,3) to the
        // filled tank.
        scene.world().showSection(util.select().fromTo(3, 3, 3, 4, 3, 3), Direction.WEST);
        scene.idle(15);
        scene.overlay().showText(100)
                .attachKeyFrame()
                .text("Pipe Engine Oil into any face of a Cylinder Head. It has a second tank "
                        + "for oil, apart from the fuel. Every head on the crankshaft shares it.")
                .pointAt(util.vector().blockSurface(head, Direction.EAST))
                .placeNearTarget();
        scene.idle(110);

        // And the same engine, turning freer faster.
        scene.world().setKineticSpeed(crank, 96);
        // The speed was raised to 96 just before this text, so the viewer sees the faster crank
        // while reading why.
        scene.overlay().showText(100)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Once oil reaches the engine, the film builds within seconds and friction "
                        + "drops. The engine can turn faster and has more torque to spare.")
                .pointAt(util.vector().topOf(2, 1, 3))
                .placeNearTarget();
        scene.idle(110);

        // Points at the top of the tank, tying the wear-off warning to its supply.
        scene.overlay().showText(100)
                .text("Turning wears the oil off a little at a time. If the supply runs dry the "
                        + "film thins and the engine slows, so keep the tank topped up.")
                .pointAt(util.vector().blockSurface(tank, Direction.UP))
                .placeNearTarget();
        scene.idle(110);

        scene.overlay().showText(90)
                .text("Goggles on any crankshaft block show how well the engine is lubricated.")
                .pointAt(util.vector().topOf(1, 1, 3))
                .placeNearTarget();
        scene.idle(100);

        // Text only, and the longest box in this scene (110 ticks), so it gets the 120-tick pause.
        scene.overlay().showText(110)
                .text("Engine Oil is Plant Oil mixed in a heated Basin with a Slime Ball, Magma "
                        + "Cream, two Clay Balls, or Glycerin for the most. The Factory Must "
                        + "Grow's lubrication oil and Petrochem's lubricant work too.")
                .pointAt(util.vector().blockSurface(tank, Direction.EAST))
                .placeNearTarget();
        scene.idle(120);

        // Ends the scene after the last pause, so the final text stays up to the end.
        scene.markAsFinished();
    }

    /**
     * Raises the crankshaft to y=2 so the sump at (3,1,3) sits directly under the crank's east
     * end. A two-block head column rises at x=2, and the plumbing runs east to a tank at (5,1,3).
     */
    public static void sump(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("sump", "An Oil Sump");
        scene.configureBasePlate(0, 0, 6);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        Selection crank = util.select().fromTo(1, 2, 3, 3, 2, 3);
        Selection engine = util.select().fromTo(2, 3, 3, 2, 4, 3);
        // The sump selection and sumpPos name the same block: the Selection is used for
        // showSection and the BlockPos for overlay vectors.
        Selection sump = util.select().position(3, 1, 3);
        // The plumbing runs from (4,1,3) to (5,1,3), so it includes the tank itself and the pipe
        // between it and the sump.
        Selection plumbing = util.select().fromTo(4, 1, 3, 5, 1, 3);
        BlockPos sumpPos = util.grid().at(3, 1, 3);
        BlockPos tank = util.grid().at(5, 1, 3);

        // Fills the tank with 4000 mB of Engine Oil, as in the lubrication scene, before the
        // plumbing is shown.
        scene.world().modifyBlockEntity(tank, FluidTankBlockEntity.class, be ->
                be.getTankInventory().fill(
                        new FluidStack(CEFluids.ENGINE_OIL.get().getSource(), 4000),
                        IFluidHandler.FluidAction.EXECUTE));
        scene.idle(10);

        scene.world().showSection(crank, Direction.DOWN);
        scene.world().showSection(engine, Direction.DOWN);
        // Starts at 32, the dry speed, so raising it after the bucket fill shows the oiling
        // effect.
        scene.world().setKineticSpeed(crank, 32);
        scene.idle(15);

        scene.overlay().showText(100)
                .attachKeyFrame()
                .text("Engine oil lubricates the whole engine, not one cylinder, so it needs "
                        + "only one place to come in. A head's faces are better spent on "
                        + "intake, exhaust and fuel.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 4, 3), Direction.EAST))
                .placeNearTarget();
        scene.idle(110);

        // The sump rises from below into the gap under the crankshaft.
        scene.world().showSection(sump, Direction.UP);
        scene.idle(15);

        scene.overlay().showText(110)
                .attachKeyFrame()
                .text("An Oil Sump set against any crankshaft block or cylinder head is the "
                        + "engine's oil pan. It holds 1,000 mB of oil, and the engine draws on "
                        + "it as it turns.")
                .pointAt(util.vector().blockSurface(sumpPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);

        // Shows a right-click with an Engine Oil bucket on the sump's top for 50 ticks.
        // orElseThrow means a missing bucket item fails here rather than showing an empty hand.
        scene.overlay().showControls(util.vector().blockSurface(sumpPos, Direction.UP),
                        Pointing.DOWN, 50)
                .rightClick()
                .withItem(new ItemStack(CEFluids.ENGINE_OIL.getBucket().orElseThrow()));
        scene.idle(15);

        // Jumps straight from 32 to 96 after the bucket gesture; the scene does not model a
        // gradual film build.
        scene.world().setKineticSpeed(crank, 96);
        scene.overlay().showText(100)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Fill it by hand with a bucket of Engine Oil. The film builds within "
                        + "seconds and friction drops.")
                .pointAt(util.vector().blockSurface(sumpPos, Direction.UP))
                .placeNearTarget();
        scene.idle(110);

        // Only now are the pipe and tank revealed, after the hand-filling step has been shown.
        scene.world().showSection(plumbing, Direction.WEST);
        scene.idle(15);

        scene.overlay().showText(110)
                .attachKeyFrame()
                .text("Or pipe oil into any of its faces from a tank. Pipes carry one fluid at "
                        + "a time, so a sump takes the oil line and the head keeps its fuel line.")
                .pointAt(util.vector().blockSurface(tank, Direction.UP))
                .placeNearTarget();
        scene.idle(120);

        // From here to the end nothing in the world changes: the coolant, pilot-fuel, comparator
        // and display steps are all text.
        scene.overlay().showText(90)
                .text("Cylinder heads still take oil too, and the sump is drawn on first. "
                        + "Goggles on the sump show what is left.")
                .pointAt(util.vector().topOf(sumpPos))
                .placeNearTarget();
        scene.idle(100);

        // The loop: replace what the engine burns, and remove what it made, in one move.
        scene.overlay().showText(140)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Oil goes off with use, and a spent charge drags a little more. Set an Oil "
                        + "Exchange on the sump's value panel: spent oil is pushed out as Used "
                        + "Oil while fresh oil piped in takes its place.")
                .pointAt(util.vector().blockSurface(sumpPos, Direction.NORTH))
                .placeNearTarget();
        // Longest pause in the scene, matching the 140-tick exchange text plus the usual 10 ticks.
        scene.idle(150);

        // Red marks the failure case where Used Oil is not drained.
        scene.overlay().showText(120)
                .colored(PonderPalette.RED)
                .text("Used Oil has to be piped away or the exchange stops. Burn it as a poor "
                        + "fuel, cook it back into oil, coke it into charcoal, or let it go: "
                        + "see Making Fuel in a Basin.")
                .pointAt(util.vector().blockSurface(sumpPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay().showText(100)
                .colored(PonderPalette.GREEN)
                .text("An Oil Filter, right-clicked onto the sump, slows the ageing and "
                        + "cleans fuel out of the oil.")
                .pointAt(util.vector().blockSurface(sumpPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(110);

        // The sump's other tanks: coolant and pilot fuel.
        scene.overlay().showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("The same sump takes coolant from any face: water, or Engine Coolant, which "
                        + "works better. It is spent carrying heat away. What heat does to an "
                        + "engine is on Engine Temperature and the Radiator.")
                .pointAt(util.vector().blockSurface(sumpPos, Direction.UP))
                .placeNearTarget();
        // Blue marks coolant, both here and in the display-link text below.
        scene.idle(130);

        scene.overlay().showText(120)
                .colored(PonderPalette.WHITE)
                .text("It also takes a pilot fuel: pipe diesel into it and a compression engine "
                        + "with no spark plug injects a small pilot shot that lights a spark "
                        + "fuel, such as gasoline or ethanol. That is a dual-fuel engine.")
                .pointAt(util.vector().blockSurface(sumpPos, Direction.WEST))
                .placeNearTarget();
        scene.idle(130);

        // The comparator text maps one chosen tank to 0 when empty and 15 when full.
        scene.overlay().showText(130)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("A comparator against the sump reads one tank: 0 when it is empty, 15 when "
                        + "it is full. The upper value panel picks Engine Oil, Used Oil, Coolant "
                        + "or Pilot Fuel. Use it to switch a pump or sound an alarm.")
                .pointAt(util.vector().blockSurface(sumpPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(140);

        scene.overlay().showText(110)
                .colored(PonderPalette.BLUE)
                .text("A Display Link set against the sump lists the levels of all four tanks "
                        + "on a display board.")
                .pointAt(util.vector().blockSurface(sumpPos, Direction.EAST))
                .placeNearTarget();
        scene.idle(120);

        scene.markAsFinished();
    }

    /**
     * Places the starter at (1,2,2), just north of the crank's west end at (1,2,3). Its input
     * shafts run behind it at z=0..1, and the redstone source sits west of it at (0,2,2).
     */
    public static void starter(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("starter", "Starting an Engine");
        // Uses a 5-block plate, one smaller than the oil scenes.
        scene.configureBasePlate(0, 0, 5);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        // This selection covers the whole 3x3 engine face from y=2 to 4 at z=3, both crankshaft
        // row and heads.
        Selection engine = util.select().fromTo(1, 2, 3, 3, 4, 3);
        BlockPos starter = util.grid().at(1, 2, 2);
        Selection input = util.select().fromTo(1, 2, 0, 1, 2, 1);
        Selection power = util.select().position(0, 2, 2);

        scene.world().showSection(engine, Direction.DOWN);
        scene.idle(10);

        // The starter slides in toward the south, the side facing the engine.
        scene.world().showSection(util.select().position(starter), Direction.SOUTH);
        scene.idle(15);

        scene.overlay().showText(80)
                .attachKeyFrame()
                .text("A Starter cranks the crankshaft block it faces. It is not connected to "
                        + "the engine's own kinetic network.")
                .pointAt(util.vector().blockSurface(starter, Direction.UP))
                .placeNearTarget();
        scene.idle(90);

        // Input rotation reaches the starter through its back.
        scene.world().showSection(input, Direction.SOUTH);
        // The input and the starter spin at 64 while the engine stays still, showing that rotation
        // alone does not crank it until the redstone step.
        scene.world().setKineticSpeed(input, 64);
        scene.world().setKineticSpeed(util.select().position(starter), 64);
        scene.idle(10);

        scene.overlay().showText(90)
                .text("Feed it rotation through its back from any source. It cranks the engine "
                        + "at the speed it is turned. A compression engine, like a diesel, can "
                        + "only be started this way.")
                .pointAt(util.vector().topOf(1, 2, 1))
                .placeNearTarget();
        scene.idle(100);

        // Engaged by redstone: it is spending stress cranking a dead engine.
        scene.world().showSection(power, Direction.DOWN);
        // Giving the crank row the starter's 64 shows it being cranked at the starter's own speed
        // once powered.
        scene.world().setKineticSpeed(util.select().fromTo(1, 2, 3, 3, 2, 3), 64);
        // Pulses the redstone indicator on the power block at (0,2,2) beside the starter.
        scene.effects().indicateRedstone(util.grid().at(0, 2, 2));

        scene.overlay().showText(100)
                .attachKeyFrame()
                .text("It engages while powered by redstone. Turning a dead engine over takes "
                        + "effort, which appears as stress on the starter's input.")
                .pointAt(util.vector().blockSurface(starter, Direction.WEST))
                .placeNearTarget();
        scene.idle(110);

        // Starting a spark engine from its battery, with nothing on the input shaft.
        scene.overlay().showText(120)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("A spark engine with a charged Battery touching it needs no input rotation "
                        + "at all: with the starter's shaft still, a redstone signal makes it "
                        + "spend charge to turn the engine over, slowly.")
                .pointAt(util.vector().blockSurface(starter, Direction.WEST))
                .placeNearTarget();
        // No battery is placed in the world; the battery start is described only in text.
        scene.idle(130);

        // Blue ties this caveat to the battery text before it.
        scene.overlay().showText(100)
                .colored(PonderPalette.BLUE)
                .text("A flat bank stops that. A compression engine has no plugs and takes no "
                        + "charge, so it always needs rotation.")
                .pointAt(util.vector().blockSurface(starter, Direction.WEST))
                .placeNearTarget();
        scene.idle(110);

        // Running on its own.
        scene.world().setKineticSpeed(util.select().fromTo(1, 2, 3, 3, 2, 3), 96);
        // The crank now turns at 96 while the starter stays at 64, which shows the engine
        // outrunning it as the clutch text describes.
        scene.overlay().showText(100)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Once the engine fires and runs faster than the starter, a one-way clutch "
                        + "lets go. Remove the signal and it carries on by itself.")
                .pointAt(util.vector().topOf(2, 4, 3))
                .placeNearTarget();
        scene.idle(110);

        // Size, and the other ways to turn an engine over.
        scene.overlay().showText(130)
                .text("A Hand Crank on the crankshaft also works for small engines. So does one "
                        + "turning the Starter's own shaft, which engages it with no redstone "
                        + "signal at all, so a flat battery is never a dead end. Big engines want "
                        + "a Heavy Starter.")
                .pointAt(util.vector().topOf(1, 2, 3))
                .placeNearTarget();
        // Text only, pointing at the crankshaft end where a Hand Crank would go.
        scene.idle(140);

        scene.markAsFinished();
    }

    /**
     * Reuses the Starter scene's layout, but swaps the block at (1,2,2) for a Heavy Starter facing
     * south (toward +z and the crankshaft) before anything is shown.
     */
    public static void heavyStarter(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("heavy_starter", "The Heavy Starter");
        scene.configureBasePlate(0, 0, 5);
        scene.world().showSection(util.select().layer(0), Direction.UP);

        BlockPos starter = util.grid().at(1, 2, 2);
        Selection starterSelection = util.select().position(starter);
        Selection engine = util.select().fromTo(1, 2, 3, 3, 4, 3);
        Selection input = util.select().fromTo(1, 2, 0, 1, 2, 1);
        Selection power = util.select().position(0, 2, 2);

        // Swap the placed starter for the heavy one.
        scene.world().replaceBlocks(starterSelection,
                CEBlocks.HEAVY_STARTER.getDefaultState()
                        .setValue(BlockStateProperties.FACING, Direction.SOUTH),
                false);

        // The swap happens before this reveal, so only the heavy starter is ever seen in this
        // scene.
        scene.world().showSection(engine, Direction.DOWN);
        scene.idle(10);

        scene.world().showSection(starterSelection, Direction.SOUTH);
        scene.idle(15);

        // First: it is a Starter. Everything the plain Starter does, the heavy one does.
        scene.overlay().showText(90)
                .attachKeyFrame()
                .text("The Heavy Starter is a Starter with reduction gearing. It is placed, fed "
                        + "and switched exactly like one, and cranks the crankshaft block it "
                        + "faces.")
                .pointAt(util.vector().blockSurface(starter, Direction.UP))
                .placeNearTarget();
        scene.idle(100);

        // The difference: less stress on its input for the same crank.
        scene.world().showSection(input, Direction.SOUTH);
        // Unlike the plain Starter scene, input, power and crank appear and spin at 64 together,
        // because engagement was already shown there.
        scene.world().showSection(power, Direction.DOWN);
        scene.world().setKineticSpeed(input, 64);
        scene.world().setKineticSpeed(starterSelection, 64);
        scene.world().setKineticSpeed(util.select().fromTo(1, 2, 3, 3, 2, 3), 64);
        scene.effects().indicateRedstone(util.grid().at(0, 2, 2));
        scene.idle(10);

        // As a worked case: 2.5 times the effort means the input feels 1/2.5 = 0.4 of a plain
        // Starter's stress. The scene itself sets no stress values.
        scene.overlay().showText(110)
                .attachKeyFrame()
                .text("It takes on two and a half times the effort of a plain Starter, so it "
                        + "puts that much less stress on its own input. A big engine that would "
                        + "stall a weak source can be turned over by one.")
                .pointAt(util.vector().topOf(1, 2, 1))
                .placeNearTarget();
        scene.idle(120);

        // Several starters share the load by strength.
        scene.overlay().showText(110)
                .attachKeyFrame()
                .text("Starters working together share the crank by strength. Two Heavy Starters "
                        + "on one engine feel a fifth of a plain Starter's effort each.")
                .pointAt(util.vector().blockSurface(starter, Direction.WEST))
                .placeNearTarget();
        // Two Heavy Starters sharing by strength each take half of 0.4, which is 0.2, the fifth
        // quoted; only one starter is placed here.
        scene.idle(120);

        // Raised to 96 while the choke text shows, so the engine is seen catching and outrunning
        // the starter.
        scene.world().setKineticSpeed(util.select().fromTo(1, 2, 3, 3, 2, 3), 96);
        scene.overlay().showText(120)
                .attachKeyFrame()
                .text("It also chokes a cold engine while it cranks, so the cold does not hold "
                        + "the engine back from catching. It keeps choking for a few seconds "
                        + "after it lets go, so the engine can settle.")
                .pointAt(util.vector().topOf(2, 4, 3))
                .placeNearTarget();
        scene.idle(130);

        // Shortest text in the scene (70 ticks), since it recaps behaviour already shown in the
        // Starter scene.
        scene.overlay().showText(70)
                .text("Like a plain Starter, a one-way clutch lets go once the engine outruns "
                        + "it, and a Hand Crank on its shaft engages it with no signal.")
                .pointAt(util.vector().topOf(1, 2, 1))
                .placeNearTarget();
        scene.idle(80);

        // The battery start for spark engines, here too.
        scene.overlay().showText(90)
                .text("It too can turn a spark engine from its Battery with nothing on its "
                        + "input, but a compression engine always needs rotation.")
                .pointAt(util.vector().topOf(1, 2, 1))
                .placeNearTarget();
        scene.idle(100);

        // Ends after the battery recap; the crank is left at 96.
        scene.markAsFinished();
    }
}
