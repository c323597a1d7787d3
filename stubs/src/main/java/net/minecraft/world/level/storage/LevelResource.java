// Stand-in for Minecraft's LevelResource: a named folder inside a world's save folder.
package net.minecraft.world.level.storage;

public final class LevelResource {
    /**
     * Only one of Minecraft's folder constants is kept.
     */
    public static final LevelResource PLAYER_ADVANCEMENTS_DIR = new LevelResource("advancements");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
