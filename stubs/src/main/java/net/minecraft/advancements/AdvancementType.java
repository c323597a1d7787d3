// Stand-in for Minecraft's AdvancementType: task, challenge or goal, by its JSON name.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum AdvancementType implements StringRepresentable {
    TASK,
    CHALLENGE,
    GOAL;

    public static final Codec<AdvancementType> CODEC = Codec.STRING.comapFlatMap(
            name -> Arrays.stream(values()).filter(t -> t.getSerializedName().equals(name)).findFirst()
                    .map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown advancement type " + name)),
            AdvancementType::getSerializedName);

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
