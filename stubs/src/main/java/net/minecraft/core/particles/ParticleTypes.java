// Stand-in for Minecraft's ParticleTypes: the game particles this mod spawns, registered by id.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;

public final class ParticleTypes {
    public static final SimpleParticleType BUBBLE = simple("bubble");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType DRIPPING_OBSIDIAN_TEAR = simple("dripping_obsidian_tear");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType LAVA = simple("lava");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType SQUID_INK = simple("squid_ink");
    public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
            ResourceLocation.withDefaultNamespace("dust"), new ParticleType<DustParticleOptions>(false) {
                // Scale is read as any float and clamped by the constructor; Minecraft's codec
                // limits it to 0.01..4 and rejects values outside that range.
                private final MapCodec<DustParticleOptions> codec = RecordCodecBuilder.mapCodec(i -> i.group(
                        ExtraCodecs.VECTOR3F.fieldOf("color").forGetter(DustParticleOptions::getColor),
                        Codec.FLOAT.fieldOf("scale").forGetter(DustParticleOptions::getScale)
                ).apply(i, DustParticleOptions::new));
                private final StreamCodec<RegistryFriendlyByteBuf, DustParticleOptions> stream = StreamCodec.composite(
                        ByteBufCodecs.VECTOR3F, DustParticleOptions::getColor,
                        ByteBufCodecs.FLOAT, DustParticleOptions::getScale,
                        DustParticleOptions::new);

                @Override
                public MapCodec<DustParticleOptions> codec() {
                    return codec;
                }

                @Override
                public StreamCodec<RegistryFriendlyByteBuf, DustParticleOptions> streamCodec() {
                    return stream;
                }
            });

    private ParticleTypes() {}

    private static SimpleParticleType simple(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
