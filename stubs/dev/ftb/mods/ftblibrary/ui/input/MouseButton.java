// Stand-in for FTB Library's MouseButton: the left and right buttons as singletons.
package dev.ftb.mods.ftblibrary.ui.input;

public final class MouseButton {
    public static final MouseButton LEFT = new MouseButton(), RIGHT = new MouseButton();

    private MouseButton() {
    }

    public boolean isRight() {
        return this == RIGHT;
    }
}
