/*
 * Holds the last brake report from an engine (signal, braking strength and stress) and throttles
 * client syncs. A caller passes each new report to read, gives its changed result to due with the
 * current game time, and syncs when due says so. Changes within ten ticks of the last sync stay
 * pending until the interval has passed. write and load keep the three figures in an NBT tag, and
 * lines renders them as goggle tooltip lines.
 */
package com.ixtano.content;

import com.ixtano.registry.CELang;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * What an engine last told a brake: its redstone signal, how hard it brakes and the stress it takes
 * from the network; when to send that to clients, and the goggle lines for it.
 */
public final class BrakeReport {
    /** Least ticks between two syncs of a changed report. */
    private static final long SYNC_INTERVAL = 10;

    private int signal;
    private float strength;
    private float stress;
    private boolean pending;
    /**
     * Half of Long.MIN_VALUE, so time − lastSent cannot overflow and the first change is always
     * due at once.
     */
    private long lastSent = Long.MIN_VALUE / 2;

    /** Takes a new report; whether any figure changed. */
    public boolean read(int signal, float strength, float stress) {
        // Exact float comparison: any difference, however small, counts as a change.
        boolean changed = signal != this.signal || strength != this.strength || stress != this.stress;
        this.signal = signal;
        this.strength = strength;
        this.stress = stress;
        return changed;
    }

    /** Whether to sync now: a change is sent at once, or as soon as the last sync is old enough. */
    public boolean due(boolean changed, long time) {
        pending |= changed;
        // Example: after a sync at tick 95, a change at tick 100 waits; at tick 105 due returns
        // true even if that call brings no change.
        if (!pending || time - lastSent < SYNC_INTERVAL) return false;
        pending = false;
        lastSent = time;
        return true;
    }

    public int signal() {
        return signal;
    }

    public float strength() {
        return strength;
    }

    public float stress() {
        return stress;
    }

    /** Back to no report; whether there was one. */
    public boolean clear() {
        // lastSent is kept, so the interval still applies to the next change after clearing.
        boolean had = signal != 0 || strength != 0 || stress != 0;
        signal = 0;
        strength = 0;
        stress = 0;
        pending = false;
        return had;
    }

    public void write(CompoundTag tag) {
        tag.putInt("BrakeSignal", signal);
        tag.putFloat("BrakeStrength", strength);
        tag.putFloat("BrakeStress", stress);
    }

    public void load(CompoundTag tag) {
        // Missing keys read as 0, the same as no report; pending and lastSent are not stored.
        signal = tag.getInt("BrakeSignal");
        strength = tag.getFloat("BrakeStrength");
        stress = tag.getFloat("BrakeStress");
    }

    /** How hard it brakes, and what it takes from the network or that there is nothing to take. */
    public void lines(List<Component> tooltip) {
        // Strength shows as a whole percentage: 0.456 shows as 46.
        GoggleLines.add(CELang.translate("goggles.brake.braking", Math.round(strength * 100))
                .style(ChatFormatting.GOLD), tooltip, 1);
        // Zero or negative stress shows the coasting line instead.
        if (stress > 0) {
            GoggleLines.add(CELang.translate("goggles.brake.stress", Math.round(stress))
                    .style(ChatFormatting.GRAY), tooltip, 1);
        } else {
            GoggleLines.add(CELang.translate("goggles.brake.coasting")
                    .style(ChatFormatting.DARK_GRAY), tooltip, 1);
        }
    }
}
