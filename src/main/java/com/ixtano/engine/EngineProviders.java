package com.ixtano.engine;

import com.ixtano.IxtaNo;
import com.ixtano.api.EngineBuild;
import com.ixtano.api.EngineSourceProvider;
import com.ixtano.engine.sim.TorqueSource;
import com.ixtano.engine.topology.EngineLayout;
import com.ixtano.engine.topology.EngineTopology;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The {@link EngineSourceProvider} registry the topology rebuild fans out to. */
public final class EngineProviders {

    /**
     * Copy-on-write lets the loops below iterate a snapshot. Providers can be added or removed
     * while a rebuild iterates without a ConcurrentModificationException.
     */
    static final CopyOnWriteArrayList<EngineSourceProvider> PROVIDERS = new CopyOnWriteArrayList<>();

    private static final BiConsumer<BlockPos, RuntimeException> LOG = (primary, e) ->
            IxtaNo.LOGGER.error(
                    "An engine source provider failed and was skipped for the engine at {}", primary, e);

    /**
     * Volatile so a reporter swapped on one thread is seen by threads reporting failures.
     */
    private static volatile BiConsumer<BlockPos, RuntimeException> failures = LOG;

    private EngineProviders() {
    }

    /**
     * Routes provider failures to {@code reporter}; {@code null} restores logging.
     */
    public static void reportFailuresTo(BiConsumer<BlockPos, RuntimeException> reporter) {
        // Mapping null back to LOG keeps failures non-null, so accept never hits a null reporter.
        failures = reporter == null ? LOG : reporter;
    }

    /** Report a provider failure for the engine at {@code primary} — logs, or the set reporter. */
    public static void reportSourceFailure(BlockPos primary, RuntimeException e) {
        failures.accept(primary, e);
    }

    /**
     * Registers an addon's source provider; re-registering is a silent no-op ({@code addIfAbsent}), so an idempotent registration call is safe to repeat.
     */
    public static void add(EngineSourceProvider provider) {
        // A null provider is rejected here rather than failing later inside every loop. Duplicates
        // are judged by equals.
        PROVIDERS.addIfAbsent(Objects.requireNonNull(provider));
    }

    /**
     * Removes a previously {@linkplain #add registered} provider. Does nothing if the provider was never
     * registered, so a reload hook can call it unconditionally before re-adding.
     */
    public static void remove(EngineSourceProvider provider) {
        // add never stores duplicates, so one remove call fully unregisters a provider.
        PROVIDERS.remove(provider);
    }

    /** Registered provider class names, in order. */
    public static List<String> registered() {
        // Class names are listed in registration order, and the returned list is unmodifiable.
        return PROVIDERS.stream().map(p -> p.getClass().getName()).toList();
    }

    /** Rebuilds engines near {@code pos} when a provider watches the changed state, within the largest such reach. */
    public static void blockChanged(Level level, BlockPos pos, BlockState state) {
        // Only the server side rebuilds topology. An empty registry skips the per-provider checks
        // entirely.
        if (level.isClientSide() || PROVIDERS.isEmpty()) return;
        // -1 means no provider watches this state. A watching provider with reach 0 still triggers
        // a rebuild. Reaches 2 and 5 rebuild with 5.
        int reach = -1;
        for (EngineSourceProvider provider : PROVIDERS) {
            try {
                // A throw from reach() after a successful watch is caught and reported the same
                // way.
                if (provider.watches(state)) reach = Math.max(reach, provider.reach());
            } catch (RuntimeException e) {
                // A throwing watch predicate must not break block edits; report it instead.
                failures.accept(pos, e);
            }
        }
        if (reach >= 0) EngineTopology.rebuildNear(level, pos, reach);
    }

    /**
     * Whether any registered provider watches this block's default state.
     * Predicates only: no build is synthesized.
     */
    public static boolean claims(Block block) {
        // Returns on the first watching provider. A throwing provider is skipped and later
        // providers are still asked.
        if (PROVIDERS.isEmpty()) return false;
        BlockState state = block.defaultBlockState();
        for (EngineSourceProvider provider : PROVIDERS) {
            try {
                if (provider.watches(state)) return true;
            } catch (RuntimeException e) {
                // No engine position here, so the failure is reported at the origin.
                failures.accept(BlockPos.ZERO, e);
            }
        }
        return false;
    }

    /**
     * The non-member blocks around the engine's segments that a registered provider
     * watches, within that provider's reach (clamped to 0..8).
     */
    public static Set<BlockPos> claimedBlocks(Level level, EngineLayout layout) {
        // Positions watched by several providers or covered by overlapping segment cubes are kept
        // once, in discovery order.
        Set<BlockPos> found = new LinkedHashSet<>();
        if (PROVIDERS.isEmpty()) return found;
        for (EngineSourceProvider provider : PROVIDERS) {
            try {
                // A reach of 20 becomes 8 and a negative reach becomes 0. At 8, each segment scans
                // a 17×17×17 cube of 4,913 positions for each provider.
                int reach = Math.max(0, Math.min(provider.reach(), 8));
                for (EngineLayout.Segment segment : layout.segments()) {
                    for (BlockPos pos : BlockPos.betweenClosed(
                            segment.pos().offset(-reach, -reach, -reach),
                            segment.pos().offset(reach, reach, reach))) {
                        // Engine members are excluded, so only surrounding blocks are claimed.
                        if (!layout.members().contains(pos)
                                && provider.watches(level.getBlockState(pos))) {
                            // betweenClosed reuses one mutable position while iterating, so each
                            // stored position must be an immutable copy.
                            found.add(pos.immutable());
                        }
                    }
                }
            } catch (RuntimeException e) {
                // Positions this provider added before the throw stay in the result. Only its
                // remaining scan is lost.
                failures.accept(layout.primary(), e);
            }
        }
        return found;
    }

    /**
     * A provided source with its optional intake and exhaust positions, as reported by
     * {@link EngineSourceProvider#intakeAt}/{@link EngineSourceProvider#exhaustAt};
     * {@code null} when the provider gives none.
     */
    public record Provided(TorqueSource source, @Nullable BlockPos intakeAt, @Nullable BlockPos exhaustAt) {
        @Nullable
        public BlockPos intakeAt() {
            return intakeAt;
        }

        @Nullable
        public BlockPos exhaustAt() {
            return exhaustAt;
        }
    }

    /** What every claiming provider makes of one engine — a bad addon is skipped, not fatal. */
    public static List<Provided> sourcesFor(Level level, EngineLayout layout) {
        // With no providers, an immutable empty list is returned. Otherwise the result is a fresh
        // mutable list.
        if (PROVIDERS.isEmpty()) return List.of();
        List<BlockPos> segments = layout.segments().stream()
                .map(EngineLayout.Segment::pos).toList();
        // All providers receive the same EngineBuild.
        EngineBuild build = new EngineBuild(layout.primary(), layout.axis(),
                segments, layout.members());
        List<Provided> found = new ArrayList<>();
        for (EngineSourceProvider provider : PROVIDERS) {
            try {
                List<TorqueSource> given = provider.sourcesFor(level, build);
                // A null list counts as no sources, and null entries are skipped below.
                if (given == null) continue;
                for (TorqueSource source : given) {
                    if (source != null) {
                        // Intake and exhaust are asked per source. A throw there drops this
                        // provider's remaining sources but keeps those already added.
                        found.add(new Provided(source, provider.intakeAt(source),
                                provider.exhaustAt(source)));
                    }
                }
            } catch (RuntimeException e) {
                failures.accept(layout.primary(), e);
            }
        }
        return found;
    }
}
