// Stand-in for Minecraft's ChatFormatting: the colours and styles a chat component can carry.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, GRAY, WHITE, RED, GREEN, YELLOW, GOLD, AQUA, LIGHT_PURPLE, BOLD, ITALIC
}
