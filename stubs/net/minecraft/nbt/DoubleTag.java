// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag: an immutable NBT double.
package net.minecraft.nbt;

public final class DoubleTag implements Tag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    public double getAsDouble() { return value; }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public DoubleTag copy() { return this; }
    @Override public String getAsString() { return Double.toString(value); }
    @Override public boolean equals(Object o) {
        return o instanceof DoubleTag t && Double.doubleToLongBits(t.value) == Double.doubleToLongBits(value);
    }
    @Override public int hashCode() { return Double.hashCode(value); }
    @Override public String toString() { return value + "d"; }
}
