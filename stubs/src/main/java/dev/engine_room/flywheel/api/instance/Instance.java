// Stand-in for Flywheel's Instance: one drawn copy of a model (no GPU here, so only its state is kept).
package dev.engine_room.flywheel.api.instance;

public interface Instance {
    void setChanged();

    void setVisible(boolean visible);

    void delete();
}
