// Stand-in for Catnip's WorldAttached: one value per level, made on first use and dropped when the level unloads.
package net.createmod.catnip.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.world.level.LevelAccessor;

public class WorldAttached<T> {
    private static final List<WeakReference<WorldAttached<?>>> ALL = new ArrayList<>();

    private final Function<LevelAccessor, T> factory;
    private final Map<LevelAccessor, T> attached = new WeakHashMap<>();

    public WorldAttached(Function<LevelAccessor, T> factory) {
        this.factory = factory;
        synchronized (ALL) {
            ALL.add(new WeakReference<>(this));
        }
    }

    public synchronized T get(LevelAccessor level) {
        return attached.computeIfAbsent(level, factory);
    }

    /** Forgets the values every WorldAttached holds for this level. */
    public static void invalidateWorld(LevelAccessor level) {
        synchronized (ALL) {
            ALL.removeIf(ref -> ref.get() == null);
            for (WeakReference<WorldAttached<?>> ref : ALL) {
                WorldAttached<?> attached = ref.get();
                if (attached != null) {
                    synchronized (attached) {
                        attached.attached.remove(level);
                    }
                }
            }
        }
    }
}
