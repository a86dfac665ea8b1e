// Stand-in for FTB Library's Icons: a few named icon constants that draw nothing.
package dev.ftb.mods.ftblibrary.icon;

public final class Icons {
    public static final Icon PLAYER = new Named("player");
    public static final Icon CANCEL = new Named("cancel");
    public static final Icon REFRESH = new Named("refresh");

    private Icons() {
    }

    private static final class Named extends Icon {
        private final String name;

        Named(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "Icons." + name;
        }
    }
}
