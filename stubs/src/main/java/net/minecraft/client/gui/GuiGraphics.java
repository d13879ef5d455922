// Stand-in for Minecraft's GuiGraphics: fills and text drawn with AWT in GUI coordinates.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final Graphics2D g;

    public GuiGraphics(Graphics2D g) {
        this.g = g;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { // fill
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) { // drawString
        String s = text.getString();
        g.setColor(new Color(color, (color & 0xFC000000) != 0));
        g.setFont(font.awt);
        // No drop shadow is drawn here, unlike Minecraft's drawString, which shadows text by
        // default.
        g.drawString(s, x, y + 7);
        return x + font.m_92895_(s);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) { // drawCenteredString
        m_280430_(font, text, x - font.m_92895_(text.getString()) / 2, y, color);
    }
}
