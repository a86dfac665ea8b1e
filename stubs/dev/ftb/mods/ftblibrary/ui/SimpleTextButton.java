// Stand-in for FTB Library's SimpleTextButton: a 60x20 text button, plus the stock "Cancel" factory.
package dev.ftb.mods.ftblibrary.ui;

import java.util.List;
import java.util.function.Consumer;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import net.minecraft.network.chat.Component;

public abstract class SimpleTextButton extends Button {
    public SimpleTextButton(Panel panel, Component title, Icon icon) {
        super(panel, title, icon);
        setSize(60, 20);
    }

    /** A "gui.cancel" button that runs {@code callback} when clicked; its tooltip is the title then {@code tooltip}. */
    public static SimpleTextButton cancel(Panel panel, Consumer<MouseButton> callback, Component... tooltip) {
        List<Component> extra = List.of(tooltip);
        return new SimpleTextButton(panel, Component.translatable("gui.cancel"), Icons.CANCEL) {
            @Override
            public void onClicked(MouseButton button) {
                callback.accept(button);
            }

            @Override
            public void addMouseOverText(TooltipList list) {
                list.add(getTitle());
                extra.forEach(list::add);
            }
        };
    }
}
