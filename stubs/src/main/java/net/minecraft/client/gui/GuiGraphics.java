// Stand-in for Minecraft's GuiGraphics: draws rectangles and text into a java.awt image, one image pixel per GUI pixel.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D g;
    private final Deque<Shape> scissors = new ArrayDeque<>();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
    }

    /** Clears the whole image to transparent. */
    public void clear() {
        g.setBackground(new Color(0, 0, 0, 0));
        g.clearRect(0, 0, image.getWidth(), image.getHeight());
    }

    /** Fills the rectangle between the two corners with an ARGB colour, blended over what is there. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Text with its top at y; a colour without alpha draws opaque. Returns the x after the text. */
    public int drawString(Font font, String text, int x, int y, int color) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        g.setColor(new Color(color, true));
        g.setFont(font.awtFont());
        g.drawString(text, x, y + font.lineHeight - 1);
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    /** Drawing is clipped to the rectangle until disableScissor; nested scissors intersect. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.push(g.getClip() == null ? new Rectangle(0, 0, image.getWidth(), image.getHeight()) : g.getClip());
        g.clip(new Rectangle(x1, y1, x2 - x1, y2 - y1));
    }

    public void disableScissor() {
        g.setClip(scissors.pop());
    }

    /** Releases the image's graphics; nothing draws through this GuiGraphics afterwards. */
    public void close() {
        g.dispose();
    }
}
