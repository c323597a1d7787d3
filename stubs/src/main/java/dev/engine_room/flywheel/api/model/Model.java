// Stand-in for Flywheel's Model: what instances draw (named only, since nothing is drawn here).
package dev.engine_room.flywheel.api.model;

public interface Model {
    String name();
}
