// Stand-in for KubeJS's EventHandler: one named script event, with the script listeners added to it.
package dev.latvian.mods.kubejs.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class EventHandler {
    public final EventGroup group;
    public final String name;
    public final Supplier<Class<? extends KubeEvent>> eventType;
    private final List<Consumer<KubeEvent>> listeners = new CopyOnWriteArrayList<>();

    EventHandler(EventGroup group, String name, Supplier<Class<? extends KubeEvent>> eventType) {
        this.group = group;
        this.name = name;
        this.eventType = eventType;
    }

    /** What a script's {@code Group.name(handler)} does. */
    public void listen(Consumer<KubeEvent> listener) {
        listeners.add(listener);
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    /**
     * A throwing listener stops the rest here; KubeJS catches and logs script errors, and its post
     * returns a result.
     */
    public void post(KubeEvent event) {
        for (Consumer<KubeEvent> listener : listeners) listener.accept(event);
    }

    @Override
    public String toString() {
        return group.getName() + "." + name;
    }
}
