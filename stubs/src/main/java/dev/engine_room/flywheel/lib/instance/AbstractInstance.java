// Stand-in for Flywheel's AbstractInstance: the visible/changed/deleted state every instance keeps.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.Instance;

public abstract class AbstractInstance implements Instance {
    protected boolean visible = true;
    protected boolean changed = true;
    protected boolean deleted;

    /**
     * Only flags are set here; Flywheel passes these calls on to the instance's handle.
     */
    @Override
    public void setChanged() {
        changed = true;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void delete() {
        deleted = true;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
