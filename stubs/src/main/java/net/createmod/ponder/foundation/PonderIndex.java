// Stand-in for Ponder's PonderIndex: the plugins, and the scenes they register per component.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.foundation.registration.PonderSceneRegistry;

public class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final List<PonderPlugin> REGISTERED = new ArrayList<>();
    private static final PonderSceneRegistry SCENES = new PonderSceneRegistry();
    private static final PonderLocalization LANG = new PonderLocalization();

    /** A second plugin of the same class is ignored, so its scenes are not registered twice. */
    public static void addPlugin(PonderPlugin plugin) {
        for (PonderPlugin present : PLUGINS) {
            if (present.getClass() == plugin.getClass()) return;
        }
        PLUGINS.add(plugin);
    }

    public static List<PonderPlugin> getPlugins() {
        return Collections.unmodifiableList(PLUGINS);
    }

    /** Lets every plugin added since the last call register its scenes. */
    public static void registerAll() {
        for (PonderPlugin plugin : PLUGINS) {
            if (REGISTERED.contains(plugin)) continue;
            REGISTERED.add(plugin);
            plugin.registerScenes(SCENES.helper(plugin.getModId()));
        }
    }

    public static PonderSceneRegistry getSceneAccess() {
        registerAll();
        return SCENES;
    }

    public static PonderLocalization getLangAccess() {
        return LANG;
    }
}
