/*
 * Adds a second RPM wheel to the governor so that the redstone command picks a speed between a low
 * and a high idle. The inherited target wheel becomes the high idle through the overridden label,
 * slot and default hooks. addBehaviours then adds the low wheel, which has its own network id,
 * clipboard key and nested save tag. Each engine reading also records the current command, so a
 * change of command alone triggers a client sync, and the synced command feeds the goggle lines.
 */
package com.ixtano.content.governor;

import com.ixtano.content.GoggleLines;
import com.ixtano.engine.sim.Governor;
import com.ixtano.registry.CELang;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.createmod.catnip.lang.LangBuilder;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// A governor with a speed range: the redstone command picks a speed between the
// low idle and the high idle wheel.
public class VariableGovernorBlockEntity extends GovernorBlockEntity {
    public static final int DEFAULT_LOW = 60;
    public static final int DEFAULT_HIGH = 160;

    private static final BehaviourType<ScrollValueBehaviour> LOW_TYPE =
            new BehaviourType<>("governed_low_idle");

    // The low idle wheel saves under its own key so it does not share the
    // target wheel's tag or clipboard entry.
    private static final String LOW_KEY = "IdleTarget";

    public ScrollValueBehaviour low;
    private int heard; // the last command seen, shown on the goggles

    public VariableGovernorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The parent builds the target wheel first, taking label, slot height 11 and default 160
        // from the hooks below.
        super.addBehaviours(behaviours);
        // The low wheel takes height 5, the slot a plain governor gives its target, so it sits
        // below the high idle.
        low = new GovernedSpeedBehaviour(
                CELang.translate("value.low_idle").component(),
                this, new GovernorBlockEntity.ValueBox(5), LOW_TYPE, DEFAULT_LOW) {
            @Override
            public int netId() {
                // A separate network id keeps board packets for the two wheels apart.
                return 1;
            }

            @Override
            public String getClipboardKey() {
                return LOW_KEY;
            }

            @Override
            public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
                // The wheel writes into a fresh compound nested under LOW_KEY, so its value never
                // lands beside the target wheel's "ScrollValue" in the block entity tag.
                CompoundTag own = new CompoundTag();
                super.write(own, registries, clientPacket);
                nbt.put(LOW_KEY, own);
            }

            @Override
            public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
                // Without the nested tag, for example in a save from a plain governor, the wheel
                // keeps the DEFAULT_LOW of 60 it was built with.
                if (nbt.contains(LOW_KEY)) {
                    super.read(nbt.getCompound(LOW_KEY), registries, clientPacket);
                }
            }
        };
        behaviours.add(low);
    }

    // The inherited target wheel serves as the high idle, placed higher on the
    // face.
    @Override
    protected String targetLabel() { return "value.high_idle"; }

    @Override
    protected ValueBoxTransform targetBox() { return new ValueBox(11); }
    @Override
    protected int defaultTarget() { return DEFAULT_HIGH; }

    public double lowIdle() {
        // Floored at MIN_TARGET like target(), so a wheel reading below 20 still counts as 20.
        return Math.max(MIN_TARGET, low.getValue());
    }

    @Override
    public double governedSpeed() {
        return Governor.ranged(lowIdle(), target(), command());
    }

    @Override
    public double speedWithoutRedstone() {
        // Any redstone command lifts the limit entirely; without one the speed
        // is that of command 0.
        return command() > 0 ? Double.MAX_VALUE : Governor.ranged(lowIdle(), target(), 0);
    }

    @Override
    public void reading(float rpm, float position, float held) {
        // A changed command is synced even when the reading itself did not move.
        int command = command();
        // heard starts at 0, so a steady command of 0 never resends. A jump from 0 to 7 does, even
        // when rpm, rack and held stay within the parent's thresholds.
        if (command != heard) {
            heard = command;
            resend();
        }
        super.reading(rpm, position, held);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Command", heard);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A tag without "Command" reads as 0, the same value as no redstone.
        heard = tag.getInt("Command");
    }

    @Override
    protected String title() { return "goggles.variable_governor"; }

    @Override
    protected void settingLines(List<Component> tooltip, float held) {
        // The lower end of the range is the speed Governor.ranged gives at command 0, not the raw
        // low wheel value.
        GoggleLines.add(CELang.translate("goggles.variable_governor.range",
                Math.round(Governor.ranged(lowIdle(), target(), 0)), Math.round(target()))
                .style(ChatFormatting.DARK_AQUA), tooltip, 1);
        // A negative held means the box is not on an engine, so only the range line is shown.
        if (held < 0) return;
        GoggleLines.add(CELang.translate("goggles.variable_governor.asked", heard, Math.round(held))
                .style(ChatFormatting.GREEN), tooltip, 1);
    }

    @Override
    protected LangBuilder hint() {
        return CELang.translate("goggles.variable_governor.hint");
    }
}
