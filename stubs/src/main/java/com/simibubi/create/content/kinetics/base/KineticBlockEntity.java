// Stand-in for Create's KineticBlockEntity: a block entity turning at a speed, fed from a source, in a stress network.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    /** Flicker points a start, stop or reversal adds; one point decays per tick. */
    private static final int FLICKER_PER_CHANGE = 5;

    protected float speed;
    /** The neighbour this block is driven from; null for a network's root source or a still block. */
    public BlockPos source;
    /** The id of the network this block belongs to; null when not driven. */
    public Long network;
    /** The network's total stress and capacity, in stress units, as last reported. */
    public float stress;
    public float capacity;
    /** What this block applied and added (per rpm) when last asked. */
    protected float lastStressApplied;
    protected float lastCapacityProvided;
    protected boolean overStressed;
    private int flickerTally;
    private boolean unloading;

    public KineticBlockEntity(BlockEntityType<?> typeIn, BlockPos pos, BlockState state) {
        super(typeIn, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /** Joins the kinetic network of its neighbours on the first tick (placement or load). */
    @Override
    public void initialize() {
        super.initialize();
        if (level != null && !level.isClientSide)
            attachKinetics();
    }

    @Override
    public void tick() {
        super.tick();
        if (flickerTally > 0)
            flickerTally--;
    }

    public float getSpeed() {
        return overStressed ? 0 : getTheoreticalSpeed();
    }

    /** The speed the network gives this block, whether or not it is overstressed. */
    public float getTheoreticalSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** The speed this block drives the network at; 0 unless it is a generator. */
    public float getGeneratedSpeed() {
        return 0;
    }

    public boolean isSource() {
        return false;
    }

    public boolean hasSource() {
        return source != null;
    }

    public void setSource(BlockPos source) {
        this.source = source;
    }

    public void removeSource() {
        this.source = null;
    }

    /** The face toward the driving neighbour, when that neighbour shares a face with this block. */
    public Direction getSourceFacing() {
        if (source == null)
            return null;
        int dx = source.getX() - worldPosition.getX(), dy = source.getY() - worldPosition.getY(),
            dz = source.getZ() - worldPosition.getZ();
        for (Direction d : Direction.values())
            if (d.getStepX() == dx && d.getStepY() == dy && d.getStepZ() == dz)
                return d;
        return null;
    }

    public boolean hasNetwork() {
        return network != null;
    }

    public void setNetwork(Long networkIn) {
        this.network = networkIn;
    }

    /** This block's network; an empty one when it has none. */
    public KineticNetwork getOrCreateNetwork() {
        return RotationPropagator.getOrCreateNetworkFor(this);
    }

    public boolean isOverStressed() {
        return overStressed;
    }

    /** Stress this block applies per rpm. */
    public float calculateStressApplied() {
        // Always 0 in this stub, unlike Create, which reads the impact configured for the block,
        // so no member adds stress to its network here.
        lastStressApplied = 0;
        return 0;
    }

    /** Stress capacity this block adds per rpm. */
    public float calculateAddedStressCapacity() {
        // Always 0 in this stub, unlike Create, which reads the capacity configured for the block,
        // so no source adds capacity to its network here.
        lastCapacityProvided = 0;
        return 0;
    }

    /** Tells the network this source's capacity per rpm changed. */
    public void notifyStressCapacityChange(float capacity) {
        if (hasNetwork())
            getOrCreateNetwork().updateCapacityFor(this, capacity);
    }

    /** The network's totals changed; a network whose stress exceeds its capacity stops. */
    public void updateFromNetwork(float maxStress, float currentStress, int networkSize) {
        boolean wasOverStressed = overStressed;
        float oldStress = stress, oldCapacity = capacity;
        this.capacity = maxStress;
        this.stress = currentStress;
        this.overStressed = maxStress < currentStress;
        if (wasOverStressed != overStressed || oldStress != stress || oldCapacity != capacity)
            sendData();
    }

    /** Called whenever the network gives this block a new speed. */
    public void onSpeedChanged(float previousSpeed) {
        boolean fromOrToZero = (previousSpeed == 0) != (getTheoreticalSpeed() == 0);
        boolean reversed = Math.signum(previousSpeed) != Math.signum(getTheoreticalSpeed()) && previousSpeed != 0
            && getTheoreticalSpeed() != 0;
        if (fromOrToZero || reversed)
            flickerTally += FLICKER_PER_CHANGE;
        setChanged();
        sendData();
    }

    /** How restless the block's speed has been lately; starts, stops and reversals add to it. */
    public int getFlickerScore() {
        return flickerTally;
    }

    /** Forgets speed, source and network without telling anyone. */
    public void clearKineticInformation() {
        speed = 0;
        source = null;
        network = null;
        overStressed = false;
        stress = 0;
        capacity = 0;
    }

    public void attachKinetics() {
        RotationPropagator.handleAdded(level, worldPosition, this);
    }

    public void detachKinetics() {
        RotationPropagator.handleRemoved(level, worldPosition, this);
    }

    /** Other positions than the six faces that may connect to this block (cogs meshing on a diagonal). */
    public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
        if (!(block instanceof ICogWheel) && !block.hasIntegratedCogwheel(level, worldPosition, state))
            return neighbours;
        Direction.Axis axis = block.getRotationAxis(state);
        for (int a = -1; a <= 1; a += 2)
            for (int b = -1; b <= 1; b += 2) {
                BlockPos offset = switch (axis) {
                    case X -> worldPosition.offset(0, a, b);
                    case Y -> worldPosition.offset(a, 0, b);
                    case Z -> worldPosition.offset(a, b, 0);
                };
                if (!neighbours.contains(offset))
                    neighbours.add(offset);
            }
        return neighbours;
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        unloading = true;
    }

    /** Broken or moved away: the neighbours are re-propagated without it. */
    @Override
    public void remove() {
        if (!unloading && level != null && !level.isClientSide)
            detachKinetics();
        super.remove();
    }

    @Override
    protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        compound.putFloat("Speed", speed);
        if (source != null)
            compound.put("Source", NbtUtils.writeBlockPos(source));
        if (network != null) {
            compound.putLong("Network", network);
            compound.putFloat("Stress", stress);
            compound.putFloat("Capacity", capacity);
            compound.putBoolean("Overstressed", overStressed);
        }
        super.write(compound, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        float previous = speed;
        speed = compound.getFloat("Speed");
        source = NbtUtils.readBlockPos(compound, "Source").orElse(null);
        if (compound.contains("Network")) {
            network = compound.getLong("Network");
            stress = compound.getFloat("Stress");
            capacity = compound.getFloat("Capacity");
            overStressed = compound.getBoolean("Overstressed");
        } else {
            network = null;
            stress = 0;
            capacity = 0;
            overStressed = false;
        }
        super.read(compound, registries, clientPacket);
        if (clientPacket && previous != speed)
            onSpeedChanged(previous);
    }

    /** Kinetic stats: the stress this block puts on its network, and a warning when the network is overstressed. */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean added = false;
        if (overStressed) {
            // The tooltip text is fixed English here, unlike Create, which builds it from
            // translated lang entries.
            tooltip.add(Component.literal(spacing).append(Component.literal("Overstressed").withStyle(ChatFormatting.GOLD)));
            tooltip.add(Component.literal(spacing + " ").append(
                Component.literal("This network is under more stress than its sources can carry").withStyle(ChatFormatting.GRAY)));
            added = true;
        }
        float impact = lastStressApplied * Math.abs(getTheoreticalSpeed());
        if (impact != 0) {
            tooltip.add(Component.literal(spacing).append(Component.literal("Kinetic Stats").withStyle(ChatFormatting.WHITE)));
            tooltip.add(Component.literal(spacing + " ").append(Component.literal("Stress Impact: ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(format(impact) + "su").withStyle(ChatFormatting.AQUA)));
            added = true;
        }
        return added;
    }

    protected static String format(float value) {
        return Math.abs(value - Math.round(value)) < 0.05f ? String.valueOf(Math.round(value))
            : String.format(java.util.Locale.ROOT, "%.1f", value);
    }
}
