// Stand-in for Minecraft's ChatFormatting: the text styles the mod uses.
package net.minecraft;

/**
 * Only BOLD, where Minecraft's enum has every colour and style.
 */
public enum ChatFormatting {
    BOLD
}
