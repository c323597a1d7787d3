// Stand-in for Minecraft's TextColor: an RGB text colour, named when it is a chat colour.
package net.minecraft.network.chat;

import com.mojang.serialization.DataResult;
import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    /** A chat colour name or "#RRGGBB". */
    public static DataResult<TextColor> parseColor(String text) {
        // This stub does no range check, so "#1000000" or "#-1" gives a masked 24-bit colour.
        // Minecraft returns an error for values below 0 or above 0xFFFFFF.
        if (text.startsWith("#")) {
            try {
                return DataResult.success(fromRgb(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + text);
            }
        }
        for (ChatFormatting f : ChatFormatting.values())
            if (f.isColor() && f.getName().equals(text)) return DataResult.success(fromLegacyFormat(f));
        return DataResult.error(() -> "Invalid color name: " + text);
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor c && c.value == value && java.util.Objects.equals(c.name, name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(value, name);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
