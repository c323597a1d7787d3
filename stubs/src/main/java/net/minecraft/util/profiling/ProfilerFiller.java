// Stand-in for Minecraft's ProfilerFiller: named timing sections (none are recorded here).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
        @Override public void push(String name) {}
        @Override public void pop() {}
    };

    void push(String name);

    void pop();
}
