package com.ixtano.compat.jade;

import com.ixtano.api.EngineStatus;
import com.ixtano.api.EngineView;
import com.ixtano.registry.CELang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * What Jade shows about an engine block: the view written to a tag on the server, read back into lines on the client.
 *
 * <p>The state is sent as its lower-case name, not its ordinal.</p>
 */
public final class EngineTooltip {

    /**
     * Key of the view inside Jade's server data; write and lines must use the same one.
     */
    public static final String KEY = "IxtaNoEngine";

    private EngineTooltip() {
    }

    /**
     * Only status, rpm, cylinders, firing, oil, boost and health are sent. Torque, temperature and
     * cause stay on the server.
     */
    public static CompoundTag write(EngineView view) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Status", view.status().name().toLowerCase(Locale.ROOT));
        tag.putFloat("Rpm", view.rpm());
        tag.putInt("Cylinders", view.cylinders());
        tag.putInt("Firing", view.firing());
        tag.putFloat("Oil", view.oilCondition());
        tag.putFloat("Boost", view.boost());
        tag.putString("Health", view.health());
        return tag;
    }

    /** The tooltip lines for the written data; none when it is missing or its state is unknown. */
    public static List<Component> lines(@Nullable CompoundTag data) {
        List<Component> lines = new ArrayList<>();
        if (data == null || !data.contains(KEY, Tag.TAG_COMPOUND)) {
            return lines;
        }
        CompoundTag tag = data.getCompound(KEY);

        // A name matching no state hides the whole tooltip instead of showing a wrong state.
        EngineStatus status = status(tag.getString("Status"));
        if (status == null) {
            return lines;
        }
        String state = status.name().toLowerCase(Locale.ROOT);

        // Green only while running; every other state is gold.
        lines.add(CELang.translate("goggles.engine").component().copy()
                .append(": ")
                .append(CELang.translate("goggles.state." + state).component())
                .withStyle(status == EngineStatus.RUNNING ? ChatFormatting.GREEN : ChatFormatting.GOLD));

        // Shown as a rounded absolute value, so direction is dropped: -149.6 shows as 150. Zero or
        // non-finite rpm gives no line.
        float rpm = finite(tag.getFloat("Rpm"));
        if (rpm != 0) {
            lines.add(CELang.translate("goggles.rpm", Math.round(Math.abs(rpm))).component());
        }
        // One decimal, so 0.84 shows as "0.8". Zero, negative or non-finite boost gives no line.
        float boost = finite(tag.getFloat("Boost"));
        if (boost > 0) {
            lines.add(CELang.translate("jade.engine.boost", String.format(Locale.ROOT, "%.1f", boost)).component());
        }
        String health = tag.getString("Health");
        // Only these two health values get a line; any other adds nothing.
        if (health.equals("rough") || health.equals("failing")) {
            lines.add(CELang.translate("goggles.health.line", CELang.translate("goggles.health." + health).component()).component());
        }
        return lines;
    }

    private static @Nullable EngineStatus status(String key) {
        for (EngineStatus status : EngineStatus.values()) {
            if (status.name().toLowerCase(Locale.ROOT).equals(key)) {
                return status;
            }
        }
        // An unknown state is not mapped to any other.
        return null;
    }

    /** Non-finite numbers read as zero. */
    private static float finite(float value) {
        // NaN or infinite values drop their line.
        return Float.isFinite(value) ? value : 0;
    }
}
