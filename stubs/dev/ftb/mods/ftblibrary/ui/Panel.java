// Stand-in for FTB Library's Panel: a widget holding a live list of child widgets; scrolling is a no-op.
package dev.ftb.mods.ftblibrary.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

public abstract class Panel extends Widget {
    public final List<Widget> widgets = new ArrayList<>();

    public Panel(Panel parent) {
        super(parent);
    }

    public abstract void addWidgets();

    public abstract void alignWidgets();

    public void add(Widget widget) {
        widgets.add(widget);
    }

    /** Clears the children, then calls addWidgets() and alignWidgets(). */
    public void refreshWidgets() {
        widgets.clear();
        addWidgets();
        alignWidgets();
    }

    public void setOffset(boolean offset) {
    }

    public boolean scrollPanel(double scrollX, double scrollY) {
        return false;
    }

    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }
}
