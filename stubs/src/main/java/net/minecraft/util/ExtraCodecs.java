// Stand-in for Minecraft's ExtraCodecs: only what this mod calls.
package net.minecraft.util;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import org.joml.Vector3f;

public final class ExtraCodecs {
    /** Three floats as a list. */
    public static final Codec<Vector3f> VECTOR3F = Codec.FLOAT.listOf().comapFlatMap(
            list -> list.size() == 3 ? DataResult.success(new Vector3f(list.get(0), list.get(1), list.get(2)))
                    : DataResult.error(() -> "Expected 3 elements, got " + list.size()),
            v -> List.of(v.x(), v.y(), v.z()));

    public static final Codec<Integer> POSITIVE_INT = Codec.INT.validate(
            v -> v > 0 ? DataResult.success(v) : DataResult.error(() -> "Value must be positive: " + v));

    private ExtraCodecs() {}
}
