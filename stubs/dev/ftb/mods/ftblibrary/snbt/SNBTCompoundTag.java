// Stand-in for FTB Library's SNBTCompoundTag: a CompoundTag meant for SNBT text files; here a plain CompoundTag.
package dev.ftb.mods.ftblibrary.snbt;

import net.minecraft.nbt.CompoundTag;

public class SNBTCompoundTag extends CompoundTag {
    /** A new SNBTCompoundTag holding the same entries as tag (shallow). */
    public static SNBTCompoundTag of(CompoundTag tag) {
        SNBTCompoundTag result = new SNBTCompoundTag();
        for (String key : tag.getAllKeys()) result.put(key, tag.get(key));
        return result;
    }
}
