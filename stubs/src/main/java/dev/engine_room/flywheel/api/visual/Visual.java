// Stand-in for Flywheel's Visual: the instanced art of one thing in the level.
package dev.engine_room.flywheel.api.visual;

public interface Visual {
    void update(float partialTick);

    void delete();
}
