// Stand-in for Create's FluidTransportBehaviour: the faces a fluid block can pass fluid through, and what flows there now.
package com.simibubi.create.content.fluids;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

public abstract class FluidTransportBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<FluidTransportBehaviour> TYPE = new BehaviourType<>("fluid_transport");
    /** A flow not renewed for this many ticks has stopped. */
    private static final int FLOW_LIFETIME = 10;

    /** The faces fluid can pass, refreshed every tick. */
    public Map<Direction, PipeConnection> interfaces = new EnumMap<>(Direction.class);

    public FluidTransportBehaviour(SmartBlockEntity be) {
        super(be);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    /** Whether fluid can pass the given face of this block in that state. */
    public abstract boolean canHaveFlowToward(BlockState state, Direction direction);

    @Override
    public void tick() {
        BlockState state = blockEntity.getBlockState();
        long now = getWorld() == null ? 0 : getWorld().getGameTime();
        for (Direction d : Direction.values()) {
            if (!canHaveFlowToward(state, d)) {
                interfaces.remove(d);
                continue;
            }
            PipeConnection connection = interfaces.computeIfAbsent(d, PipeConnection::new);
            // A flow here simply lapses FLOW_LIFETIME ticks after its last setFlow, and nothing
            // spreads it further. Create's behaviour instead carries pressure on each face and
            // moves the flow from pipe to pipe itself.
            if (connection.flow != null && now - connection.flowTime > FLOW_LIFETIME)
                connection.flow = null;
        }
    }

    /** The flow through that face, or null. */
    public PipeConnection.Flow getFlow(Direction side) {
        PipeConnection connection = interfaces.get(side);
        return connection == null ? null : connection.flow;
    }

    /** Records fluid passing the face (a pump pushing it along). */
    public void setFlow(Direction side, boolean inbound, FluidStack fluid) {
        PipeConnection connection = interfaces.computeIfAbsent(side, PipeConnection::new);
        connection.flow = new PipeConnection.Flow(inbound, fluid.copy());
        connection.flowTime = getWorld() == null ? 0 : getWorld().getGameTime();
    }
}
