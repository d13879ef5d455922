// Stand-in for Minecraft's Font: an AWT font of Minecraft's line height.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class Font {
    public final int f_92710_ = 9; // lineHeight
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(awt);

    /**
     * AWT widths, not Minecraft's glyphs.
     */
    public int m_92895_(String text) { // width
        return metrics.stringWidth(text);
    }
}
