// Stand-in for Minecraft's Font: a plain AWT font, 9 pixels a line.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * Text widths come from an AWT font, not Minecraft's glyphs.
 */
public class Font {
    public final int lineHeight = 9;
    private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final FontMetrics metrics;

    public Font() {
        var g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        this.metrics = g.getFontMetrics(awtFont);
        g.dispose();
    }

    public int width(String text) { return metrics.stringWidth(text); }

    java.awt.Font awtFont() { return awtFont; }
}
