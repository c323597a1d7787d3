/*
 * Block entity for every port block of a refining column. Each port rescans the column every
 * SCAN_INTERVAL ticks, at a tick offset taken from its position. The reboiler standing at the
 * scanned base position becomes the controller and owns the feed tank, the product tank and the
 * catalyst slot. On each server tick the controller runs work(): it samples heat, looks up a
 * RefiningRecipe when its inputs change, advances RefiningColumn by one step and moves fluid and
 * items to match. It then updates comparators, window tint and a smoothed rate. Other ports
 * forward through the Port and CatalystPort wrappers and hand any catalyst they hold to the base
 * reboiler; clients get the state through write/read once the dirty flag has been set.
 */
package com.ixtano.content.refinery;

import com.ixtano.content.GoggleLines;
import com.ixtano.content.SavedNumbers;
import com.ixtano.engine.sim.ColumnShape;
import com.ixtano.engine.sim.Heat;
import com.ixtano.engine.sim.RefiningColumn;
import com.ixtano.engine.sim.RefiningRoute;
import com.ixtano.engine.sim.TankSignal;
import com.ixtano.engine.sim.WindowTint;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A port block of a refining column.
 * <p>
 * Every port scans its column. The reboiler at the column's base is the controller: it holds the feed tank,
 * the product tank and the catalyst, and runs the work. Other ports forward their capabilities to it.
 *
 * @see ColumnShape for the scan result
 * @see RefiningColumn for the pacing the controller ticks
 */
public class ColumnPortBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    /** Tank capacity per block of the column's cross-section. */
    public static final int TANK_PER_BLOCK = 1000;
    /** Stack limit of the catalyst slot. */
    public static final int CATALYST_SLOT = 64;
    /**
     * A distinct behaviour type, so the product tank can sit next to the feed tank that
     * SmartFluidTankBehaviour.single creates under the default type.
     */
    private static final BehaviourType<SmartFluidTankBehaviour> PRODUCT_TYPE = new BehaviourType<>("column_product_tank");
    /**
     * Intervals in ticks; at 20 ticks a second that is a scan twice a second, heat once a second
     * and a forced recipe lookup every two seconds.
     */
    private static final int SCAN_INTERVAL = 10, HEAT_INTERVAL = 20, ROUTE_INTERVAL = 40, SYNC_INTERVAL = 20;

    /**
     * On the controller these are the working tanks; on other ports they are used only when the
     * Port wrapper finds no controller.
     */
    private SmartFluidTankBehaviour feed;
    private SmartFluidTankBehaviour product;
    /**
     * Single catalyst slot; only the controller's slot feeds the work, and other ports pass theirs
     * on in passCatalystOn.
     */
    private final ItemStackHandler catalyst = new ItemStackHandler(1) {
        @Override
        public int getSlotLimit(int slot)
        {
            // The slot limit is fixed at 64 whatever the item's own stack size.
            return CATALYST_SLOT;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack)
        {
            // Before a level is set any item is accepted; after that only items that some refining
            // recipe takes as catalyst.
            return level == null || RefiningRecipe.takesCatalyst(level, stack);
        }

        @Override
        protected void onContentsChanged(int slot)
        {
            // Setting dirty queues a client sync in tick, and setChanged marks the block entity
            // for saving.
            dirty = true;
            setChanged();
        }
    };

    /**
     * Starts unformed with the BASE fault until the first rescan replaces it.
     */
    private ColumnShape.Result shape = new ColumnShape.Result(ColumnShape.Fault.BASE, 0, 0, 0, 0, 0);
    /**
     * Pacing state for the controller; it is reset when the recipe changes or this port stops
     * being the controller.
     */
    private final RefiningColumn column = new RefiningColumn();
    private final CondenserLink condensers = new CondenserLink();
    private final BedLink beds = new BedLink();

    /**
     * Only work() on the controller changes these; the goggle tooltip of other ports reads them
     * from the controller.
     */
    private Heat heat = Heat.NONE;
    private RefiningColumn.Limit limit = RefiningColumn.Limit.NO_FEED;
    private float rate;
    /**
     * Tick counters for the intervals above; sinceSync only counts ticks during which dirty is
     * set.
     */
    private int sinceScan, sinceHeat, sinceRoute, sinceSync;
    /**
     * Set whenever a value that clients show changes; tick clears it when it sends the data.
     */
    private boolean dirty;
    /** The route needs a catalyst and the held one does not match it. */
    private boolean wrongCatalyst;
    /** The recipe last found, with the feed, heat and catalyst it was looked up for. */
    @Nullable
    private RecipeHolder<RefiningRecipe> route;
    /**
     * routeFeed, routeHeat and routeCatalyst record the inputs the route was looked up for, so
     * work() can tell when a new lookup is needed.
     */
    @Nullable
    private FluidStack routeFeed;
    private Heat routeHeat = Heat.NONE;
    private Item routeCatalyst = Items.AIR;

    /** Capability wrappers, created lazily; they act on the controller's tanks and slot. */
    @Nullable
    private IFluidHandler feedPort, productPort;
    @Nullable
    private IItemHandler catalystPort;

    /**
     * lastSentRate is the rate at the last sync request; lit tells whether the windows are
     * currently shown as working.
     */
    private float lastSentRate;
    private boolean lit;

    public ColumnPortBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // floorMod keeps the offset in 0..9 even for a negative hash; a hash of -3 gives 7, so
        // this port's first scan comes 3 ticks later.
        sinceScan = Math.floorMod(pos.hashCode(), SCAN_INTERVAL); // spread scans of different ports over ticks
    }

    /** The part this port is, taken from its block. */
    public ColumnShape.Part part() {
        // Any block that is not a ColumnPortBlock counts as OTHER.
        return getBlockState().getBlock() instanceof ColumnPortBlock p ? p.part() : ColumnShape.Part.OTHER;
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // Both tanks start at one block's capacity; sizeTanks enlarges them once this port is a
        // controller.
        feed = SmartFluidTankBehaviour.single(this, TANK_PER_BLOCK);
        // Only feeds some refining recipe accepts may enter; with no level yet, any fluid may.
        feed.getPrimaryHandler().setValidator(f -> level == null || RefiningRecipe.takesFeed(level, f));
        behaviours.add(feed);
        // The product tank has no validator; work() fills it directly.
        product = new SmartFluidTankBehaviour(PRODUCT_TYPE, this, 1, TANK_PER_BLOCK, false);
        behaviours.add(product);
    }

    public SmartFluidTank feedTank() {
        return feed.getPrimaryHandler();
    }

    public SmartFluidTank productTank() {
        return product.getPrimaryHandler();
    }

    public ColumnShape.Result shape() {
        return shape;
    }

    /** Whether this port is the reboiler at the base of a formed column: it keeps the work and the catalyst. */
    public boolean isController() {
        // All three coordinates must match the scanned base, so in a wide base only the single
        // reboiler at that corner is the controller.
        return shape.formed()
            && part() == ColumnShape.Part.REBOILER
            && worldPosition.getX() == shape.x()
            && worldPosition.getY() == shape.y()
            && worldPosition.getZ() == shape.z();
    }

    /** The controller of this port's column, or null when the column is not formed or not loaded. */
    @Nullable
    public ColumnPortBlockEntity controller() {
        // An unformed shape has no controller, even when this port is a reboiler.
        if (!shape.formed() || level == null)
            return null;
        if (isController())
            return this;
        BlockPos at = new BlockPos(shape.x(), shape.y(), shape.z());
        // The base is only read when loaded, and the entity found must itself agree that it is the
        // controller, so a stale shape on this port yields null.
        return level.isLoaded(at) && level.getBlockEntity(at) instanceof ColumnPortBlockEntity c && c.isController() ? c : null;
    }

    /** Reboiler ports read the controller's feed tank, other ports its product tank. */
    public int comparatorSignal() {
        // Without a controller every port reads 0.
        ColumnPortBlockEntity controller = controller();
        if (controller == null)
            return 0;
        SmartFluidTank tank = part() == ColumnShape.Part.REBOILER ? controller.feedTank() : controller.productTank();
        return TankSignal.of(tank.getFluidAmount(), tank.getCapacity());
    }

    /** Updates comparators next to the column's bottom and top layers. */
    private void notifyComparators() {
        // Layer 0 is the bottom layer and height + 1 the top; layerX and layerZ give each layer's
        // own corner, so a leaning column is followed. For width 2 this visits 4 positions per
        // layer, 8 in all.
        for (int layer : new int[] { 0, shape.height() + 1 }) {
            int y = shape.y() + layer;
            for (int x = shape.layerX(layer); x < shape.layerX(layer) + shape.width(); x++)
                for (int z = shape.layerZ(layer); z < shape.layerZ(layer) + shape.width(); z++) {
                    BlockPos at = new BlockPos(x, y, z);
                    // Unloaded positions are skipped so no chunk is loaded for a comparator
                    // update.
                    if (level.isLoaded(at))
                        level.updateNeighbourForOutputSignal(at, getBlockState().getBlock());
                }
        }
    }

    public RefiningColumn.Limit limit() {
        return limit;
    }

    public Heat heat() {
        return heat;
    }

    public float rate() {
        return rate;
    }

    public ItemStack catalystStack() {
        return catalyst.getStackInSlot(0);
    }

    /** The catalyst held by the column's controller, or by this port when there is none. */
    public ItemStack heldCatalyst() {
        // Without a controller this port's own slot is shown.
        ColumnPortBlockEntity controller = controller();
        return (controller == null ? this : controller).catalystStack();
    }

    public boolean wrongCatalyst() {
        return wrongCatalyst;
    }

    @Override
    public void tick() {
        super.tick();
        // All the work runs on the server; clients only receive what sendData carries.
        if (level == null || level.isClientSide)
            return;

        // The rescan comes before work() so the controller always works against the current shape.
        if (++sinceScan >= SCAN_INTERVAL) {
            sinceScan = 0;
            rescan();
        }
        if (isController())
            work();
        // dirty must stay set for SYNC_INTERVAL counted ticks before a send, so frequent changes
        // cost at most one packet per 20 such ticks.
        if (dirty && ++sinceSync >= SYNC_INTERVAL) {
            sinceSync = 0;
            dirty = false;
            sendData();
        }
    }

    /** Scans the column again and resets what was tied to the old shape. */
    private void rescan() {
        ColumnShape.Result next = RefiningColumns.scan(level, worldPosition);
        // With an unchanged shape only the catalyst hand-off runs, so a catalyst put into an upper
        // port reaches the reboiler within one scan interval.
        if (next.equals(shape)) {
            passCatalystOn();
            return;
        }

        boolean wasController = isController();
        // the old work was lit against the old shape: put it out before forgetting where it is
        if (wasController && lit)
            RefiningColumns.showWork(level, shape, false);
        // Clearing litSynced makes the next work() on a controller put out the windows of the new
        // shape once before lighting them.
        lit = false;
        litSynced = false;

        shape = next;
        // A port that stops being the controller drops the pacing it held for the old column.
        if (wasController && !isController())
            column.reset(); //no longer the controller, so drop the running state
        sizeTanks();
        // Setting sinceHeat to the interval makes the first work() after becoming controller
        // sample heat at once, since 21 >= 20.
        if (isController())
            sinceHeat = HEAT_INTERVAL;
        dirty = true;
        setChanged();

        passCatalystOn();
    }

    /** The controller's tanks scale with the column's cross-section. */
    private void sizeTanks() {
        if (!isController())
            return;
        // Capacity grows with the square of the width: width 3 gives 1000 * 3 * 3 = 9000 per tank.
        int capacity = TANK_PER_BLOCK * shape.width() * shape.width();
        feedTank().setCapacity(capacity);
        productTank().setCapacity(capacity);
    }

    /** A port that is not the controller hands its catalyst to the reboiler at the column's base. */
    private void passCatalystOn() {
        ItemStack held = catalyst.getStackInSlot(0);
        // Runs only on a non-controller port of a formed column that holds something.
        if (level == null || held.isEmpty() || isController() || !shape.formed())
            return;
        BlockPos at = new BlockPos(shape.x(), shape.y(), shape.z());
        // The target only needs to be a loaded reboiler port at the base position, other than this
        // port.
        if (!level.isLoaded(at) || !(level.getBlockEntity(at) instanceof ColumnPortBlockEntity c) || c == this || c.part() != ColumnShape.Part.REBOILER)
            return;
        // The slot is emptied before inserting, and whatever the reboiler's slot refuses, by limit
        // or validity, drops at this port's position; 10 items into a slot holding 60 leaves 6
        // dropped.
        catalyst.setStackInSlot(0, ItemStack.EMPTY);
        ItemStack left = c.catalyst.insertItem(0, held, false);
        if (!left.isEmpty())
            Block.popResource(level, worldPosition, left);
    }

    private void work() {
        if (!litSynced) {
            litSynced = true;
            // Runs once after loading or a rescan so windows lit under an earlier state start out
            // unlit.
            RefiningColumns.showWork(level, shape, false); //start from unlit windows
        }

        if (++sinceHeat >= HEAT_INTERVAL) {
            sinceHeat = 0;
            // Heat is sampled under the current shape; a change marks the client sync.
            Heat now = RefiningColumns.heatUnder(level, shape);
            if (now != heat) {
                heat = now;
                dirty = true;
            }
        }

        FluidStack feedFluid = feedTank().getFluid();
        ItemStack heldCatalyst = catalyst.getStackInSlot(0);
        //with no catalyst held, the current route is kept instead of being looked up again periodically
        boolean keepRoute = heldCatalyst.isEmpty() && route != null;
        // look the route up again when its inputs change, or every ROUTE_INTERVAL ticks
        if (route == null
            || routeFeed == null
            || !FluidStack.isSameFluidSameComponents(routeFeed, feedFluid)
            || routeHeat != heat
            || !heldCatalyst.isEmpty() && routeCatalyst != heldCatalyst.getItem()
            || ++sinceRoute >= ROUTE_INTERVAL && !keepRoute) {
            // The fluid check ignores amounts, so draining the feed does not cause lookups;
            // ++sinceRoute is only reached when no earlier condition holds.
            sinceRoute = 0;
            // An empty feed never looks a recipe up and leaves the route null.
            Optional<RecipeHolder<RefiningRecipe>> found = feedFluid.isEmpty()
                ? Optional.empty()
                : RefiningRecipe.find(level, feedFluid, heat, heldCatalyst);
            RecipeHolder<RefiningRecipe> next = found.orElse(null);
            //a different route starts the column over
            if (next == null ? route != null : route == null || !route.id().equals(next.id()))
                column.reset();
            route = next;
            // A copy, so later drains of the tank do not change the remembered feed.
            routeFeed = feedFluid.copy();
            routeHeat = heat;
            //an empty slot keeps the remembered catalyst while a route is found
            if (!heldCatalyst.isEmpty() || route == null)
                routeCatalyst = heldCatalyst.getItem();
        }

        RefiningColumn.Limit now;
        if (route == null) {
            // No recipe with feed present is reported as COLD, without feed as NO_FEED.
            now = feedFluid.isEmpty() ? RefiningColumn.Limit.NO_FEED : RefiningColumn.Limit.COLD;
            if (wrongCatalyst) {
                wrongCatalyst = false;
                dirty = true;
            }
            // Decays 10% toward zero each tick: 10 becomes 9, then 8.1.
            rate += (0 - rate) * 0.1f;
        } else {
            RefiningRecipe recipe = route.value();
            RefiningRoute sim = recipe.route();

            SmartFluidTank productTank = productTank();
            // A tank that holds a different fluid leaves no room, which keeps products from
            // mixing.
            int room = productTank.isEmpty() || FluidStack.isSameFluidSameComponents(productTank.getFluid(), recipe.product())
                ? productTank.getSpace()
                : 0; //no room while the tank holds a different fluid

            ItemStack held = catalyst.getStackInSlot(0);
            // Only a matching catalyst counts; for a recipe without one, items stays 0.
            int items = recipe.catalyst() != null && recipe.catalyst().ingredient().test(held) ? held.getCount() : 0;
            // Wrong means the recipe needs a catalyst and the slot holds something that does not
            // match; an empty slot is not wrong.
            boolean wrong = recipe.catalyst() != null && !held.isEmpty() && items == 0;
            if (wrong != wrongCatalyst) {
                wrongCatalyst = wrong;
                dirty = true;
            }

            // The bed and compression checks only apply when there is feed and room, so an idle
            // column reports whatever limit column.tick gives; the bed is checked before
            // compression.
            boolean wanted = feedFluid.getAmount() > 0 && room > 0;
            RefiningColumn.Step step = recipe.bed() && wanted && !beds.ready(level, shape)
                ? new RefiningColumn.Step(0, 0, 0, RefiningColumn.Limit.NO_BED)
                : recipe.compression() && wanted && !condensers.compress(level, shape, true)
                ? new RefiningColumn.Step(0, 0, 0, RefiningColumn.Limit.NO_COMPRESSION)
                : column.tick(sim, shape.width(), shape.height(), heat, feedFluid.getAmount(), room, items);
            // The bed hears of every step, including steps that used no feed.
            if (recipe.bed())
                beds.pass(level, shape, step.feedUsed());
            // The tanks and slot change only by what the step reports, so column.tick decides all
            // amounts.
            if (step.feedUsed() > 0)
                feedTank().drain(step.feedUsed(), IFluidHandler.FluidAction.EXECUTE);
            if (step.productMade() > 0)
                productTank.fill(recipe.product().copyWithAmount(step.productMade()), IFluidHandler.FluidAction.EXECUTE);
            if (step.catalystUsed() > 0)
                catalyst.extractItem(0, step.catalystUsed(), false);

            // productMade is per tick, so * 20 gives per second; a steady 5 per tick aims at 100
            // and moves 5% of the gap a tick: 5, then 9.75.
            rate += (step.productMade() * 20f - rate) * 0.05f; //smoothed toward product per second
            now = step.limit();
        }
        // snap tiny rates to zero
        if (rate < 0.05f)
            rate = 0;

        if (now != limit) {
            limit = now;
            dirty = true;
        }
        //feed and product levels packed into one value to notice comparator changes
        int signal = TankSignal.of(feedTank().getFluidAmount(), feedTank().getCapacity()) * 16
            + TankSignal.of(productTank().getFluidAmount(), productTank().getCapacity());
        if (signal != lastSignal) {
            lastSignal = signal;
            notifyComparators();
        }
        // The windows count as working only while nothing limits the column and the smoothed rate
        // is above zero.
        boolean working = limit == RefiningColumn.Limit.NONE && rate > 0;
        // the windows show the fluids only while the column works
        WindowTint feedTint = working ? RefiningColumns.tintOf(feedFluid.getFluid()) : WindowTint.AMBER;
        WindowTint productTint = working && route != null ? RefiningColumns.tintOf(route.value().product().getFluid()) : WindowTint.AMBER;
        // showWork runs only when the lit state or a tint changes, not every tick.
        if (working != lit || feedTint != litFeed || productTint != litProduct) {
            lit = working;
            litFeed = feedTint;
            litProduct = productTint;
            RefiningColumns.showWork(level, shape, working, feedTint, productTint);
        }
        //sync only noticeable rate changes
        if (Math.abs(rate - lastSentRate) > 0.5f) {
            lastSentRate = rate;
            dirty = true;
        }
    }

    private int lastSignal = -1;

    private WindowTint litFeed = WindowTint.AMBER, litProduct = WindowTint.AMBER;
    private boolean litSynced;

    /**
     * Goes to the controller's slot when there is one, otherwise this port's; returns what did not
     * fit.
     */
    public ItemStack insertCatalyst(ItemStack stack) {
        ColumnPortBlockEntity controller = controller();
        return (controller == null ? catalyst : controller.catalyst).insertItem(0, stack, false);
    }

    /**
     * Takes the whole held stack, as the slot never holds more than the item's max stack size.
     */
    public ItemStack extractCatalyst() {
        ColumnPortBlockEntity controller = controller();
        ItemStackHandler slot = controller == null ? catalyst : controller.catalyst;
        ItemStack held = slot.getStackInSlot(0);
        if (held.isEmpty())
            return ItemStack.EMPTY;
        return slot.extractItem(0, held.getMaxStackSize(), false);
    }

    /** Puts out the lit windows and drops the catalyst this port holds. */
    public void dropCatalyst() {
        // Windows are put out against this port's own shape, and only when it lit them.
        if (level != null && lit)
            RefiningColumns.showWork(level, shape, false);
        ItemStack held = catalyst.getStackInSlot(0);
        if (level != null && !held.isEmpty()) {
            // A copy is dropped before the slot is emptied, so the dropped stack is not the one
            // being cleared.
            Block.popResource(level, worldPosition, held.copy());
            catalyst.setStackInSlot(0, ItemStack.EMPTY);
        }
    }

    public IFluidHandler fluidCapability() {
        // Reboiler ports are the feed side, every other part the product side; each wrapper is
        // made once and reused.
        if (part() == ColumnShape.Part.REBOILER) {
            if (feedPort == null)
                feedPort = new Port(true);
            return feedPort;
        }
        if (productPort == null)
            productPort = new Port(false);
        return productPort;
    }

    @Nullable
    public IItemHandler itemCapability() {
        // Only reboiler ports expose a catalyst slot; other parts return null.
        if (part() != ColumnShape.Part.REBOILER)
            return null;
        if (catalystPort == null)
            catalystPort = new CatalystPort();
        return catalystPort;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Enums are saved as ordinals, so reordering Fault, Heat or Limit constants changes what
        // saved data means.
        tag.putInt("Fault", shape.fault().ordinal());
        tag.putInt("BaseX", shape.x());
        tag.putInt("BaseY", shape.y());
        tag.putInt("BaseZ", shape.z());
        tag.putInt("Width", shape.width());
        tag.putInt("Height", shape.height());
        tag.putIntArray("Lean", shape.lean());
        tag.putInt("BlockedX", shape.blockedX());
        tag.putInt("BlockedY", shape.blockedY());
        tag.putInt("BlockedZ", shape.blockedZ());
        tag.putInt("Heat", heat.ordinal());
        tag.putInt("Limit", limit.ordinal());
        tag.putFloat("Rate", rate);
        tag.putBoolean("WrongCatalyst", wrongCatalyst);
        tag.put("Catalyst", catalyst.serializeNBT(registries));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // clamp saved values to valid ranges
        ColumnShape.Fault[] faults = ColumnShape.Fault.values();
        // Every saved number is clamped so damaged or foreign data cannot build an out-of-range
        // shape.
        int width = Math.clamp(tag.getInt("Width"), 0, 3);
        int height = Math.clamp(tag.getInt("Height"), 0, 32);
        int[] savedLean = tag.getIntArray("Lean");
        // The lean array keeps at most 68 entries, cut to an even count: 7 entries keep 6, 100
        // keep 68; each value is clamped to -32..32.
        int[] lean = new int[Math.min(savedLean.length, 68) / 2 * 2];
        for (int i = 0; i < lean.length; i++)
            lean[i] = Math.clamp(savedLean[i], -32, 32);
        shape = new ColumnShape.Result(
            faults[Math.clamp(tag.getInt("Fault"), 0, faults.length - 1)],
            tag.getInt("BaseX"), tag.getInt("BaseY"), tag.getInt("BaseZ"),
            width, height, lean,
            tag.getInt("BlockedX"), tag.getInt("BlockedY"), tag.getInt("BlockedZ"));
        // Called after the shape is restored, so a loaded controller gets its full tank capacity.
        sizeTanks();
        heat = Heat.values()[Math.clamp(tag.getInt("Heat"), 0, Heat.values().length - 1)];
        limit = RefiningColumn.Limit.values()[Math.clamp(tag.getInt("Limit"), 0, RefiningColumn.Limit.values().length - 1)];
        rate = SavedNumbers.read(tag, "Rate", 0f);
        wrongCatalyst = tag.getBoolean("WrongCatalyst");
        if (tag.contains("Catalyst")) {
            CompoundTag saved = tag.getCompound("Catalyst").copy();
            // Size is forced to 1 so the loaded handler always has exactly one slot.
            saved.putInt("Size", 1);
            catalyst.deserializeNBT(registries, saved);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // The header names the reboiler for reboiler ports and the condenser for every other part.
        CELang.translate(part() == ColumnShape.Part.REBOILER ? "goggles.column.reboiler" : "goggles.column.condenser").forGoggles(tooltip);

        // A blocked lean names the blocking block and its position and ends the tooltip there.
        if (shape.fault() == ColumnShape.Fault.LEAN_BLOCKED && level != null) {
            BlockPos blocked = new BlockPos(shape.blockedX(), shape.blockedY(), shape.blockedZ());
            GoggleLines.add(CELang.translate(
                    "goggles.column.fault.lean_blocked",
                    level.getBlockState(blocked).getBlock().getName().getString(),
                    blocked.toShortString())
                .style(ChatFormatting.RED), tooltip, 1);
            return true;
        }
        // Other faults show their own line, plus a hint while sneaking.
        if (!shape.formed()) {
            GoggleLines.add(CELang.translate("goggles.column.fault." + shape.fault().name().toLowerCase(Locale.ROOT))
                .style(ChatFormatting.RED), tooltip, 1);
            if (isPlayerSneaking)
                GoggleLines.add(CELang.translate("goggles.column.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
            return true;
        }

        GoggleLines.add(CELang.translate("goggles.column.size", shape.width(), shape.width(), shape.height())
            .style(ChatFormatting.GOLD), tooltip, 1);

        // Heat, limit and rate come from the controller when one is found, else from this port's
        // own values.
        ColumnPortBlockEntity src = controller() == null ? this : controller();
        GoggleLines.add(CELang.translate("goggles.column.heat." + src.heat.serializedName())
            .style(src.heat == Heat.NONE ? ChatFormatting.GRAY : ChatFormatting.GREEN), tooltip, 1);

        // A running column shows its rate with one decimal; a NO_CATALYST limit with the
        // wrong-catalyst flag gets its own message; any other limit is shown by name, gray for
        // NO_FEED and red otherwise.
        if (src.limit == RefiningColumn.Limit.NONE) {
            GoggleLines.add(CELang.translate("goggles.column.rate", String.format(Locale.ROOT, "%.1f", src.rate))
                .style(ChatFormatting.AQUA), tooltip, 1);
        } else if (src.limit == RefiningColumn.Limit.NO_CATALYST && src.wrongCatalyst) {
            GoggleLines.add(CELang.translate("goggles.column.limit.wrong_catalyst")
                .style(ChatFormatting.RED), tooltip, 1);
        } else {
            GoggleLines.add(CELang.translate("goggles.column.limit." + src.limit.name().toLowerCase(Locale.ROOT))
                .style(src.limit == RefiningColumn.Limit.NO_FEED ? ChatFormatting.GRAY : ChatFormatting.RED), tooltip, 1);
        }

        ColumnPortBlockEntity controller = controller();
        ItemStack held = controller == null ? ItemStack.EMPTY : controller.catalystStack();
        // The catalyst line appears only on reboiler ports of a column whose controller was found.
        if (part() == ColumnShape.Part.REBOILER && controller != null) {
            GoggleLines.add(held.isEmpty()
                ? CELang.translate("goggles.column.catalyst.none").style(ChatFormatting.DARK_GRAY)
                : CELang.translate("goggles.column.catalyst", held.getCount(), held.getHoverName().getString())
                    .style(ChatFormatting.YELLOW), tooltip, 1);
        }

        // Lists the fluid reached through this port's wrapper, so reboilers show the feed and
        // other parts the product.
        containedFluidTooltip(tooltip, isPlayerSneaking, fluidCapability());
        return true;
    }

    /** Fluid handler that forwards to the controller's feed or product tank, or to this port's own without one. */
    private final class Port implements IFluidHandler {
        /**
         * The controller is looked up again on every call, so the wrapper follows the column as it
         * forms, re-forms or breaks.
         */
        private final boolean feedSide;

        Port(boolean feedSide) {
            this.feedSide = feedSide;
        }

        private SmartFluidTank tank() {
            ColumnPortBlockEntity controller = controller();
            ColumnPortBlockEntity owner = controller == null ? ColumnPortBlockEntity.this : controller;
            return feedSide ? owner.feedTank() : owner.productTank();
        }

        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) { return tank().getFluid(); }
        @Override public int getTankCapacity(int tank) { return tank().getCapacity(); }
        /** Only the feed side accepts fluid, by the feed tank's own rule. */
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return feedSide && tank().isFluidValid(stack); }
        @Override public int fill(FluidStack resource, FluidAction action) { return feedSide ? tank().fill(resource, action) : 0; }
        /** Nothing leaves through the feed, and nothing enters through the product. */
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return feedSide ? FluidStack.EMPTY : tank().drain(resource, action); }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return feedSide ? FluidStack.EMPTY : tank().drain(maxDrain, action); }
    }

    /** Item handler that forwards to the controller's catalyst slot, or to this port's own without one. */
    private final class CatalystPort implements IItemHandler {
        /**
         * The controller is looked up on every call, falling back to this port's own slot.
         */
        private ColumnPortBlockEntity owner() {
            ColumnPortBlockEntity controller = controller();
            return controller == null ? ColumnPortBlockEntity.this : controller;
        }

        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) { return owner().catalyst.getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return owner().catalyst.insertItem(slot, stack, simulate); }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return owner().catalyst.extractItem(slot, amount, simulate); }
        /**
         * Reports the fixed limit without looking the owner up.
         */
        @Override public int getSlotLimit(int slot) { return CATALYST_SLOT; }
        /**
         * Validity is delegated to the owning slot, which applies the recipe catalyst rule.
         */
        @Override public boolean isItemValid(int slot, ItemStack stack) { return owner().catalyst.isItemValid(slot, stack); }
    }
}
