// Stand-in for FTB Library's Widget: a positioned, sized child of a Panel; drawing, sound and hover do nothing.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.util.TooltipList;
import net.minecraft.client.gui.GuiGraphics;

public class Widget {
    public final Panel parent;
    public int posX, posY, width, height;

    public Widget(Panel parent) {
        this.parent = parent;
    }

    public Panel getParent() {
        return parent;
    }

    public Widget setPos(int x, int y) {
        posX = x;
        posY = y;
        return this;
    }

    public Widget setSize(int w, int h) {
        width = w;
        height = h;
        return this;
    }

    public Widget setPosAndSize(int x, int y, int w, int h) {
        setPos(x, y);
        return setSize(w, h);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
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

    /** The nearest BaseScreen among this widget and its parents, or null if there is none. */
    public BaseScreen getGui() {
        for (Widget w = this; w != null; w = w.parent) {
            if (w instanceof BaseScreen screen) {
                return screen;
            }
        }
        return null;
    }

    public boolean mouseScrolled(double scroll) {
        return false;
    }
}
