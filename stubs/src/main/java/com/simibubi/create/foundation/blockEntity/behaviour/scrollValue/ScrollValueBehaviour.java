// Stand-in for Create's ScrollValueBehaviour: an int setting on a block entity, bounded, saved, synced and labelled.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class ScrollValueBehaviour extends BlockEntityBehaviour implements ValueSettingsBehaviour {
    public static final BehaviourType<ScrollValueBehaviour> TYPE = new BehaviourType<>("scroll_value");

    protected Component label;
    protected ValueBoxTransform slotPositioning;
    public int value;
    protected int min = 0;
    protected int max = 1;
    protected Consumer<Integer> callback = v -> {
    };
    protected Function<Integer, String> formatter = String::valueOf;

    public ScrollValueBehaviour(Component label, SmartBlockEntity be, ValueBoxTransform slot) {
        super(be);
        this.label = label;
        this.slotPositioning = slot;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    public ScrollValueBehaviour between(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public ScrollValueBehaviour withCallback(Consumer<Integer> valueCallback) {
        this.callback = valueCallback;
        return this;
    }

    public ScrollValueBehaviour withFormatter(Function<Integer, String> formatter) {
        this.formatter = formatter;
        return this;
    }

    public int getValue() {
        return value;
    }

    /** Clamps to the range; a change is saved, synced and reported to the callback. */
    public void setValue(int value) {
        value = Mth.clamp(value, min, max);
        if (value == this.value)
            return;
        this.value = value;
        callback.accept(value);
        blockEntity.setChanged();
        blockEntity.sendData();
    }

    public String formatValue() {
        return formatter.apply(value);
    }

    public Component getLabel() {
        return label;
    }

    public ValueBoxTransform getSlotPositioning() {
        return slotPositioning;
    }

    /** Which of several value packets of one block entity this behaviour answers. */
    public int netId() {
        return 0;
    }

    @Override
    public String getClipboardKey() {
        return "ScrollValue";
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        nbt.putInt("ScrollValue", value);
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        if (nbt.contains("ScrollValue"))
            value = nbt.getInt("ScrollValue");
    }

    @Override
    public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
        return new ValueSettingsBoard(label, max - min, Math.max(1, (max - min) / 10), List.of(Component.literal("")),
            new ValueSettingsFormatter(settings -> Component.literal(formatter.apply(settings.value() + min))));
    }

    @Override
    public ValueSettings getValueSettings() {
        return new ValueSettings(0, value - min);
    }

    @Override
    public void setValueSettings(Player player, ValueSettings valueSetting, boolean ctrlDown) {
        int next = valueSetting.value() + min;
        if (next == value)
            return;
        setValue(next);
        playFeedbackSound(this);
    }
}
