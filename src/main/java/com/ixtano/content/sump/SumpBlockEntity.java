package com.ixtano.content.sump;

import com.ixtano.content.GoggleLines;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.registry.CEDataMaps;
import com.ixtano.registry.CEFluids;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.jetbrains.annotations.Nullable;

/**
 * Engine sump: tanks for lubricant, used oil, coolant and pilot fuel, with one dial for
 * the oil exchange rate and one for which tank drives the comparator signal.
 */
public class SumpBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, EngineMember {

    /**
     * Tank capacities are in mB.
     */
    public static final int CAPACITY = 1000;

    public static final int USED_CAPACITY = 500;

    public static final int COOLANT_CAPACITY = 500;

    public static final int PILOT_CAPACITY = 250;

    /** mB per second moved out of the lubricant tank, by dial setting; index 0 is off. */
    public static final double[] EXCHANGE_RATES = {0, 0.25, 1, 4};

    /**
     * Behaviours are looked up by type, so each extra tank needs its own type to sit beside the
     * default one.
     */
    private static final BehaviourType<SmartFluidTankBehaviour> USED_TYPE =
            new BehaviourType<>("used_oil_tank");
    private static final BehaviourType<SmartFluidTankBehaviour> COOLANT_TYPE =
            new BehaviourType<>("coolant_tank");
    private static final BehaviourType<SmartFluidTankBehaviour> PILOT_TYPE =
            new BehaviourType<>("pilot_tank");

    private static final BehaviourType<ScrollValueBehaviour> EXCHANGE_TYPE = new BehaviourType<>("oil_exchange");
    private static final BehaviourType<ScrollValueBehaviour> SIGNAL_TYPE = new BehaviourType<>("sump_signal");

    /** Ticks between comparator signal updates. */
    private static final int SIGNAL_INTERVAL = 10;

    /** Number of tanks the signal dial can select. */
    public static final int SIGNAL_TANKS = 4;

    protected SmartFluidTankBehaviour tank;
    protected SmartFluidTankBehaviour used;
    protected SmartFluidTankBehaviour coolant;
    protected SmartFluidTankBehaviour pilot;
    /** Dial selecting the oil exchange rate. */
    public ScrollValueBehaviour exchange;
    /** Which tank the comparator reports. */
    public ScrollValueBehaviour signalTank;

    private int signal;
    private int sinceSignal;

    /** The engine this sump feeds, or null while detached. */
    @Nullable
    private BlockPos primaryPos;

    /** Whether an oil filter is fitted. */
    private boolean filtered;

    /** Fractional mB of exchange carried over between calls. */
    private double exchangeCredit;

    private IFluidHandler handler;

    public SumpBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        tank = SmartFluidTankBehaviour.single(this, CAPACITY);
        tank.getPrimaryHandler()
                .setValidator(CEFluids::isLubricant);
        behaviours.add(tank);

        used = new SmartFluidTankBehaviour(USED_TYPE, this, 1, USED_CAPACITY, false);
        used.getPrimaryHandler()
                .setValidator(CEFluids::isUsedOil);
        behaviours.add(used);

        coolant = new SmartFluidTankBehaviour(COOLANT_TYPE, this, 1, COOLANT_CAPACITY, false);
        coolant.getPrimaryHandler()
                .setValidator(CEFluids::isCoolant);
        behaviours.add(coolant);

        pilot = new SmartFluidTankBehaviour(PILOT_TYPE, this, 1, PILOT_CAPACITY, false);
        pilot.getPrimaryHandler()
                .setValidator(CEDataMaps::isPilotFuel);
        behaviours.add(pilot);

        // Each dial stores its value under its own key and has its own network id.
        exchange = new Dial(CELang.translate("value.oil_exchange")
                .component(), this, new SumpValueBox(), EXCHANGE_TYPE, "OilExchange", 0);
        // The settings 0 to 3 are the indices into EXCHANGE_RATES.
        exchange.between(0, EXCHANGE_RATES.length - 1);
        // Exchange starts off.
        exchange.value = 0;
        // Each setting has its own label key.
        exchange.withFormatter(v -> CELang.translate("value.oil_exchange." + v)
                .string());
        behaviours.add(exchange);

        signalTank = new Dial(CELang.translate("value.sump_signal")
                .component(), this, new SumpSignalBox(), SIGNAL_TYPE, "SumpSignal", 1);
        signalTank.between(0, SIGNAL_TANKS - 1);
        // Defaults to the lubricant tank.
        signalTank.value = 0;
        signalTank.withFormatter(v -> CELang.translate("value.sump_signal." + v)
                .string());
        behaviours.add(signalTank);
    }

    /** Scroll value with its own behaviour type, NBT key and network id. */
    private static final class Dial extends ScrollValueBehaviour {
        private final BehaviourType<?> type;
        private final String key;
        private final int netId;

        Dial(Component label, SmartBlockEntity be, ValueBoxTransform slot, BehaviourType<?> type,
             String key, int netId) {
            super(label, be, slot);
            this.type = type;
            this.key = key;
            this.netId = netId;
        }

        @Override
        public int netId() {
            // The two dials use net ids 0 and 1, so their value packets are not confused.
            return netId;
        }

        @Override
        public String getClipboardKey() {
            return key;
        }

        @Override
        public BehaviourType<?> getType() {
            return type;
        }

        @Override
        public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
            super.write(tag, registries, clientPacket);
            // The value is also written under the dial's own key, so the two dials do not
            // overwrite each other in the tag.
            tag.putInt(key, value);
        }

        @Override
        public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
            super.read(tag, registries, clientPacket);
            // When the key is missing, the value set in addBehaviours stays.
            if (tag.contains(key)) {
                value = tag.getInt(key);
            }
        }
    }

    /** Index of the tank the comparator reports, clamped to the valid range. */
    public int signalTankIndex() {
        // Null before addBehaviours has run; the clamp also catches stored values outside the
        // range.
        return signalTank == null ? 0 : Math.clamp(signalTank.getValue(), 0, SIGNAL_TANKS - 1);
    }

    /** The comparator output for the selected tank. */
    public int comparatorSignal() {
        // Index 0, and anything the clamp lets through, reads the lubricant tank.
        SmartFluidTank t = switch (signalTankIndex()) {
            case 1 -> usedTank();
            case 2 -> coolantTank();
            case 3 -> pilotTank();
            default -> tank();
        };
        // Example: 500 of 1000 mB gives 1 + 14*500/1000 = 8. The multiply is done in long, and
        // amounts above capacity are capped at 15.
        int amount = t.getFluidAmount();
        if (amount <= 0) {
            return 0;
        }
        // Any fluid gives at least 1, a full tank 15.
        return 1 + (int) (14L * Math.min(amount, t.getCapacity()) / t.getCapacity());
    }

    /** Whether the sump is attached to an engine. */
    public boolean onEngine() {
        return primaryPos != null;
    }

    @Override
    public void tick() {
        super.tick();
        // The comparator signal is polled every SIGNAL_INTERVAL ticks on the server.
        if (level == null || level.isClientSide() || ++sinceSignal < SIGNAL_INTERVAL) {
            return;
        }
        // Neighbours are notified only when the value changes, not on every poll.
        sinceSignal = 0;
        int next = comparatorSignal();
        if (next != signal) {
            signal = next;
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    public SmartFluidTank tank() {
        return tank.getPrimaryHandler();
    }

    public SmartFluidTank usedTank() {
        return used.getPrimaryHandler();
    }

    public SmartFluidTank coolantTank() {
        return coolant.getPrimaryHandler();
    }

    public SmartFluidTank pilotTank() {
        return pilot.getPrimaryHandler();
    }

    /** Fluid handler exposing all four tanks. */
    public IFluidHandler fluidCapability() {
        // Built on first use, then the same instance is reused.
        if (handler == null) {
            handler = new Ports();
        }
        return handler;
    }

    /**
     * Tank 0 is lubricant, 1 used oil, 2 coolant, 3 pilot fuel. Fills go to the first
     * input tank that accepts the fluid; drains only take used oil.
     */
    private final class Ports implements IFluidHandler {
        @Override
        public int getTanks() {
            // Index order: 0 lubricant, 1 used oil, 2 coolant, 3 pilot fuel.
            return 4;
        }

        private SmartFluidTank at(int tank) {
            return switch (tank) {
                case 0 -> tank();
                case 1 -> usedTank();
                case 2 -> coolantTank();
                // Any other index, including an out-of-range one, falls through to the pilot tank.
                default -> pilotTank();
            };
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return at(tank).getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return at(tank).getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // The used oil tank cannot be filled from outside.
            return tank != 1 && at(tank).isFluidValid(stack);
        }

        /** Tries lubricant, then coolant, then pilot fuel; other fluids are refused. */
        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (resource.isEmpty()) {
                return 0;
            }
            // The first tank whose validator accepts the fluid takes the fill. If that tank is
            // full, the fluid is not offered to a later tank.
            for (int tank : new int[]{0, 2, 3}) {
                if (at(tank).isFluidValid(resource)) {
                    return at(tank).fill(resource, action);
                }
            }
            return 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Only used oil can be drained.
            return CEFluids.isUsedOil(resource) ? usedTank().drain(resource, action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // Drain by amount takes whatever the used tank holds and never touches the input
            // tanks.
            return usedTank().drain(maxDrain, action);
        }
    }

    public boolean filtered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        // Skips the save and sync when nothing changes.
        if (this.filtered == filtered) {
            return;
        }
        this.filtered = filtered;
        setChanged();
        sendData();
    }

    /** mB per second drained from the lubricant tank, from the dial. */
    public double exchangeRate() {
        // Null before the behaviours exist. Out-of-range settings are clamped.
        int setting = exchange == null ? 0 : Math.clamp(exchange.getValue(), 0, EXCHANGE_RATES.length - 1);
        return EXCHANGE_RATES[setting];
    }

    /**
     * Drains lubricant at the dial's rate over the given seconds, whole mB at a time,
     * moving engine oil into the used tank. Fractions carry over to the next call.
     *
     * @return the mB drained
     */
    public double exchange(double seconds) {
        double rate = exchangeRate();
        if (rate <= 0 || seconds <= 0) {
            return 0;
        }
        // Example: 0.25 mB/s over one second adds 0.25, so the first whole mB moves on the fourth
        // such call.
        exchangeCredit += rate * seconds;
        int whole = (int) exchangeCredit;
        if (whole <= 0) {
            return 0;
        }
        SmartFluidTank oil = tank();
        SmartFluidTank spent = usedTank();
        // Wear is judged on the fluid in the tank now. A mixed history is not tracked.
        boolean wears = CEFluids.isEngineOil(oil.getFluid());
        // Only engine oil turns into used oil, so other lubricants are not limited by its room.
        int room = wears ? spent.getSpace() : Integer.MAX_VALUE;
        int movable = Math.min(whole, Math.min(oil.getFluidAmount(), room));
        if (movable <= 0) {
            // Cap the credit so it cannot pile up while nothing can move.
            exchangeCredit = Math.min(exchangeCredit, 1);
            return 0;
        }
        FluidStack taken = oil.drain(movable, FluidAction.EXECUTE);
        int moved = taken.getAmount();
        // If nothing was drained, the credit is left as it was.
        if (moved <= 0) {
            return 0;
        }
        if (wears) {
            spent.fill(new FluidStack(CEFluids.USED_OIL.get()
                    .getSource(), moved), FluidAction.EXECUTE);
        }
        // Only the amount moved is spent. A blocked remainder can leave more than 1 mB of credit.
        exchangeCredit -= moved;
        return moved;
    }

    public void attachToEngine(BlockPos primary) {
        // primary must not be null. A repeat attach sends no update.
        if (primary.equals(primaryPos)) {
            return;
        }
        primaryPos = primary;
        sendData();
    }

    @Override
    public void detachFromEngine() {
        if (primaryPos == null) {
            return;
        }
        primaryPos = null;
        sendData();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Detached sumps write no Primary key, and read turns a missing key back into null.
        if (primaryPos != null) {
            tag.put("Primary", NbtUtils.writeBlockPos(primaryPos));
        }
        tag.putBoolean("Filtered", filtered);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        primaryPos = NbtUtils.readBlockPos(tag, "Primary")
                .orElse(null);
        // Missing in older tags reads as false.
        filtered = tag.getBoolean("Filtered");
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.sump")
                .forGoggles(tooltip);

        if (primaryPos == null) {
            GoggleLines.add(CELang.translate("goggles.sump.no_engine")
                    .style(ChatFormatting.GOLD), tooltip, 1);
        } else if (tank().isEmpty()) {
            GoggleLines.add(CELang.translate("goggles.sump.empty")
                    .style(ChatFormatting.RED), tooltip, 1);
        }

        if (filtered) {
            GoggleLines.add(CELang.translate("goggles.sump.filter")
                    .style(ChatFormatting.GREEN), tooltip, 1);
        } else if (isPlayerSneaking) {
            GoggleLines.add(CELang.translate("goggles.sump.no_filter")
                    .style(ChatFormatting.DARK_GRAY), tooltip, 1);
        }

        // Show the exchange rate, and warn when a full used tank pauses it.
        double rate = exchangeRate();
        if (rate > 0) {
            GoggleLines.add(CELang.translate("goggles.sump.exchange", rate)
                    .style(ChatFormatting.AQUA), tooltip, 1);
            // Only shown while exchange is on, since a full used tank only blocks engine oil.
            if (usedTank().getSpace() <= 0) {
                GoggleLines.add(CELang.translate("goggles.sump.used_full")
                        .style(ChatFormatting.RED), tooltip, 2);
            } else if (isPlayerSneaking) {
                GoggleLines.add(CELang.translate("goggles.sump.exchange.hint")
                        .style(ChatFormatting.DARK_GRAY), tooltip, 2);
            }
        }

        if (isPlayerSneaking) {
            GoggleLines.add(CELang.translate("goggles.sump.signal",
                            CELang.translate("value.sump_signal." + signalTankIndex())
                                    .string())
                    .style(ChatFormatting.DARK_GRAY), tooltip, 2);
        }

        // Lists all four tanks through the combined handler.
        containedFluidTooltip(tooltip, isPlayerSneaking, fluidCapability());
        return true;
    }
}
