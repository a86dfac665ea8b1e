// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: an immutable NBT byte (also used for booleans, 1/0).
package net.minecraft.nbt;

public final class ByteTag implements Tag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public byte getAsByte() { return value; }

    @Override public byte getId() { return TAG_BYTE; }
}
