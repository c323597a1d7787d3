// Stand-in for CC: Tweaked's IPeripheral: a block a computer can attach to and call.
package dan200.computercraft.api.peripheral;

import org.jetbrains.annotations.Nullable;

public interface IPeripheral {
    String getType();

    default @Nullable Object getTarget() {
        return null;
    }

    boolean equals(@Nullable IPeripheral other);
}
