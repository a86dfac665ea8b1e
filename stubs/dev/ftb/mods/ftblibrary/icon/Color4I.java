// Stand-in for FTB Library's Color4I: an immutable colour icon holding one packed ARGB int.
package dev.ftb.mods.ftblibrary.icon;

public class Color4I extends Icon {
    public static final Color4I WHITE = rgb(255, 255, 255);
    public static final Color4I GRAY = rgb(128, 128, 128);

    private final int rgba;

    private Color4I(int rgba) {
        this.rgba = rgba;
    }

    public static Color4I rgb(int r, int g, int b) {
        return new Color4I(0xFF000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
    }

    public Color4I withAlpha(int alpha) {
        return new Color4I((alpha & 0xFF) << 24 | (rgba & 0xFFFFFF));
    }
}
