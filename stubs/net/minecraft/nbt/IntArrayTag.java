// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag: an NBT int[] (kept by reference).
package net.minecraft.nbt;

public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] getAsIntArray() { return data; }

    @Override public byte getId() { return TAG_INT_ARRAY; }
}
