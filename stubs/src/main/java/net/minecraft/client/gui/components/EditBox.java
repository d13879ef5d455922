// Stand-in for Minecraft's EditBox: the chat's input line (drawn only; typing is not part of this stand-in).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public class EditBox {
    private final int x, y, height;
    private int width;

    public EditBox(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void m_93674_(int width) { // setWidth
        this.width = width;
    }

    /**
     * Only the backdrop; no text or cursor.
     */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        g.m_280509_(x - 2, y - 2, x + width, y + height - 2, 0x80000000);
    }
}
