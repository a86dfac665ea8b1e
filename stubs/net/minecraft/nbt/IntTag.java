// Stand-in for Minecraft's net.minecraft.nbt.IntTag: an immutable NBT 32-bit integer.
package net.minecraft.nbt;

public final class IntTag implements Tag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    public static IntTag valueOf(int value) { return new IntTag(value); }

    public int getAsInt() { return value; }

    @Override public byte getId() { return TAG_INT; }
}
