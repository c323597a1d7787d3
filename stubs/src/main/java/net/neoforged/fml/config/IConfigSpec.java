// Stand-in for FML's IConfigSpec: a spec that checks, corrects and holds a loaded config.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import org.jetbrains.annotations.Nullable;

public interface IConfigSpec {
    /** Whether every value in the config is present and valid for this spec. */
    boolean isCorrect(CommentedConfig config);

    /** Puts defaults where values are missing or invalid, drops entries the spec does not have, and sets the comments. */
    void correct(CommentedConfig config);

    /** Hands the loaded config to the spec, or null when it is unloaded. */
    void acceptConfig(@Nullable CommentedConfig config);
}
