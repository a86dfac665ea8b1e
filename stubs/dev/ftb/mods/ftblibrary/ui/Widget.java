// Stand-in for FTB Library's Widget: a sized child of a Panel; position, drawing, sound and hover do nothing.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.util.TooltipList;
import net.minecraft.client.gui.GuiGraphics;

public class Widget {
    public int width, height;

    public Widget(Panel parent) {
    }

    /**
     * In this stub setPos ignores x and y, unlike FTB Library, which stores the position.
     */
    public Widget setPos(int x, int y) {
        return this;
    }

    public Widget setSize(int w, int h) {
        width = w;
        height = h;
        return this;
    }

    public Widget setPosAndSize(int x, int y, int w, int h) {
        return setSize(w, h);
    }

    public int getWidth() {
        return width;
    }

    public boolean isMouseOver() {
        return false;
    }

    public void addMouseOverText(TooltipList list) {
    }

    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    public void playClickSound() {
    }

    public boolean mouseScrolled(double scroll) {
        return false;
    }
}
