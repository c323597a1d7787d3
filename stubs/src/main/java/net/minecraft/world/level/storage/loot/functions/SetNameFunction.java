// Stand-in for Minecraft's SetNameFunction: names the dropped stack.
package net.minecraft.world.level.storage.loot.functions;

import java.util.Locale;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public record SetNameFunction(Component name, Target target) implements LootItemFunction {
    static final String TYPE = "minecraft:set_name";

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("function", TYPE);
        json.add("name", ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, name).getOrThrow());
        json.addProperty("target", target.name().toLowerCase(Locale.ROOT));
        return json;
    }

    static SetNameFunction fromJson(JsonObject json) {
        return new SetNameFunction(ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, json.get("name")).getOrThrow(),
                Target.valueOf(json.get("target").getAsString().toUpperCase(Locale.ROOT)));
    }

    public static LootItemFunction.Builder setName(Component name, Target target) {
        SetNameFunction function = new SetNameFunction(name, target);
        return () -> function;
    }

    @Override
    public ItemStack apply(ItemStack stack, LootParams params) {
        // The name is always set exactly as given, whereas the game's function can resolve it
        // against an entity first and sets nothing when its optional name is absent.
        stack.set(target == Target.CUSTOM_NAME ? DataComponents.CUSTOM_NAME : DataComponents.ITEM_NAME, name);
        return stack;
    }

    public enum Target {
        CUSTOM_NAME,
        ITEM_NAME
    }
}
