package com.ixtano.engine.topology;

import com.ixtano.config.CEConfig;
import com.ixtano.content.airfilter.AirFilterBlock;
import com.ixtano.content.airflow.InlineDuct;
import com.ixtano.content.airflow.ManifoldBlock;
import com.ixtano.content.airflow.Pipes;
import com.ixtano.content.airflow.PlainManifoldBlock;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.content.airflow.PortOpeningBlock;
import com.ixtano.content.airflow.SensorBlock;
import com.ixtano.content.airflow.ThrottleBlock;
import com.ixtano.content.exhaust.ExhaustBrakeBlock;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.content.intercooler.IntercoolerBlock;
import com.ixtano.content.muffler.MufflerBlock;
import com.ixtano.content.muffler.SootTrapBlock;
import com.ixtano.content.rotor.RotorHousingBlock;
import com.ixtano.content.supercharger.SuperchargerBlock;
import com.ixtano.content.turbo.TurbochargerBlock;
import com.ixtano.content.vaporiser.NitrousVaporiserBlock;
import com.ixtano.engine.sim.PipeBore;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Traces an intake or exhaust <em>run</em> — the manifold pipes and inline ducts between an
 * engine's port openings and its heads — and registers what components it contains.
 *
 * <p>Each routine reads block states through {@link EngineScanner#state(net.minecraft.core.BlockPos)}.
 */
final class PortTracer {

    private final EngineScanner scanner;

    PortTracer(final EngineScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * The {@link PortKind} a face of {@code state} opens onto {@code towards}, or {@code null} if it
     * is closed there. A manifold answers its own kind when its {@link ManifoldBlock#CONNECTIONS}
     * entry on that side is set; a {@link PortOpeningBlock} its kind when it faces {@code towards};
     * an inline duct via {@link InlineDuct#kindFacingHead}.
     */
    @Nullable
    static PortKind portKindFacing(final BlockState state, final Direction towards) {
        if (state.getBlock() instanceof ManifoldBlock manifold) {
            // The manifold's connection is read on the side opposite towards, which is the face
            // turned back at the asker.
            return state.getValue(ManifoldBlock.CONNECTIONS.get(towards.getOpposite())) ? manifold.kind() : null;
        }
        if (state.getBlock() instanceof PortOpeningBlock opening && state.getValue(PortOpeningBlock.FACING) == towards) {
            return opening.kind();
        }
        if (state.getBlock() instanceof InlineDuct duct) {
            return duct.kindFacingHead(state, towards.getOpposite());
        }
        return null;
    }

    /**
     * True if {@code state} opens onto {@code direction}: a manifold by its
     * {@link ManifoldBlock#CONNECTIONS} entry, an {@link InlineDuct} if it accepts a {@code kind} pipe there.
     */
    static boolean opensTowards(final BlockState state, final Direction direction, final PortKind kind) {
        if (state.getBlock() instanceof ManifoldBlock) {
            return state.getValue(ManifoldBlock.CONNECTIONS.get(direction));
        }
        return state.getBlock() instanceof InlineDuct duct && duct.acceptsPipe(state, direction, kind);
    }

    /** Result of a trace: the duct cells walked, the port openings reached and the heads fed. */
    record Trace(Set<BlockPos> visited, Set<BlockPos> openings, Set<BlockPos> heads) {
    }

    /**
     * Flood-fills one {@code kind} network from {@code start} through connected manifolds and inline
     * ducts, up to the configured block limit, collecting every reachable {@link PortOpeningBlock}
     * facing out of the run and every {@link CylinderHeadBlock} or {@link RotorHousingBlock} it feeds.
     * {@code excluded} is never traversed.
     */
    Trace trace(final BlockPos start, final PortKind kind, @Nullable final BlockPos excluded) {
        int limit = CEConfig.MAX_MANIFOLD_BLOCKS.get();
        Set<BlockPos> visited = new HashSet<>();
        Set<BlockPos> openings = new LinkedHashSet<>();
        Set<BlockPos> heads = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();

        // A start on an opening is recorded but never walked, so visited stays empty and heads
        // come only from the block behind it.
        if (scanner.state(start).getBlock() instanceof PortOpeningBlock) {
            openings.add(start.immutable());
        } else if (!start.equals(excluded)) {
            queue.add(start.immutable());
            visited.add(start.immutable());
        }
        // The limit is checked once per dequeued cell, so visited can exceed it by up to six
        // cells.
        while (!queue.isEmpty() && visited.size() < limit) {
            BlockPos duct = queue.poll();
            BlockState ductState = scanner.state(duct);
            for (Direction direction : Direction.values()) {
                if (!opensTowards(ductState, direction, kind)) {
                    continue;
                }
                BlockPos next = duct.relative(direction);
                if (next.equals(excluded)) {
                    continue;
                }
                BlockState state = scanner.state(next);
                Block block = state.getBlock();
                // A manifold of the other kind is neither entered nor treated as a head.
                if (block instanceof ManifoldBlock manifold && manifold.kind() == kind) {
                    // The neighbouring manifold must also connect back toward this duct.
                    if (state.getValue(ManifoldBlock.CONNECTIONS.get(direction.getOpposite()))
                            && visited.add(next.immutable())) {
                        queue.add(next.immutable());
                    }
                } else if (block instanceof InlineDuct inline) {
                    if (inline.acceptsPipe(state, direction.getOpposite(), kind)
                            && visited.add(next.immutable())) {
                        queue.add(next.immutable());
                    }
                } else if (block instanceof PortOpeningBlock opening
                        && opening.kind() == kind && state.getValue(PortOpeningBlock.FACING) == direction) {
                    openings.add(next.immutable());
                } else if ((block instanceof CylinderHeadBlock || block instanceof RotorHousingBlock)
                        && Pipes.accepts(state, direction.getOpposite(), kind)) {
                    heads.add(next.immutable());
                }
            }
        }
        // The head or rotor housing behind each opening is fed by this run.
        for (BlockPos opening : openings) {
            BlockPos behind = opening.relative(
                    scanner.state(opening).getValue(PortOpeningBlock.FACING).getOpposite());
            if (scanner.state(behind).getBlock() instanceof CylinderHeadBlock
                    || scanner.state(behind).getBlock() instanceof RotorHousingBlock) {
                heads.add(behind.immutable());
            }
        }
        return new Trace(visited, openings, heads);
    }

    /**
     * The representative length of a run: distances spread from the openings (distance 1) through
     * the ducts, each head takes the nearest distance among its adjacent ducts, and the rounded mean
     * over the heads reached is returned ({@code 1} if none is reached).
     */
    static int runLength(final Set<BlockPos> ducts, final Set<BlockPos> openings, final Set<BlockPos> heads) {
        Map<BlockPos, Integer> distance = new HashMap<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        for (BlockPos opening : openings) {
            distance.put(opening, 1);
            queue.add(opening);
        }
        // The spread moves only through ducts. Openings are seeds but never a head's neighbour
        // distance.
        while (!queue.isEmpty()) {
            BlockPos from = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = from.relative(direction);
                if (ducts.contains(next) && !distance.containsKey(next)) {
                    distance.put(next, distance.get(from) + 1);
                    queue.add(next);
                }
            }
        }
        int total = 0;
        int counted = 0;
        for (BlockPos head : heads) {
            int nearest = Integer.MAX_VALUE;
            for (Direction direction : Direction.values()) {
                BlockPos beside = head.relative(direction);
                Integer steps = ducts.contains(beside) ? distance.get(beside) : null;
                if (steps != null) {
                    nearest = Math.min(nearest, steps);
                }
            }
            // A head with no adjacent duct, such as one only behind an opening, is left out of the
            // mean.
            if (nearest != Integer.MAX_VALUE) {
                total += nearest;
                counted++;
            }
        }
        // Math.round rounds half up: heads at distances 3 and 4 average 3.5, which gives 4.
        return counted == 0 ? 1 : Math.round((float) total / counted);
    }

    /**
     * The {@link PipeBore} tally over a run: each plain pipe counts as a mouth pipe (directly behind
     * an opening) or a body pipe, wide or standard. Every plain pipe found is added to {@code pipes};
     * {@code openings} is read only to resolve the mouths.
     */
    PipeBore bore(final Set<BlockPos> ducts, final Set<BlockPos> openings, final List<BlockPos> pipes) {
        Set<BlockPos> mouthPipes = new HashSet<>();
        for (BlockPos opening : openings) {
            mouthPipes.add(opening.relative(
                    scanner.state(opening).getValue(PortOpeningBlock.FACING).getOpposite()));
        }
        int mouths = 0, wideMouths = 0, bodies = 0, wideBodies = 0;
        for (BlockPos pos : ducts) {
            // Only PlainManifoldBlock cells are tallied; other inline ducts in the run are
            // ignored.
            if (scanner.state(pos).getBlock() instanceof PlainManifoldBlock pipe) {
                boolean mouth = mouthPipes.contains(pos);
                pipes.add(pos);
                if (mouth) {
                    mouths++;
                    wideMouths += pipe.wide() ? 1 : 0;
                } else {
                    bodies++;
                    wideBodies += pipe.wide() ? 1 : 0;
                }
            }
        }
        return PipeBore.of(wideMouths, mouths, wideBodies, bodies);
    }

    /**
     * Traces and registers the whole run that touches {@code start} for {@code kind}, indexing each
     * of its ducts and openings. Returns the network index; a position already indexed returns its
     * existing network.
     */
    int portNetwork(final BlockPos start, final PortKind kind) {
        // Every cell and opening of a traced run is indexed, so a later call from any of them
        // reuses this network.
        Map<BlockPos, Integer> index = scanner.portIndex.computeIfAbsent(kind, k -> new HashMap<>());
        Integer known = index.get(start);
        if (known != null) {
            return known;
        }

        Trace trace = trace(start, kind, null);
        Set<BlockPos> visited = trace.visited;
        Set<BlockPos> openings = trace.openings;
        Set<BlockPos> heads = trace.heads;
        // A flooded opening is counted as flooded and never as open.
        int open = 0;
        int flooded = 0;
        for (BlockPos opening : openings) {
            BlockState openingState = scanner.state(opening);
            if (PortOpeningBlock.isFlooded(scanner.level, opening, openingState)) {
                flooded++;
            } else if (PortOpeningBlock.isOpen(scanner.level, opening, openingState)) {
                open++;
            }
        }

        // Sort the run's components by type.
        List<BlockPos> throttles = new ArrayList<>();
        List<BlockPos> sensors = new ArrayList<>();
        List<BlockPos> turbos = new ArrayList<>();
        List<BlockPos> superchargers = new ArrayList<>();
        List<BlockPos> intercoolers = new ArrayList<>();
        List<BlockPos> filters = new ArrayList<>();
        List<BlockPos> mufflers = new ArrayList<>();
        List<BlockPos> traps = new ArrayList<>();
        List<BlockPos> brakes = new ArrayList<>();
        List<BlockPos> vaporisers = new ArrayList<>();
        // The else-if chain puts each block into at most one list, checked in this order.
        for (BlockPos pos : visited) {
            Block block = scanner.state(pos).getBlock();
            if (block instanceof ThrottleBlock) {
                throttles.add(pos);
            } else if (block instanceof SensorBlock) {
                sensors.add(pos);
            } else if (block instanceof TurbochargerBlock) {
                turbos.add(pos);
            } else if (block instanceof SuperchargerBlock) {
                superchargers.add(pos);
            } else if (block instanceof IntercoolerBlock) {
                intercoolers.add(pos);
            } else if (block instanceof AirFilterBlock) {
                filters.add(pos);
            } else if (block instanceof MufflerBlock) {
                mufflers.add(pos);
            } else if (block instanceof SootTrapBlock) {
                traps.add(pos);
            } else if (block instanceof ExhaustBrakeBlock) {
                brakes.add(pos);
            } else if (block instanceof NitrousVaporiserBlock) {
                vaporisers.add(pos);
            }
        }
        // A stage is parallel when the run still reaches an opening with that stage removed.
        Set<BlockPos> parallel = new HashSet<>();
        // Each stage costs one more full trace with that cell excluded. It counts as serial when
        // removing it cuts every path to an opening, and a stage at start is always serial.
        for (List<BlockPos> stages : List.of(turbos, superchargers, mufflers, traps, filters)) {
            for (BlockPos stage : stages) {
                if (!trace(start, kind, stage).openings.isEmpty()) {
                    parallel.add(stage);
                }
            }
        }
        // Tally the run's plain pipes for its bore.
        List<BlockPos> pipes = new ArrayList<>();
        PipeBore bore = bore(visited, openings, pipes);

        // The network number is the list index before the add, so ports.get(number) is this
        // network.
        int number = scanner.ports.size();
        // The head count is never below 1, even when no head is reached.
        scanner.ports.add(new EngineLayout.PortNetwork(kind, open, flooded, Math.max(1, heads.size()),
                List.copyOf(openings), List.copyOf(throttles), List.copyOf(sensors), List.copyOf(turbos),
                List.copyOf(superchargers), List.copyOf(intercoolers), Set.copyOf(parallel),
                List.copyOf(mufflers), List.copyOf(traps), runLength(visited, openings, heads),
                List.copyOf(filters), List.copyOf(brakes), List.copyOf(vaporisers), bore,
                List.copyOf(pipes)));
        for (BlockPos pos : visited) {
            index.put(pos, number);
            scanner.members.add(pos);
        }
        // Openings are not in visited, so they are indexed separately; this lets a lookup from an
        // opening find the run too.
        for (BlockPos pos : openings) {
            index.put(pos, number);
            scanner.members.add(pos);
        }
        return number;
    }
}
