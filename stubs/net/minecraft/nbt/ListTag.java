// Stand-in for Minecraft's net.minecraft.nbt.ListTag: an ordered NBT list whose elements all share one tag type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    /** Appends a tag; throws UnsupportedOperationException if its type differs from the existing elements'. */
    public boolean add(Tag tag) {
        Objects.requireNonNull(tag, "tag");
        if (list.isEmpty()) type = tag.getId();
        else if (tag.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        return list.add(tag);
    }

    public int size() { return list.size(); }

    public boolean isEmpty() { return list.isEmpty(); }

    public Tag get(int index) { return list.get(index); }

    public byte getElementType() { return list.isEmpty() ? TAG_END : type; }

    /** The compound at index, or a new empty (detached) CompoundTag if out of range or not a compound. */
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The string at index, or "" if out of range or not a string. */
    public String getString(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof StringTag s ? s.getAsString() : "";
    }

    @Override public byte getId() { return TAG_LIST; }
}
