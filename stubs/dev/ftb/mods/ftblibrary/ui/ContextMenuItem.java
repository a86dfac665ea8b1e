// Stand-in for FTB Library's ContextMenuItem: a titled, iconed menu entry running a callback on click.
package dev.ftb.mods.ftblibrary.ui;

import java.util.function.Consumer;

import dev.ftb.mods.ftblibrary.icon.Icon;
import net.minecraft.network.chat.Component;

public class ContextMenuItem {
    /** A divider line: empty title, no icon, and clicking it does nothing. */
    public static final ContextMenuItem SEPARATOR = new ContextMenuItem(Component.literal(""), null, null);

    private final Component title;
    private final Consumer<Button> callback;

    public ContextMenuItem(Component title, Icon icon, Consumer<Button> callback) {
        this.title = title;
        this.callback = callback;
    }

    public Component getTitle() {
        return title;
    }

    public void onClicked(Button button) {
        if (callback != null) {
            callback.accept(button);
        }
    }
}
