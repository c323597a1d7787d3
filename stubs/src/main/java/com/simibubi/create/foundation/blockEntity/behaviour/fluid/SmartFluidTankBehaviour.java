// Stand-in for Create's SmartFluidTankBehaviour: one or more fluid tanks on a smart block entity, saved and synced.
package com.simibubi.create.foundation.blockEntity.behaviour.fluid;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.fluid.CombinedTankWrapper;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class SmartFluidTankBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<SmartFluidTankBehaviour> TYPE = new BehaviourType<>("tank");
    public static final BehaviourType<SmartFluidTankBehaviour> INPUT = new BehaviourType<>("input_tank");
    public static final BehaviourType<SmartFluidTankBehaviour> OUTPUT = new BehaviourType<>("output_tank");

    private final BehaviourType<SmartFluidTankBehaviour> type;
    protected final TankSegment[] tanks;
    protected final IFluidHandler capability;

    public SmartFluidTankBehaviour(BehaviourType<SmartFluidTankBehaviour> type, SmartBlockEntity be, int tanks,
            int tankCapacity, boolean enforceVariety) {
        super(be);
        this.type = type;
        this.tanks = new TankSegment[tanks];
        IFluidHandler[] handlers = new IFluidHandler[tanks];
        for (int i = 0; i < tanks; i++) {
            this.tanks[i] = new TankSegment(tankCapacity);
            handlers[i] = this.tanks[i].tank;
        }
        // enforceVariety is ignored here. In Create it makes the combined handler keep different
        // fluids in different tanks, so two tanks of this stub may fill with the same fluid.
        this.capability = tanks == 1 ? handlers[0] : new CombinedTankWrapper(handlers);
    }

    /** One tank of the given size, under the plain tank type. */
    public static SmartFluidTankBehaviour single(SmartBlockEntity be, int capacity) {
        return new SmartFluidTankBehaviour(TYPE, be, 1, capacity, false);
    }

    @Override
    public BehaviourType<?> getType() {
        return type;
    }

    public SmartFluidTank getPrimaryHandler() {
        return tanks[0].tank;
    }

    public TankSegment getPrimaryTank() {
        return tanks[0];
    }

    public TankSegment[] getTanks() {
        return tanks;
    }

    /** All the tanks as one fluid handler. */
    public IFluidHandler getCapability() {
        return capability;
    }

    public boolean isEmpty() {
        for (TankSegment segment : tanks)
            if (!segment.tank.isEmpty())
                return false;
        return true;
    }

    protected void onFluidStackChanged() {
        blockEntity.setChanged();
        blockEntity.sendData();
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        ListTag list = new ListTag();
        for (TankSegment segment : tanks)
            list.add(segment.tank.writeToNBT(registries, new CompoundTag()));
        nbt.put(type.getName() + "Tanks", list);
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        String key = type.getName() + "Tanks";
        if (!nbt.contains(key))
            return;
        ListTag list = nbt.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < tanks.length && i < list.size(); i++)
            tanks[i].tank.readFromNBT(registries, list.getCompound(i));
    }

    /** One tank of the behaviour. */
    public class TankSegment {
        protected final SmartFluidTank tank;

        public TankSegment(int capacity) {
            this.tank = new SmartFluidTank(capacity, fluid -> onFluidStackChanged());
        }

        public SmartFluidTank getTank() {
            return tank;
        }

        public FluidStack getRenderedFluid() {
            return tank.getFluid();
        }

        public float getTotalUnits(float partialTicks) {
            // partialTicks is ignored and the stored amount comes back at once. Create instead
            // returns a level that eases towards the amount between ticks, so rendered fluid
            // levels here jump rather than glide.
            return tank.getFluidAmount();
        }
    }
}
