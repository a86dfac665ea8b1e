// Stand-in for FTB Library's MouseButton: the three standard buttons as singletons.
package dev.ftb.mods.ftblibrary.ui.input;

public final class MouseButton {
    public static final MouseButton LEFT = new MouseButton(0, "LEFT");
    public static final MouseButton RIGHT = new MouseButton(1, "RIGHT");
    public static final MouseButton MIDDLE = new MouseButton(2, "MIDDLE");

    private final int id;
    private final String name;

    private MouseButton(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public boolean isLeft() {
        return this == LEFT;
    }

    public boolean isRight() {
        return this == RIGHT;
    }

    @Override
    public String toString() {
        return "MouseButton." + name + "(" + id + ")";
    }
}
