// Stand-in for FTB Library's Icons: a few named icon constants that draw nothing.
package dev.ftb.mods.ftblibrary.icon;

public final class Icons {
    public static final Icon PLAYER = new Icon() {}, CANCEL = new Icon() {}, REFRESH = new Icon() {};

    private Icons() {
    }
}
