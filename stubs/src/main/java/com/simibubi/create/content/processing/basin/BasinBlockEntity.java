// Stand-in for Create's BasinBlockEntity: a basin's input and output fluid tanks, and the heat of what is below it.
package com.simibubi.create.content.processing.basin;

import com.simibubi.create.AllTags;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.fluid.CombinedTankWrapper;
import com.simibubi.create.foundation.utility.BlockHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class BasinBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    public static final int TANK_CAPACITY = 1000;

    public SmartFluidTankBehaviour inputTank;
    protected SmartFluidTankBehaviour outputTank;

    public BasinBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Only the two fluid tank behaviours are added here, whereas Create's basin also holds input
     * and output item inventories.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        inputTank = new SmartFluidTankBehaviour(SmartFluidTankBehaviour.INPUT, this, 2, TANK_CAPACITY, true);
        outputTank = new SmartFluidTankBehaviour(SmartFluidTankBehaviour.OUTPUT, this, 2, TANK_CAPACITY, true);
        behaviours.add(inputTank);
        behaviours.add(outputTank);
    }

    /** The input tanks, then the output tanks. */
    public List<SmartFluidTankBehaviour> getTanks() {
        return List.of(inputTank, outputTank);
    }

    /** What a pipe or hand fills (the inputs) and drains (the outputs). */
    public IFluidHandler getFluidCapability() {
        return new CombinedTankWrapper(inputTank.getCapability(), outputTank.getCapability());
    }

    /** The heat a basin gets from the block under it. */
    public static BlazeBurnerBlock.HeatLevel getHeatLevelOf(BlockState state) {
        if (state.hasProperty(BlazeBurnerBlock.HEAT_LEVEL))
            return state.getValue(BlazeBurnerBlock.HEAT_LEVEL);
        return AllTags.AllBlockTags.PASSIVE_BOILER_HEATERS.matches(state) && BlockHelper.isNotUnheated(state)
            ? BlazeBurnerBlock.HeatLevel.SMOULDERING : BlazeBurnerBlock.HeatLevel.NONE;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return containedFluidTooltip(tooltip, isPlayerSneaking, getFluidCapability());
    }
}
