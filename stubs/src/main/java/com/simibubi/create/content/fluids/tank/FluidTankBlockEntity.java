// Stand-in for Create's FluidTankBlockEntity: an 8-bucket tank (each block its own controller here) that can be a boiler.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class FluidTankBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    /**
     * Fixed here; Create reads the per-block capacity from its server config, which defaults to
     * eight buckets.
     */
    public static final int CAPACITY_PER_BLOCK = 8000;

    protected final SmartFluidTank tankInventory;
    public final BoilerData boiler = new BoilerData();
    private final FluidLevel fluidLevel = new FluidLevel();

    public FluidTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        tankInventory = new SmartFluidTank(CAPACITY_PER_BLOCK, fluid -> onFluidStackChanged());
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    protected void onFluidStackChanged() {
        setChanged();
        sendData();
    }

    public SmartFluidTank getTankInventory() {
        return tankInventory;
    }

    public IFluidHandler getFluidCapability() {
        return tankInventory;
    }

    public boolean isController() {
        // Every block is the controller of its own 1x1x1 tank here; Create joins neighbouring
        // tanks into one multiblock with a shared controller.
        return true;
    }

    public FluidTankBlockEntity getControllerBE() {
        return this;
    }

    public int getWidth() {
        return 1;
    }

    public int getHeight() {
        return 1;
    }

    /** How full the tank is, 0..1. */
    public float getFillState() {
        return (float) tankInventory.getFluidAmount() / tankInventory.getCapacity();
    }

    /** The fluid surface height in blocks above the tank's floor. */
    public FluidLevel getFluidLevel() {
        return fluidLevel;
    }

    @Override
    public void initialize() {
        super.initialize();
        updateBoilerTemperature();
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        updateBoilerState();
    }

    /** Re-reads the heat below the boiler. */
    public void updateBoilerTemperature() {
        updateBoilerState();
    }

    public void updateBoilerState() {
        if (level == null || level.isClientSide)
            return;
        if (boiler.evaluate(level, worldPosition))
            notifyUpdate();
    }

    @Override
    protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        compound.put("TankContent", tankInventory.writeToNBT(registries, new CompoundTag()));
        compound.put("Boiler", boiler.write());
        super.write(compound, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        tankInventory.readFromNBT(registries, compound.getCompound("TankContent"));
        boiler.read(compound.getCompound("Boiler"));
        super.read(compound, registries, clientPacket);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean fluid = containedFluidTooltip(tooltip, isPlayerSneaking, tankInventory);
        // A boiler also says what heats it and how many steam engines it feeds.
        if (!boiler.passiveHeat && boiler.attachedEngines == 0)
            return fluid;
        tooltip.add(Component.literal("    Boiler: " + (boiler.activeHeat > 0 ? "heat level " + boiler.activeHeat
                : boiler.passiveHeat ? "passive heat" : "no heat") + ", " + boiler.attachedEngines + " steam engine(s)"));
        return true;
    }

    /** The surface height, read with the partial tick for drawing. */
    public class FluidLevel {
        public float getValue(float partialTicks) {
            // The partial tick is ignored, so this returns the current level at once; Create's
            // level is a lerped value that eases toward the new height.
            return getFillState() * getHeight();
        }

        public float getValue() {
            return getValue(1);
        }
    }
}
