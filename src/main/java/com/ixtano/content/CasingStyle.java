package com.ixtano.content;

import net.minecraft.util.StringRepresentable;

/**
 * The casing styles a cased part can wear. {@link #WINDOW} applies only to parts that can take
 * a window.
 */
public enum CasingStyle implements StringRepresentable {
    PLAIN("plain"),
    RIVETED("riveted"),
    LOUVRED("louvred"),
    WINDOW("window");

    private final String name;

    CasingStyle(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** A stack of this style's casing block. */
    public net.minecraft.world.item.ItemStack casingStack() {
        // The switch has no default, so every style must name its casing block.
        return switch (this) {
            case PLAIN -> com.ixtano.registry.CECasingBlocks.ENGINE_CASING.asStack();
            case RIVETED -> com.ixtano.registry.CECasingBlocks.ENGINE_RIVETED_CASING.asStack();
            case LOUVRED -> com.ixtano.registry.CECasingBlocks.ENGINE_LOUVRED_CASING.asStack();
            case WINDOW -> com.ixtano.registry.CECasingBlocks.ENGINE_WINDOW_CASING.asStack();
        };
    }

    /** The style a held casing item applies — null for any item that is not a casing. */
    public static CasingStyle ofItem(net.minecraft.world.item.ItemStack stack) {
        // A fresh stack is built for each style on every call. The first match wins, so each style
        // needs a distinct casing item.
        for (CasingStyle style : values()) {
            if (stack.is(style.casingStack().getItem()))
                return style;
        }
        return null;
    }
}
