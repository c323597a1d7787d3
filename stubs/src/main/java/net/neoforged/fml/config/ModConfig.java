// Stand-in for FML's ModConfig: one config file of a mod, its type, spec and loaded data.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.nio.file.Path;

import net.neoforged.fml.ModContainer;

import org.jetbrains.annotations.Nullable;

public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    @Nullable
    private CommentedConfig loaded;
    @Nullable
    private Path fullPath;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public ModContainer getContainer() {
        return container;
    }

    /** The file this config was last loaded from, or null when it is not loaded. */
    @Nullable
    public Path getFullPath() {
        return fullPath;
    }

    @Nullable
    public CommentedConfig getLoadedConfig() {
        return loaded;
    }

    /** Writes the loaded config back to its file. */
    public void save() {
        if (loaded instanceof FileConfig file) file.save();
    }

    void setLoaded(@Nullable CommentedConfig config, @Nullable Path path) {
        this.loaded = config;
        this.fullPath = path;
        spec.acceptConfig(config);
    }
}
