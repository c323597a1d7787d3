// Stand-in for Create's CreateLang: translations under Create's "create." key prefix.
package com.simibubi.create.foundation.utility;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class CreateLang {
    private CreateLang() {
    }

    public static MutableComponent translateDirect(String key, Object... args) {
        return Component.translatable("create." + key, args);
    }

    /** One translated option per key, each under prefix + "." + key. */
    public static List<Component> translatedOptions(String prefix, String... keys) {
        List<Component> result = new ArrayList<>(keys.length);
        for (String key : keys)
            result.add(translateDirect((prefix != null ? prefix + "." : "") + key));
        return result;
    }
}
