// Stand-in for FTB Library's Theme: draws nothing; reports a 9 px font.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import net.minecraft.client.gui.GuiGraphics;

public class Theme {
    public void drawPanelBackground(GuiGraphics graphics, int x, int y, int w, int h) {
    }

    /** Draws nothing and returns {@code x}. */
    public int drawString(GuiGraphics graphics, Object text, int x, int y, Color4I color, int flags) {
        return x;
    }

    public int getFontHeight() {
        return 9;
    }
}
