// Stand-in for Minecraft's LootItemFunction: a change made to a dropped stack.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public interface LootItemFunction {
    ItemStack apply(ItemStack stack, LootParams params);

    com.google.gson.JsonObject toJson();

    /** Reads {"function": "minecraft:copy_components" | "minecraft:set_name", ...}. */
    static LootItemFunction fromJson(com.google.gson.JsonObject json) {
        // Only the two stubbed types are read; any other function id throws here, though the game
        // knows many more.
        String type = json.get("function").getAsString();
        if (type.equals(CopyComponentsFunction.TYPE)) return CopyComponentsFunction.fromJson(json);
        if (type.equals(SetNameFunction.TYPE)) return SetNameFunction.fromJson(json);
        throw new com.google.gson.JsonParseException("Unknown loot function " + type);
    }

    interface Builder {
        LootItemFunction build();
    }
}
