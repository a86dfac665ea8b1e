// Stand-in for FTB Library's Button: a widget with a title and an icon; subclasses handle clicks.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Button extends Widget {
    private final Component title;

    public Button(Panel panel, Component title, Icon icon) {
        super(panel);
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public abstract void onClicked(MouseButton button);

    public void drawIcon(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }
}
