// Stand-in for NeoForge's FluidType: the shared properties of a fluid's still and flowing forms.
package net.neoforged.neoforge.fluids;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.common.SoundAction;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class FluidType {
    /** Millibuckets in one bucket. */
    public static final int BUCKET_VOLUME = 1000;

    private static final Map<Fluid, FluidType> OTHER_FLUIDS = new IdentityHashMap<>();

    @Nullable
    private final String descriptionId;
    private final Map<SoundAction, SoundEvent> sounds;
    private final int viscosity;
    private final int density;
    private final int temperature;
    @Nullable
    private IClientFluidTypeExtensions clientExtensions;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.sounds = Map.copyOf(properties.sounds);
        this.viscosity = properties.viscosity;
        this.density = properties.density;
        this.temperature = properties.temperature;
    }

    /**
     * The type of any fluid: a mod fluid's own, or for others (water, lava, empty) a plain type named
     * like their block, {@code block.<namespace>.<path>}.
     */
    public static FluidType of(Fluid fluid) {
        if (fluid instanceof BaseFlowingFluid own) return own.getFluidType();
        synchronized (OTHER_FLUIDS) {
            return OTHER_FLUIDS.computeIfAbsent(fluid, f -> {
                ResourceLocation id = BuiltInRegistries.FLUID.getKey(f);
                String name = id == null ? "empty" : id.getNamespace() + "." + id.getPath();
                return new FluidType(Properties.create().descriptionId("block." + name));
            });
        }
    }

    /** The id given in the properties; else {@code fluid_type.<namespace>.<path>} from its registry name. */
    public String getDescriptionId() {
        if (descriptionId != null) return descriptionId;
        ResourceLocation id = NeoForgeRegistries.FLUID_TYPES.getKey(this);
        return id == null ? "fluid_type.unregistered" : "fluid_type." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription(FluidStack stack) {
        return Component.translatable(getDescriptionId());
    }

    @Nullable
    public SoundEvent getSound(SoundAction action) {
        return sounds.get(action);
    }

    public int getViscosity() {
        return viscosity;
    }

    public int getDensity() {
        return density;
    }

    /** In kelvin. */
    public int getTemperature() {
        return temperature;
    }

    /** Whether placing this fluid at pos boils it off instead of making a fluid block. */
    public boolean isVaporizedOnPlacement(Level level, BlockPos pos, FluidStack stack) {
        // In this stub this is always false for every type, including the plain type given to
        // water. In NeoForge, water's type returns true in ultra-warm dimensions such as the
        // Nether.
        return false;
    }

    /** Plays the fizz and the smoke of a fluid boiling off where it was poured. */
    public void onVaporize(@Nullable Player player, Level level, BlockPos pos, FluidStack stack) {
        level.playSound(player, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.5F,
                2.6F + (level.random.nextFloat() - level.random.nextFloat()) * 0.8F);
        for (int i = 0; i < 8; i++) {
            level.addParticle(ParticleTypes.LARGE_SMOKE, pos.getX() + Math.random(), pos.getY() + Math.random(),
                    pos.getZ() + Math.random(), 0.0, 0.0, 0.0);
        }
    }

    /** Hands the type's client-side looks (textures, tint) to the consumer; plain types have none. */
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
    }

    /** The client looks given by {@link #initializeClient}, asked once. */
    public IClientFluidTypeExtensions clientExtensions() {
        if (clientExtensions == null) {
            IClientFluidTypeExtensions[] given = { IClientFluidTypeExtensions.DEFAULT };
            initializeClient(ext -> given[0] = ext);
            clientExtensions = given[0];
        }
        return clientExtensions;
    }

    @Override
    public String toString() {
        return "FluidType[" + getDescriptionId() + "]";
    }

    public static final class Properties {
        @Nullable
        private String descriptionId;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();
        private int viscosity = 1000;
        private int density = 1000;
        private int temperature = 300;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties sound(SoundAction action, SoundEvent sound) {
            sounds.put(action, sound);
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }
    }
}
