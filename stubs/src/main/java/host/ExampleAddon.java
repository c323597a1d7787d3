// An example add-on using the mod's public API (com.ixtano.api) as another mod would; loaded with -Dhost.mods=example_addon (README).
package host;

import com.ixtano.api.EngineApi;
import com.ixtano.api.EngineBuild;
import com.ixtano.api.EngineBuilding;
import com.ixtano.api.EngineExtensions;
import com.ixtano.api.EngineMilestoneEvent;
import com.ixtano.api.EngineSourceProvider;
import com.ixtano.api.EngineStateChangeEvent;
import com.ixtano.api.PartBlocks;
import com.ixtano.engine.sim.AbstractTorqueSource;
import com.ixtano.engine.sim.StatusLine;
import com.ixtano.engine.sim.TorqueSource;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers a big-bore cylinder block through PartBlocks and an assist-motor block, each with an
 * item. It also registers an engine source provider that scans the 3×3×3 cube around every
 * crankshaft segment for an assist motor, with the last match found winning. When a motor is
 * found, the engine's primary position goes into FITTED and the engine gets an Assist torque
 * source. Assist adds TORQUE times the step's angle in radians while the motor has a redstone
 * signal. State-change and milestone events are announced to every player, but only for fitted
 * engines.
 */
final class ExampleAddon {
    static final String ID = "example_addon";
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, ID);
    /** A cylinder of its own, made by PartBlocks so the engine takes it as a cylinder. */
    static final DeferredHolder<Block, Block> BIG_BORE = BLOCKS.register("big_bore_cylinder", () -> PartBlocks.cylinder(BlockBehaviour.Properties.of()));
    /** An electric assist motor: beside a crankshaft it gives the engine an extra torque source, on while powered. */
    static final DeferredHolder<Block, Block> ASSIST = BLOCKS.register("assist_motor", () -> new Block(BlockBehaviour.Properties.of()));
    /** Engines (their primary crankshafts) this add-on fitted with an assist; only these are announced. */
    private static final Set<BlockPos> FITTED = ConcurrentHashMap.newKeySet();

    /** The add-on's mod constructor. */
    ExampleAddon(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register("big_bore_cylinder", () -> new BlockItem(BIG_BORE.get(), new Item.Properties()));
        ITEMS.register("assist_motor", () -> new BlockItem(ASSIST.get(), new Item.Properties()));
        ITEMS.register(modBus);
        PartBlocks.register(modBus, BIG_BORE);
        EngineExtensions.register(new EngineSourceProvider() {
            @Override
            public List<TorqueSource> sourcesFor(Level level, EngineBuild build) {
                BlockPos motor = null;
                for (BlockPos segment : build.segments())
                    for (BlockPos p : BlockPos.betweenClosed(segment.offset(-1, -1, -1), segment.offset(1, 1, 1)))
                        if (level.getBlockState(p).is(ASSIST.get())) motor = p.immutable();
                if (motor == null) FITTED.remove(build.primary());
                else FITTED.add(build.primary().immutable());
                return motor == null ? List.of() : List.of(new Assist(level, motor));
            }

            @Override
            public boolean watches(BlockState state) {
                return state.is(ASSIST.get());
            }
        });
        NeoForge.EVENT_BUS.addListener((EngineStateChangeEvent event) -> announce(event.level(), event.primary(),
                event.started() ? "started" : event.stalled() ? "stalled" : event.from() + " to " + event.to()));
        NeoForge.EVENT_BUS.addListener((EngineMilestoneEvent event) -> announce(event.level(), event.primary(), "reached " + event.milestone()));
    }

    private static void announce(Level level, BlockPos primary, String what) {
        if (!FITTED.contains(primary)) return;
        level.players().forEach(p -> p.displayClientMessage(Component.literal("[Assist] engine at " + primary.toShortString() + " " + what), false));
    }

    /** `addon view x y z`: what EngineApi reads of the engine there. */
    static String view(Level level, BlockPos pos) {
        return EngineApi.viewAt(level, pos).map(v -> v.status() + ", " + Math.round(v.rpm()) + " rpm, " + v.firing() + " of " + v.cylinders()
                + " cylinders firing, available torque " + Math.round(v.availableTorque()) + ", health " + v.health()).orElse("no engine");
    }

    /** `addon time x y z <bore> <axis>`: EngineBuilding times the cam lobe there for a bore on that crank axis. */
    static String time(Level level, BlockPos lobe, Direction bore, Direction.Axis axis) {
        return EngineBuilding.timeCamLobe(level, lobe, bore, axis) ? "timed the cam lobe at " + lobe.toShortString() : "no camshaft at " + lobe.toShortString();
    }

    /** An electric assist: a steady push of {@link #TORQUE} while its motor block has a redstone signal. */
    static final class Assist extends AbstractTorqueSource {
        static final double TORQUE = 0.05;
        private final Level level;
        private final BlockPos motor;

        Assist(Level level, BlockPos motor) {
            this.level = level;
            this.motor = motor;
        }

        private boolean on() {
            return level.hasNeighborSignal(motor);
        }

        @Override
        public double advance(double crankAngle, double rotaryAngle, int direction, double delta, double dt) {
            return on() ? TORQUE * Math.toRadians(delta) : 0;
        }

        @Override
        public double availableWork() {
            return on() ? TORQUE * Math.toRadians(720) : 0;
        }

        /** The dyno rates the engine with a copy of the assist. */
        @Override
        public TorqueSource ratingCopy() {
            return new Assist(level, motor);
        }

        @Override
        public List<StatusLine> status() {
            return List.of(new StatusLine("Assist motor: %s", List.of(on() ? "pushing, +" + TORQUE + " torque" : "off (no redstone signal)"),
                    on() ? StatusLine.Tone.GOOD : StatusLine.Tone.NOTE));
        }
    }
}
