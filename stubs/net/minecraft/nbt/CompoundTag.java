// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: an insertion-ordered map of named NBT tags with typed
// getters that fall back to 0 / false / "" / empty values when a key is absent or holds an incompatible type.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    /** Stores tag under key and returns the previous tag (or null). */
    public Tag put(String key, Tag tag) {
        return tags.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(tag, "tag"));
    }

    public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf((byte) (value ? 1 : 0))); }
    public void putByte(String key, byte value) { put(key, ByteTag.valueOf(value)); }
    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
    public void putLong(String key, long value) { put(key, LongTag.valueOf(value)); }
    public void putDouble(String key, double value) { put(key, DoubleTag.valueOf(value)); }
    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }
    public void putIntArray(String key, int[] value) { put(key, new IntArrayTag(value)); }
    public void putLongArray(String key, long[] value) { put(key, new LongArrayTag(value)); }

    /** Stores the UUID as an int array of 4 ints, most significant first. */
    public void putUUID(String key, UUID uuid) {
        long m = uuid.getMostSignificantBits(), l = uuid.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }

    /** True if key holds a tag of the given type; type 99 matches any numeric tag. */
    public boolean contains(String key, int type) {
        byte id = getTagType(key);
        return id == type || (type == 99 && id >= TAG_BYTE && id <= TAG_DOUBLE);
    }

    /** The type id stored under key, or TAG_END (0) if absent. */
    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    // Numeric getters convert between numeric tag types (like a cast); anything else gives 0.
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public byte getByte(String key) { return (byte) number(key); }
    public int getInt(String key) { return (int) number(key); }
    public long getLong(String key) { return number(key); }

    public double getDouble(String key) {
        Tag t = tags.get(key);
        return t instanceof DoubleTag d ? d.getAsDouble() : number(key);
    }

    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public int[] getIntArray(String key) { return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }
    public long[] getLongArray(String key) { return tags.get(key) instanceof LongArrayTag a ? a.getAsLongArray() : new long[0]; }

    public boolean hasUUID(String key) { return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4; }

    /** The stored UUID, or the nil UUID (all zero) if the key is absent or not a 4-int array. */
    public UUID getUUID(String key) {
        if (!hasUUID(key)) return new UUID(0L, 0L);
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** The stored compound, or a NEW DETACHED empty compound (put it back yourself to keep changes). */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The stored list if it is empty or its elements have elementType, else a new detached empty list. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) return l;
        return new ListTag();
    }

    /** Live view of the keys, in insertion order. */
    public Set<String> getAllKeys() { return tags.keySet(); }

    public void remove(String key) { tags.remove(key); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    @Override public byte getId() { return TAG_COMPOUND; }

    /** Deep copy (always a plain CompoundTag). */
    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    /** Copies other's entries into this one, merging nested compounds recursively; returns this. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag oc && tags.get(k) instanceof CompoundTag mine) mine.merge(oc);
            else tags.put(k, v.copy());
        });
        return this;
    }

    @Override public String getAsString() { return toString(); }
    @Override public boolean equals(Object o) { return o == this || o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> {
            if (sb.length() > 1) sb.append(',');
            sb.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.valueOf(k).toString()).append(':').append(v);
        });
        return sb.append('}').toString();
    }

    private long number(String key) {
        Tag t = tags.get(key);
        if (t instanceof LongTag l) return l.getAsLong();
        if (t instanceof IntTag i) return i.getAsInt();
        if (t instanceof ByteTag b) return b.getAsByte();
        if (t instanceof DoubleTag d) return (long) d.getAsDouble();
        return 0L;
    }
}
