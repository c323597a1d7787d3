/*
 * Declares six particle types in a deferred register under the create_engines namespace. Gas,
 * glow, draught and fuel flame carry option objects and supply both a codec and a network stream
 * codec. Exhaust flame and spark are simple types without options. The holders stay unbound until
 * register() attaches the deferred register to the mod event bus and the registry event fires.
 */
package com.ixtano.registry;

import com.ixtano.content.effects.DraughtParticleOptions;
import com.ixtano.content.effects.FlameParticleOptions;
import com.ixtano.content.effects.GasParticleOptions;
import com.ixtano.content.effects.GlowParticleOptions;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Particle types registered by the mod. */
public final class CEParticles {
    /**
     * Entries added here are only queued; their suppliers run during the registry event, not when
     * this class loads.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "create_engines");

    /**
     * An anonymous subclass is needed because ParticleType leaves codec and streamCodec abstract;
     * false is the vanilla override-limiter flag, left off for every type in this class.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<GasParticleOptions>> GAS = PARTICLES.register("gas",
            () -> new ParticleType<>(false) {
                // Reads and writes the gas options as structured data.
                @Override
                public MapCodec<GasParticleOptions> codec() {
                    return GasParticleOptions.CODEC;
                }

                // Encodes the gas options for packets, so clients receive the same options the
                // server used to spawn the particle.
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, GasParticleOptions> streamCodec() {
                    return GasParticleOptions.STREAM_CODEC;
                }
            });

    /**
     * Same pattern as gas, with the glow options supplying both codecs.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<GlowParticleOptions>> GLOW = PARTICLES.register("glow",
            () -> new ParticleType<>(false) {
                @Override
                public MapCodec<GlowParticleOptions> codec() {
                    return GlowParticleOptions.CODEC;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, GlowParticleOptions> streamCodec() {
                    return GlowParticleOptions.STREAM_CODEC;
                }
            });

    /**
     * Same pattern again, for draught particles and their options.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<DraughtParticleOptions>> DRAUGHT =
            PARTICLES.register("draught", () -> new ParticleType<>(false) {
                @Override
                public MapCodec<DraughtParticleOptions> codec() {
                    return DraughtParticleOptions.CODEC;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, DraughtParticleOptions> streamCodec() {
                    return DraughtParticleOptions.STREAM_CODEC;
                }
            });

    /**
     * Needs no options, so the stock simple type provides its own codecs and no subclass is
     * required.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EXHAUST_FLAME =
            PARTICLES.register("exhaust_flame", () -> new SimpleParticleType(false));

    /**
     * Fuel flames carry flame options, unlike the option-less exhaust flame above.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<FlameParticleOptions>> FUEL_FLAME =
            PARTICLES.register("fuel_flame", () -> new ParticleType<>(false) {
                @Override
                public MapCodec<FlameParticleOptions> codec() {
                    return FlameParticleOptions.CODEC;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, FlameParticleOptions> streamCodec() {
                    return FlameParticleOptions.STREAM_CODEC;
                }
            });

    /**
     * Sparks, like exhaust flames, use the simple option-less type.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPARK =
            PARTICLES.register("spark", () -> new SimpleParticleType(false));

    private CEParticles() {}

    /**
     * Must run before the registry event fires; until then every holder above is unbound.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLES.register(modEventBus);
    }
}
