// Stand-in for Minecraft's GuiGraphics: an empty drawing context; nothing is ever drawn here.
package net.minecraft.client.gui;

public class GuiGraphics {
}
