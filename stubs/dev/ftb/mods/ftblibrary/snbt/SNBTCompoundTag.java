// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag: a CompoundTag meant for SNBT text files;
// here it behaves exactly like a plain CompoundTag.
package dev.ftb.mods.ftblibrary.snbt;

import net.minecraft.nbt.CompoundTag;

public class SNBTCompoundTag extends CompoundTag {
    public SNBTCompoundTag() {}

    /** Returns tag itself if it already is one, else a new SNBTCompoundTag holding the same entries (shallow). */
    public static SNBTCompoundTag of(CompoundTag tag) {
        if (tag instanceof SNBTCompoundTag s) return s;
        SNBTCompoundTag result = new SNBTCompoundTag();
        if (tag != null) for (String key : tag.getAllKeys()) result.put(key, tag.get(key));
        return result;
    }
}
