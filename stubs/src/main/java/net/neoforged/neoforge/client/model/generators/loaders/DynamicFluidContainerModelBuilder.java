// Stand-in for NeoForge's DynamicFluidContainerModelBuilder: the generated fields of a bucket model drawn with its fluid.
package net.neoforged.neoforge.client.model.generators.loaders;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.model.generators.CustomLoaderBuilder;
import net.neoforged.neoforge.client.model.generators.ModelBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * NeoForge's builder also sets flip_gas, apply_tint, cover_is_mask and apply_fluid_luminosity;
 * this stub writes only the fluid.
 */
public class DynamicFluidContainerModelBuilder<T extends ModelBuilder<T>> extends CustomLoaderBuilder<T> {
    @Nullable
    private Fluid fluid;

    protected DynamicFluidContainerModelBuilder(T parent) {
        super(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_container"), parent);
    }

    public static <T extends ModelBuilder<T>> DynamicFluidContainerModelBuilder<T> begin(T parent) {
        return new DynamicFluidContainerModelBuilder<>(parent);
    }

    public DynamicFluidContainerModelBuilder<T> fluid(Fluid fluid) {
        this.fluid = fluid;
        return this;
    }

    @Override
    public JsonObject toJson(JsonObject json) {
        super.toJson(json);
        if (fluid == null) throw new IllegalStateException("A fluid container model needs a fluid");
        json.addProperty("fluid", BuiltInRegistries.FLUID.getKey(fluid).toString());
        return json;
    }
}
