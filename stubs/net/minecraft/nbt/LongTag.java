// Stand-in for Minecraft's net.minecraft.nbt.LongTag: an immutable NBT 64-bit integer.
package net.minecraft.nbt;

public final class LongTag implements Tag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    public long getAsLong() { return value; }

    @Override public byte getId() { return TAG_LONG; }
}
