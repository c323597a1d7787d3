// Stand-in for Registrate's ProviderType: names one kind of data provider.
package com.tterrag.registrate.providers;

public final class ProviderType<T extends RegistrateProvider> {
    /**
     * Only these six kinds exist in this stub, unlike Registrate, whose ProviderType also has
     * recipe and item tag kinds, among others.
     */
    public static final ProviderType<RegistrateLangProvider> LANG = new ProviderType<>("lang");
    public static final ProviderType<RegistrateLootTableProvider> LOOT = new ProviderType<>("loot");
    public static final ProviderType<RegistrateAdvancementProvider> ADVANCEMENT = new ProviderType<>("advancement");
    public static final ProviderType<RegistrateBlockstateProvider> BLOCKSTATE = new ProviderType<>("blockstate");
    public static final ProviderType<RegistrateItemModelProvider> ITEM_MODEL = new ProviderType<>("item_model");
    public static final ProviderType<RegistrateTagsProvider> BLOCK_TAGS = new ProviderType<>("block_tags");

    private final String name;

    private ProviderType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
