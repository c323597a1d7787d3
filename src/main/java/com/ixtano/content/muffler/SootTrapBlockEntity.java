package com.ixtano.content.muffler;

import com.ixtano.content.effects.Pitches;
import com.ixtano.engine.sim.SootCollector;
import com.ixtano.registry.CEItems;
import com.ixtano.registry.CELang;
import com.ixtano.registry.CESounds;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The soot trap: catches soot from exhaust passing through it into a {@link SootCollector}, and gives it
 * back as soot items, all at once or through an extract-only item handler.
 */
public class SootTrapBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    private final SootCollector collector = new SootCollector();
    /**
     * Created on first use by itemCapability.
     */
    private Output output;
    /** The stored count last synced to clients. */
    private int sentStored = -1;

    public SootTrapBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
    }

    public int stored() {
        return this.collector.stored();
    }

    public boolean full() {
        return this.collector.full();
    }

    /**
     * Offers a burst of soot to the trap. Plays the catch sound on the server when the stored count rises,
     * and syncs whenever the count changes.
     *
     * @return the amount {@link SootCollector#caught} reports for this burst
     */
    public double catchSoot(final double mb) {
        // Judged against the fullness found before this burst is added.
        final double caught = SootCollector.caught(mb, this.collector.full());
        final int before = this.collector.stored();
        // The collector tracks fractional progress, so a burst can leave the stored count
        // unchanged. In that case nothing is saved, played or sent.
        this.collector.add(mb);
        if (this.collector.stored() != before) {
            // The sound plays only when the count rises and only on the server. The null player
            // lets every nearby player hear it.
            if (this.level != null && !this.level.isClientSide && this.collector.stored() > before) {
                this.level.playSound(null, this.worldPosition, CESounds.SOOT_CATCH.get(), SoundSource.BLOCKS,
                        0.35f, Pitches.near(1.0F, this.level.random.nextFloat()));
            }
            // Every count change is saved, but it is sent only when it differs from the last
            // synced count.
            this.setChanged();
            if (this.collector.stored() != this.sentStored) {
                this.sentStored = this.collector.stored();
                this.sendData();
            }
        }
        return caught;
    }

    /**
     * Empty the trap into real soot items.
     *
     * @return the soot taken (empty when there's none)
     */
    public ItemStack takeAll() {
        // Asks for everything stored. Zero or less taken means there was nothing to give.
        final int taken = this.collector.take(this.collector.stored());
        if (taken <= 0) return ItemStack.EMPTY;
        this.setChanged();
        // Recording the synced count here keeps catchSoot from resending the same value.
        this.sentStored = this.collector.stored();
        this.sendData();
        return new ItemStack(CEItems.SOOT.get(), taken);
    }

    /** Spill the held soot into the world. */
    public void dropContents() {
        // takeAll has already synced the emptied count. Only a non-empty stack is dropped.
        final ItemStack all = this.takeAll();
        if (this.level != null && !all.isEmpty()) {
            Block.popResource(this.level, this.worldPosition, all);
        }
    }

    /**
     * The stored soot as one extract-only slot, created on first use.
     */
    public IItemHandler itemCapability() {
        if (this.output == null) this.output = new Output();
        return this.output;
    }

    @Override
    protected void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Stored", this.collector.stored());
        // Progress is saved beside the count, so soot short of a whole item survives a reload.
        tag.putDouble("Gathered", this.collector.progress());
    }

    @Override
    protected void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        this.collector.restore(tag.getInt("Stored"), tag.getDouble("Gathered"));
    }

    @Override
    public boolean addToGoggleTooltip(final List<Component> tooltip, final boolean isPlayerSneaking) {
        CELang.translate("goggles.soot_trap").forGoggles(tooltip);
        // 64 is shown as the limit, the same figure getSlotLimit reports.
        CELang.translate("goggles.soot_trap.stored", this.collector.stored(), 64)
                .style(this.collector.full() ? ChatFormatting.RED
                        : this.collector.stored() > 0 ? ChatFormatting.GOLD : ChatFormatting.GRAY)
                .forGoggles(tooltip, 1);
        if (this.collector.full()) {
            CELang.translate("goggles.soot_trap.full").style(ChatFormatting.RED).forGoggles(tooltip, 1);
        } else if (isPlayerSneaking) {
            CELang.translate("goggles.soot_trap.hint").style(ChatFormatting.DARK_GRAY).forGoggles(tooltip, 1);
        }
        return true;
    }

    private final class Output implements IItemHandler {

        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(final int slot) {
            // A fresh stack on every call, so changing it does not change what is stored.
            return SootTrapBlockEntity.this.collector.stored() == 0 ? ItemStack.EMPTY
                    : new ItemStack(CEItems.SOOT.get(), SootTrapBlockEntity.this.collector.stored());
        }

        @Override
        public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate) {
            // Returning the whole stack means none of it was accepted.
            return stack; // an output only: nothing goes in from the outside
        }

        @Override
        public ItemStack extractItem(final int slot, final int amount, final boolean simulate) {
            // A negative request counts as 0, and the result is capped at what is stored. Asking
            // for 100 with 40 stored gives 40.
            final int available = Math.min(Math.max(amount, 0), SootTrapBlockEntity.this.collector.stored());
            if (slot != 0 || available <= 0) return ItemStack.EMPTY;
            // A simulated extract reports the same stack but takes nothing and sends nothing.
            if (!simulate) {
                SootTrapBlockEntity.this.collector.take(available);
                SootTrapBlockEntity.this.setChanged();
                SootTrapBlockEntity.this.sentStored = SootTrapBlockEntity.this.collector.stored();
                SootTrapBlockEntity.this.sendData();
            }
            return new ItemStack(CEItems.SOOT.get(), available);
        }

        @Override
        public int getSlotLimit(final int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(final int slot, final ItemStack stack) {
            return false; // insertion is refused above; the slot never reports accepting
        }
    }
}
