// Stand-in for FTB Library's TooltipList: an ordered list of tooltip lines.
package dev.ftb.mods.ftblibrary.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public class TooltipList {
    private final List<Component> lines = new ArrayList<>();

    public void add(Component line) {
        lines.add(line);
    }

    /** A read-only live view of the lines, in the order added. */
    public List<Component> getLines() {
        return Collections.unmodifiableList(lines);
    }
}
