// Stand-in for FML's config tracking: loads and unloads the registered config files as TOML.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.event.config.ModConfigEvent;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    private ConfigTracker() {
    }

    public void track(ModConfig config) {
        configs.add(config);
    }

    public List<ModConfig> configs(ModConfig.Type type) {
        return configs.stream().filter(c -> c.getType() == type).toList();
    }

    /**
     * Reads every config of the type from {@code dir} (creating missing files from the defaults),
     * corrects and saves what is wrong, and posts {@link ModConfigEvent.Loading} on the mod's bus.
     */
    public void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig config : configs(type)) {
            Path file = dir.resolve(config.getFileName());
            try {
                Files.createDirectories(file.getParent());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance())
                    .sync().preserveInsertionOrder().build();
            data.load();
            if (!config.getSpec().isCorrect(data)) {
                config.getSpec().correct(data);
                data.save();
            }
            config.setLoaded(data, file);
            config.getContainer().getEventBus().post(new ModConfigEvent.Loading(config));
        }
    }

    /** Re-reads one loaded config from its file and posts {@link ModConfigEvent.Reloading}. */
    public void reloadConfig(ModConfig config) {
        // Nothing watches the file here: FML reloads a loaded config by itself when its file
        // changes, while this stub reloads only when the host calls this.
        if (!(config.getLoadedConfig() instanceof CommentedFileConfig data)) return;
        data.load();
        if (!config.getSpec().isCorrect(data)) {
            config.getSpec().correct(data);
            data.save();
        }
        config.setLoaded(data, config.getFullPath());
        config.getContainer().getEventBus().post(new ModConfigEvent.Reloading(config));
    }

    /** Posts {@link ModConfigEvent.Unloading} for every loaded config of the type and drops its data. */
    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs(type)) {
            if (config.getLoadedConfig() == null) continue;
            config.getContainer().getEventBus().post(new ModConfigEvent.Unloading(config));
            if (config.getLoadedConfig() instanceof CommentedFileConfig data) data.close();
            config.setLoaded(null, null);
        }
    }
}
