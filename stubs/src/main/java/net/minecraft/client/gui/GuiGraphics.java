// Stand-in for Minecraft's GuiGraphics: paints onto a BufferedImage (twice the GUI size) and keeps the texts
// drawn, in order.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private static final int SCALE = 2;

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<DrawnText> texts = new ArrayList<>();

    public record DrawnText(String text, int x, int y, int color) {
    }

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.scale(SCALE, SCALE);
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A colour without alpha is drawn opaque, as the game does. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // dropShadow is ignored here, whereas Minecraft draws a darker copy of the text one pixel
        // down and right when it is true.
        texts.add(new DrawnText(text, x, y, color));
        graphics.setColor(new Color((color & 0xFC000000) == 0 ? color | 0xFF000000 : color, true));
        graphics.drawString(text, x, y + 7);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // This replaces any earlier clip, whereas Minecraft keeps a stack of scissors and
        // intersects nested ones.
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        graphics.setClip(null);
    }

    public List<DrawnText> texts() {
        return texts;
    }

    public BufferedImage image() {
        return image;
    }
}
