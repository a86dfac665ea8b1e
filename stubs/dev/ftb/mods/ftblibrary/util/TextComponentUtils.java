// Stand-in for FTB Library's TextComponentUtils: only the hotkey tooltip helper.
package dev.ftb.mods.ftblibrary.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class TextComponentUtils {
    private TextComponentUtils() {
    }

    /** A gray "[KEY]" line, e.g. "[ESC]". */
    public static Component hotkeyTooltip(String key) {
        return Component.literal("[" + key + "]").withStyle(ChatFormatting.GRAY);
    }
}
