// Stand-in for Minecraft's NbtAccounter: the size limit of a read (none here).
package net.minecraft.nbt;

public final class NbtAccounter {
    private static final NbtAccounter UNLIMITED = new NbtAccounter();

    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() {
        return UNLIMITED;
    }
}
