// Stand-in for Minecraft's PlayerFaceRenderer: a face is a square in the skin's colour.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;

public final class PlayerFaceRenderer {
    private PlayerFaceRenderer() {
    }

    public static void draw(GuiGraphics graphics, PlayerSkin skin, int x, int y, int size) {
        graphics.fill(x, y, x + size, y + size, 0xFF000000 | (skin.texture().hashCode() & 0xFFFFFF));
    }
}
