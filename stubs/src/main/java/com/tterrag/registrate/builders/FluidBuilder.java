// Stand-in for Registrate's FluidBuilder: a fluid type, its source and flowing fluids, and its block and bucket.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateLangProvider;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.entry.FluidEntry;
import com.tterrag.registrate.util.entry.ItemEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullBiFunction;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class FluidBuilder<T extends BaseFlowingFluid, P> extends AbstractBuilder<Fluid, T, P, FluidBuilder<T, P>> {

    @FunctionalInterface
    public interface FluidTypeFactory {
        FluidType create(FluidType.Properties properties, ResourceLocation stillTexture, ResourceLocation flowingTexture);
    }

    private final ResourceLocation stillTexture;
    private final ResourceLocation flowingTexture;
    private final FluidTypeFactory typeFactory;
    private final NonNullFunction<BaseFlowingFluid.Properties, T> flowingFactory;
    private final List<NonNullConsumer<FluidType.Properties>> typeProperties = new ArrayList<>();
    private final List<NonNullConsumer<BaseFlowingFluid.Properties>> fluidProperties = new ArrayList<>();
    private NonNullFunction<BaseFlowingFluid.Properties, ? extends BaseFlowingFluid> sourceFactory = BaseFlowingFluid.Source::new;
    private final String sourceName;
    private RegistryEntry<FluidType, FluidType> fluidType;
    private RegistryEntry<Fluid, BaseFlowingFluid> source;
    private BlockEntry<? extends LiquidBlock> block;
    private ItemEntry<? extends BucketItem> bucket;
    private String langName;
    private BaseFlowingFluid.Properties builtProperties;

    public FluidBuilder(AbstractRegistrate<?> owner, P parent, String name, ResourceLocation stillTexture,
            ResourceLocation flowingTexture, FluidTypeFactory typeFactory, NonNullFunction<BaseFlowingFluid.Properties, T> flowingFactory) {
        super(owner, parent, "flowing_" + name, Registries.FLUID);
        this.sourceName = name;
        this.stillTexture = stillTexture;
        this.flowingTexture = flowingTexture;
        this.typeFactory = typeFactory;
        this.flowingFactory = flowingFactory;
        this.langName = RegistrateLangProvider.toEnglishName(name);
        String key = "fluid_type." + owner.getModid() + "." + name;
        setData(ProviderType.LANG, (ctx, prov) -> prov.add(key, langName));
    }

    public String getSourceName() {
        return sourceName;
    }

    public FluidBuilder<T, P> lang(String name) {
        this.langName = name;
        return this;
    }

    public FluidBuilder<T, P> properties(NonNullConsumer<FluidType.Properties> cons) {
        typeProperties.add(cons);
        return this;
    }

    public FluidBuilder<T, P> fluidProperties(NonNullConsumer<BaseFlowingFluid.Properties> cons) {
        fluidProperties.add(cons);
        return this;
    }

    public FluidBuilder<T, P> source(NonNullFunction<BaseFlowingFluid.Properties, ? extends BaseFlowingFluid> factory) {
        this.sourceFactory = factory;
        return this;
    }

    /** The plain liquid block of this fluid. */
    public BlockBuilder<LiquidBlock, FluidBuilder<T, P>> block() {
        return block(LiquidBlock::new);
    }

    public <B extends LiquidBlock> BlockBuilder<B, FluidBuilder<T, P>> block(NonNullBiFunction<T, net.minecraft.world.level.block.state.BlockBehaviour.Properties, B> factory) {
        BlockBuilder<B, FluidBuilder<T, P>> builder = new BlockBuilder<B, FluidBuilder<T, P>>(getOwner(), this, sourceName,
            props -> factory.apply(getOwner().getOrCreate(getEntry()), props)) {
            @Override
            protected RegistryEntry<Block, B> registerEntry() {
                RegistryEntry<Block, B> entry = super.registerEntry();
                FluidBuilder.this.block = (BlockEntry<B>) entry;
                return entry;
            }
        };
        builder.lang(langName);
        return builder;
    }

    /** The bucket item, named "<fluid>_bucket". */
    public ItemBuilder<BucketItem, FluidBuilder<T, P>> bucket() {
        ItemBuilder<BucketItem, FluidBuilder<T, P>> builder = new ItemBuilder<BucketItem, FluidBuilder<T, P>>(getOwner(), this,
            sourceName + "_bucket", props -> new BucketItem(getOwner().getOrCreate(source), props.stacksTo(1)), false) {
            @Override
            protected RegistryEntry<Item, BucketItem> registerEntry() {
                RegistryEntry<Item, BucketItem> entry = super.registerEntry();
                FluidBuilder.this.bucket = (ItemEntry<BucketItem>) entry;
                return entry;
            }
        };
        return builder;
    }

    private BaseFlowingFluid.Properties fluidProperties() {
        if (builtProperties == null) {
            builtProperties = new BaseFlowingFluid.Properties(() -> getOwner().getOrCreate(fluidType), () -> getOwner().getOrCreate(source),
                () -> getOwner().getOrCreate(getEntry()));
            if (block != null)
                builtProperties.block(() -> block.get());
            if (bucket != null)
                builtProperties.bucket(() -> bucket.get());
            for (NonNullConsumer<BaseFlowingFluid.Properties> cons : fluidProperties)
                cons.accept(builtProperties);
        }
        return builtProperties;
    }

    @Override
    protected T createEntry() {
        return flowingFactory.apply(fluidProperties());
    }

    @Override
    protected RegistryEntry<Fluid, T> createEntryWrapper(ResourceKey<Fluid> key) {
        return new FluidEntry<>(key, () -> bucket == null ? null : bucket.get());
    }

    public FluidEntry<T> register() {
        if (fluidType == null) {
            fluidType = getOwner().simple(sourceName, NeoForgeRegistries.Keys.FLUID_TYPES, () -> {
                FluidType.Properties props = FluidType.Properties.create().descriptionId("fluid_type." + getOwner().getModid() + "." + sourceName);
                for (NonNullConsumer<FluidType.Properties> cons : typeProperties)
                    cons.accept(props);
                return typeFactory.create(props, stillTexture, flowingTexture);
            });
            source = getOwner().simple(sourceName, Registries.FLUID, () -> sourceFactory.apply(fluidProperties()));
        }
        return (FluidEntry<T>) registerEntry();
    }
}
