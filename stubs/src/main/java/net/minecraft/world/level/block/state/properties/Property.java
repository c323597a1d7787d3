// Stand-in for Minecraft's block state Property: only what this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/**
 * Properties here have no equals or hashCode, so they match only by identity; Minecraft's Property
 * compares name and value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    /** All values, in their fixed order. */
    public abstract Collection<T> getPossibleValues();

    /** The text a value is stored and shown as. */
    public abstract String getName(T value);

    /** The value written as that text, or empty. */
    public abstract Optional<T> getValue(String text);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", clazz=" + clazz + ", values=" + getPossibleValues() + "}";
    }
}
