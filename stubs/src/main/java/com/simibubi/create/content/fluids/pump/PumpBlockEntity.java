// Stand-in for Create's PumpBlockEntity: while turning, moves fluid from the nearest handler behind it to the nearest in front.
package com.simibubi.create.content.fluids.pump;

import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class PumpBlockEntity extends KineticBlockEntity {
    public static final float STRESS_IMPACT = 4;
    /** Furthest a pump reaches along its pipes, in pipe blocks. */
    private static final int MAX_PIPES = 64;
    private static final int INTERVAL = 5;

    private FluidTransportBehaviour transport;

    public PumpBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        transport = new FluidTransportBehaviour(this) {
            @Override
            public boolean canHaveFlowToward(BlockState state, Direction direction) {
                return state.hasProperty(PumpBlock.FACING) && direction.getAxis() == state.getValue(PumpBlock.FACING).getAxis();
            }
        };
        behaviours.add(transport);
    }

    @Override
    public float calculateStressApplied() {
        lastStressApplied = STRESS_IMPACT;
        return STRESS_IMPACT;
    }

    /** A fluid handler at the end of a pipe run, and the pipe faces the fluid passes on the way. */
    private record End(IFluidHandler handler, List<Step> path) {
    }

    private record Step(FluidTransportBehaviour pipe, Direction entered, Direction left) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide || getSpeed() == 0 || level.getGameTime() % INTERVAL != 0)
            return;
        Direction facing = getBlockState().getValue(PumpBlock.FACING);
        // The sign of the speed picks the outlet here without touching FACING; Create's pump flips
        // its FACING when its rotation reverses.
        Direction out = getSpeed() > 0 ? facing : facing.getOpposite();
        End from = find(out.getOpposite());
        End to = find(out);
        if (from == null || to == null)
            return;
        int rate = Math.max(1, Math.round(Math.abs(getSpeed()) * INTERVAL));
        FluidStack offered = from.handler().drain(rate, IFluidHandler.FluidAction.SIMULATE);
        if (offered.isEmpty())
            return;
        // Fluid goes straight from one handler to the other within this tick. In Create the pump
        // only builds pressure, and the fluid travels along the pipes over the following ticks.
        int accepted = to.handler().fill(offered.copy(), IFluidHandler.FluidAction.EXECUTE);
        if (accepted <= 0)
            return;
        FluidStack moved = offered.copy();
        moved.setAmount(accepted);
        from.handler().drain(moved.copy(), IFluidHandler.FluidAction.EXECUTE);
        transport.setFlow(out.getOpposite(), true, moved);
        transport.setFlow(out, false, moved);
        for (Step step : from.path()) {
            step.pipe().setFlow(step.left(), true, moved);
            step.pipe().setFlow(step.entered(), false, moved);
        }
        for (Step step : to.path()) {
            step.pipe().setFlow(step.entered(), true, moved);
            step.pipe().setFlow(step.left(), false, moved);
        }
    }

    /** The nearest fluid handler out of the given face, through pipes; null if the pipes lead nowhere. */
    private End find(Direction side) {
        record Node(BlockPos pos, Direction entered) {
        }
        Map<BlockPos, Node> parent = new HashMap<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<Node> queue = new ArrayDeque<>();
        Node first = new Node(worldPosition.relative(side), side.getOpposite());
        queue.add(first);
        seen.add(worldPosition);
        seen.add(first.pos());
        while (!queue.isEmpty() && seen.size() < MAX_PIPES) {
            Node node = queue.poll();
            if (!level.isLoaded(node.pos()))
                continue;
            FluidTransportBehaviour pipe = BlockEntityBehaviour.get(level, node.pos(), FluidTransportBehaviour.TYPE);
            if (pipe == null) {
                IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, node.pos(), node.entered());
                if (handler == null)
                    continue;
                List<Step> path = new ArrayList<>();
                for (Node at = parent.get(node.pos()); at != null; at = parent.get(at.pos())) {
                    FluidTransportBehaviour through = BlockEntityBehaviour.get(level, at.pos(), FluidTransportBehaviour.TYPE);
                    Direction left = directionTo(at.pos(), path.isEmpty() ? node.pos() : path.get(path.size() - 1).pipe().getPos());
                    path.add(new Step(through, at.entered(), left));
                }
                return new End(handler, path);
            }
            if (pipe.blockEntity instanceof PumpBlockEntity)
                continue;
            BlockState state = level.getBlockState(node.pos());
            if (!pipe.canHaveFlowToward(state, node.entered()))
                continue;
            for (Direction d : Direction.values()) {
                if (d == node.entered() || !pipe.canHaveFlowToward(state, d))
                    continue;
                BlockPos next = node.pos().relative(d);
                if (!seen.add(next))
                    continue;
                parent.put(next, node);
                queue.add(new Node(next, d.getOpposite()));
            }
        }
        return null;
    }

    private static Direction directionTo(BlockPos from, BlockPos to) {
        for (Direction d : Direction.values())
            if (from.relative(d).equals(to))
                return d;
        return Direction.UP;
    }
}
