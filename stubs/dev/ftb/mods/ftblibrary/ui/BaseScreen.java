// Stand-in for FTB Library's BaseScreen: a root Panel that opens/closes by becoming Minecraft's current screen.
package dev.ftb.mods.ftblibrary.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public abstract class BaseScreen extends Panel {
    public BaseScreen() {
        super(null);
    }

    public Component getTitle() {
        return Component.literal("");
    }

    public boolean onInit() {
        return true;
    }

    /** Returns true and leaves the size alone: there is no real window to be proportional to. */
    public boolean setSizeProportional(float w, float h) {
        return true;
    }

    /** Runs onInit(); if that returns true, rebuilds the widgets and becomes Minecraft's screen. */
    public void openGui() {
        if (!onInit()) {
            return;
        }
        refreshWidgets();
        Minecraft.getInstance().setScreen(this);
    }

    /** Clears Minecraft's screen if it is this one; the flag (reopen the previous screen) is ignored. */
    public void closeGui(boolean openPrevScreen) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == this) {
            mc.setScreen(null);
        }
    }
}
