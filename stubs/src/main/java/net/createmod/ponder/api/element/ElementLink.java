// Stand-in for Ponder's ElementLink: a handle to an element shown earlier in a scene.
package net.createmod.ponder.api.element;

import java.util.UUID;

public final class ElementLink<T extends PonderElement> {
    private final Class<T> type;
    private final UUID id = UUID.randomUUID();

    public ElementLink(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }

    public UUID getId() {
        return id;
    }

    @Override
    public String toString() {
        return type.getSimpleName() + "#" + id.toString().substring(0, 8);
    }
}
