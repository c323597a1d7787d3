// Stand-in for Minecraft's OptionInstance: one named option value.
package net.minecraft.client;

public class OptionInstance<T> {
    private final String captionKey;
    private T value;

    public OptionInstance(String captionKey, T initialValue) {
        this.captionKey = captionKey;
        this.value = initialValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        // The value is stored as given in this stub; the game validates it and runs the option's
        // update callback.
        this.value = value;
    }

    @Override
    public String toString() {
        return captionKey + "=" + value;
    }
}
