// Stand-in for Registrate's AbstractRegistrate: files entries in declaration order and creates them when their registry event fires.
package com.tterrag.registrate;

import com.tterrag.registrate.builders.AbstractBuilder;
import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.builders.FluidBuilder;
import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateAdvancementProvider;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.providers.RegistrateItemModelProvider;
import com.tterrag.registrate.providers.RegistrateLootTableProvider;
import com.tterrag.registrate.providers.RegistrateTagsProvider;
import com.tterrag.registrate.providers.RegistrateLangProvider;
import com.tterrag.registrate.providers.RegistrateProvider;
import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.registries.RegisterEvent;

public abstract class AbstractRegistrate<S extends AbstractRegistrate<S>> {

    /** One filed entry: where it goes, how it is made, and what runs once it exists. */
    private static final class Registration<R, T extends R> {
        final ResourceKey<? extends Registry<R>> type;
        final String name;
        final NonNullSupplier<? extends T> creator;
        final RegistryEntry<R, T> entry;
        final List<NonNullConsumer<? super T>> callbacks;
        final List<TagKey<R>> tags;

        Registration(ResourceKey<? extends Registry<R>> type, String name, NonNullSupplier<? extends T> creator,
                RegistryEntry<R, T> entry, List<NonNullConsumer<? super T>> callbacks, List<TagKey<R>> tags) {
            this.type = type;
            this.name = name;
            this.creator = creator;
            this.entry = entry;
            this.callbacks = callbacks;
            this.tags = tags;
        }

        T make() {
            T value = creator.get();
            entry.bind(value);
            return value;
        }

        void runCallbacks() {
            T value = entry.get();
            for (NonNullConsumer<? super T> callback : callbacks)
                callback.accept(value);
        }
    }

    private final String modid;
    private final List<Registration<?, ?>> registrations = new ArrayList<>();
    private final Map<String, Consumer<? extends RegistrateProvider>> entryData = new LinkedHashMap<>();
    private final Map<ProviderType<?>, List<NonNullConsumer<? extends RegistrateProvider>>> extraData = new LinkedHashMap<>();
    private final Map<String, String> rawLang = new LinkedHashMap<>();
    private final List<Consumer<EntityRenderersEvent.RegisterRenderers>> renderers = new ArrayList<>();
    private ResourceKey<CreativeModeTab> defaultCreativeTab;
    private boolean customRegistered;

    protected AbstractRegistrate(String modid) {
        this.modid = modid;
    }

    @SuppressWarnings("unchecked")
    protected S self() {
        return (S) this;
    }

    public String getModid() {
        return modid;
    }

    public S defaultCreativeTab(ResourceKey<CreativeModeTab> tab) {
        this.defaultCreativeTab = tab;
        return self();
    }

    public ResourceKey<CreativeModeTab> getDefaultCreativeTab() {
        return defaultCreativeTab;
    }

    /** Listens on the mod bus: entries are created when their registry's RegisterEvent fires, renderers on the client's renderer event. */
    public S registerEventListeners(IEventBus bus) {
        // Unlike Registrate, which also listens for data gathering and creative tab contents, only
        // registration and renderer events are handled here, so data comes only from
        // runDataGenerators.
        bus.addListener(RegisterEvent.class, this::onRegister);
        bus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> renderers.forEach(r -> r.accept(event)));
        return self();
    }

    private void onRegister(RegisterEvent event) {
        // Registries only this registrate knows of (Create's display sources) have no event of
        // their own, so they are filled at the first registration event.
        if (!customRegistered) {
            customRegistered = true;
            for (Registration<?, ?> r : registrations)
                if (isCustom(r.type)) {
                    r.make();
                    r.runCallbacks();
                }
        }
        List<Registration<?, ?>> made = new ArrayList<>();
        for (Registration<?, ?> r : registrations) {
            if (!r.type.equals(event.getRegistryKey()))
                continue;
            register(event, r);
            made.add(r);
        }
        for (Registration<?, ?> r : made)
            r.runCallbacks();
    }

    /**
     * The entry's value, made now if its registry event has not fired yet (a fluid's block needs
     * the fluid before fluids are registered); it is still put in its registry when that event fires.
     */
    @SuppressWarnings("unchecked")
    public <R, T extends R> T getOrCreate(RegistryEntry<R, T> entry) {
        if (entry.isPresent())
            return entry.get();
        for (Registration<?, ?> r : registrations)
            if (r.entry == entry)
                return (T) r.make();
        throw new IllegalArgumentException("Not filed here: " + entry.getId());
    }

    private static <R, T extends R> void register(RegisterEvent event, Registration<R, T> r) {
        ResourceLocation id = r.entry.getId();
        event.register(r.type, id, () -> r.entry.isPresent() ? r.entry.get() : r.make());
        if (!r.entry.isPresent())
            r.make();
    }

    /** Keys of registries that no registration event is fired for. */
    protected boolean isCustom(ResourceKey<? extends Registry<?>> type) {
        return false;
    }

    /** Files a builder's entry; it is created when its registry event fires. */
    public <R, T extends R> RegistryEntry<R, T> accept(AbstractBuilder<R, T, ?, ?> builder,
            List<NonNullConsumer<? super T>> callbacks, List<TagKey<R>> tags) {
        ResourceKey<R> key = ResourceKey.create(builder.getRegistryKey(), builder.getId());
        RegistryEntry<R, T> entry = builder.wrap(key);
        registrations.add(new Registration<>(builder.getRegistryKey(), builder.getName(), builder::create, entry, callbacks, tags));
        return entry;
    }

    /** Files a plain entry with no builder. */
    public <R, T extends R> RegistryEntry<R, T> simple(String name, ResourceKey<? extends Registry<R>> type, NonNullSupplier<T> factory) {
        ResourceKey<R> key = ResourceKey.create(type, ResourceLocation.fromNamespaceAndPath(modid, name));
        RegistryEntry<R, T> entry = new RegistryEntry<>(key);
        registrations.add(new Registration<>(type, name, factory, entry, new ArrayList<>(), new ArrayList<>()));
        return entry;
    }

    /** Every entry filed for the given registry, in declaration order. */
    @SuppressWarnings("unchecked")
    public <R> Collection<RegistryEntry<R, R>> getAll(ResourceKey<? extends Registry<R>> type) {
        List<RegistryEntry<R, R>> all = new ArrayList<>();
        for (Registration<?, ?> r : registrations)
            if (r.type.equals(type))
                all.add((RegistryEntry<R, R>) (RegistryEntry<?, ?>) r.entry);
        return all;
    }

    /** The entry of that name in that registry. */
    @SuppressWarnings("unchecked")
    public <R, T extends R> RegistryEntry<R, T> get(String name, ResourceKey<? extends Registry<R>> type) {
        for (Registration<?, ?> r : registrations)
            if (r.type.equals(type) && r.name.equals(name))
                return (RegistryEntry<R, T>) r.entry;
        throw new IllegalArgumentException("Unknown registration " + name + " for type " + type);
    }

    /** The tags builders put their entries in, as (tag, entry id) pairs. */
    public void forEachTag(java.util.function.BiConsumer<TagKey<?>, ResourceLocation> consumer) {
        for (Registration<?, ?> r : registrations)
            for (TagKey<?> tag : r.tags)
                consumer.accept(tag, r.entry.getId());
    }

    public S addRawLang(String key, String value) {
        rawLang.put(key, value);
        return self();
    }

    /** A generator not tied to one entry, run when that provider generates. */
    public <T extends RegistrateProvider> S addDataGenerator(ProviderType<T> type, NonNullConsumer<? extends T> cons) {
        extraData.computeIfAbsent(type, t -> new ArrayList<>()).add(cons);
        return self();
    }

    /** An entry's own generator for one provider; a later one for the same entry replaces it. */
    public <T extends RegistrateProvider> void addEntryDataGenerator(ProviderType<T> type, ResourceKey<?> registry, String name, Consumer<T> cons) {
        entryData.put(type + "|" + registry.location() + "|" + name, cons);
    }

    /**
     * Runs every generator of this provider type on the given provider: each entry's own callbacks in
     * declaration order, then the raw lang lines (for LANG), then the generators added by hand.
     */
    @SuppressWarnings("unchecked")
    public <T extends RegistrateProvider> T genData(ProviderType<T> type, T provider) {
        String prefix = type + "|";
        for (Map.Entry<String, Consumer<? extends RegistrateProvider>> e : entryData.entrySet())
            if (e.getKey().startsWith(prefix))
                ((Consumer<T>) e.getValue()).accept(provider);
        if (type == ProviderType.LANG)
            rawLang.forEach(((RegistrateLangProvider) provider)::add);
        for (NonNullConsumer<? extends RegistrateProvider> cons : extraData.getOrDefault(type, List.of()))
            ((NonNullConsumer<T>) cons).accept(provider);
        return provider;
    }

    /**
     * Runs every data generator of this registrate once, writing the lang file and the advancements
     * under the output root; the other providers are filled and handed back for whoever writes them.
     */
    public Map<ProviderType<?>, RegistrateProvider> runDataGenerators(java.nio.file.Path outputRoot) throws java.io.IOException {
        Map<ProviderType<?>, RegistrateProvider> providers = new LinkedHashMap<>();
        RegistrateLangProvider lang = genData(ProviderType.LANG, new RegistrateLangProvider(modid));
        lang.write(outputRoot);
        providers.put(ProviderType.LANG, lang);
        RegistrateAdvancementProvider advancements = genData(ProviderType.ADVANCEMENT, new RegistrateAdvancementProvider(modid));
        advancements.write(outputRoot);
        providers.put(ProviderType.ADVANCEMENT, advancements);
        providers.put(ProviderType.LOOT, genData(ProviderType.LOOT, new RegistrateLootTableProvider(modid)));
        providers.put(ProviderType.BLOCKSTATE, genData(ProviderType.BLOCKSTATE, new RegistrateBlockstateProvider(modid)));
        providers.put(ProviderType.ITEM_MODEL, genData(ProviderType.ITEM_MODEL, new RegistrateItemModelProvider(modid)));
        RegistrateTagsProvider tags = new RegistrateTagsProvider(modid);
        forEachTag(tags::add);
        providers.put(ProviderType.BLOCK_TAGS, tags);
        return providers;
    }

    /** Files the renderer of a block entity type; it is handed to the client's renderer event. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T extends BlockEntity> void addRenderer(BlockEntityEntry<T> entry,
            NonNullSupplier<NonNullFunction<BlockEntityRendererProvider.Context, BlockEntityRenderer<? super T>>> renderer) {
        renderers.add(event -> {
            NonNullFunction<BlockEntityRendererProvider.Context, BlockEntityRenderer<? super T>> factory = renderer.get();
            event.registerBlockEntityRenderer((BlockEntityType) entry.get(),
                (BlockEntityRendererProvider) context -> factory.apply(context));
        });
    }

    public <T extends Block> BlockBuilder<T, S> block(String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        return new BlockBuilder<>(this, self(), name, factory);
    }

    public <T extends Item> ItemBuilder<T, S> item(String name, NonNullFunction<Item.Properties, T> factory) {
        return new ItemBuilder<>(this, self(), name, factory, false);
    }

    public <T extends BlockEntity> BlockEntityBuilder<T, S> blockEntity(String name, BlockEntityBuilder.BlockEntityFactory<T> factory) {
        return new BlockEntityBuilder<>(this, self(), name, factory);
    }

    public FluidBuilder<BaseFlowingFluid.Flowing, S> fluid(String name, ResourceLocation still, ResourceLocation flow,
            FluidBuilder.FluidTypeFactory typeFactory) {
        return new FluidBuilder<>(this, self(), name, still, flow, typeFactory, BaseFlowingFluid.Flowing::new);
    }
}
