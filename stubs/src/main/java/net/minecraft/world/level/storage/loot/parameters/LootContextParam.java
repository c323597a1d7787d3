// Stand-in for Minecraft's LootContextParam: a named, typed input to a loot roll.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParam<T> {
    private final String name;

    /**
     * Takes a bare string, where the game keys each input by a namespaced id.
     */
    public LootContextParam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "<parameter " + name + ">";
    }
}
