// Stand-in for Flywheel's InstanceTypes: the built-in instance kinds this mod uses.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.InstanceType;

public final class InstanceTypes {
    public static final InstanceType<TransformedInstance> TRANSFORMED = TransformedInstance::new;

    private InstanceTypes() {
    }
}
