// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: an insertion-ordered map of named NBT tags with typed
// getters that fall back to 0 / false / "" / empty values when a key is absent or holds an incompatible type.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** Stores tag under key and returns the previous tag (or null). */
    public Tag put(String key, Tag tag) {
        return tags.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(tag, "tag"));
    }

    public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf((byte) (value ? 1 : 0))); }
    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
    public void putLong(String key, long value) { put(key, LongTag.valueOf(value)); }
    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }

    /** Stores the UUID as an int array of 4 ints, most significant first. */
    public void putUUID(String key, UUID uuid) {
        long m = uuid.getMostSignificantBits(), l = uuid.getLeastSignificantBits();
        put(key, new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }

    // Numeric getters convert between numeric tag types (like a cast); anything else gives 0.
    public boolean getBoolean(String key) { return (byte) number(key) != 0; }
    public int getInt(String key) { return (int) number(key); }
    public long getLong(String key) { return number(key); }

    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }

    /** The stored UUID, or the nil UUID (all zero) if the key is absent or not a 4-int array. */
    public UUID getUUID(String key) {
        if (!(tags.get(key) instanceof IntArrayTag t) || t.getAsIntArray().length != 4) return new UUID(0L, 0L);
        int[] a = t.getAsIntArray();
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

    @Override public byte getId() { return TAG_COMPOUND; }

    private long number(String key) {
        Tag t = tags.get(key);
        if (t instanceof LongTag l) return l.getAsLong();
        if (t instanceof IntTag i) return i.getAsInt();
        if (t instanceof ByteTag b) return b.getAsByte();
        return 0L;
    }
}
