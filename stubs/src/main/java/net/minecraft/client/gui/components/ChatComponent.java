// Stand-in for Minecraft's ChatComponent: the chat messages, the last ten drawn above the input line, newest at the
// bottom; a message's Style is found by the position of its line.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class ChatComponent {
    private static final int SHOWN = 10;
    private final Minecraft minecraft;
    public final List<Component> messages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void m_93785_(Component message) { // addMessage
        messages.add(message);
    }

    /** The top of the line of the message that is {@code fromNewest} lines above the newest. */
    public int lineY(int fromNewest) {
        return minecraft.m_91268_().m_85446_() - 16 - 9 * (fromNewest + 1);
    }

    /**
     * Lines never fade here; Minecraft hides old lines after ten seconds unless the chat screen is
     * open.
     */
    public void render(GuiGraphics g) {
        for (int i = 0; i < Math.min(SHOWN, messages.size()); i++) {
            Component line = messages.get(messages.size() - 1 - i);
            int color = line.m_7383_().color() == null ? 0xFFFFFF : line.m_7383_().color().value();
            g.m_280509_(2, lineY(i), 330, lineY(i) + 9, 0x80000000);
            g.m_280430_(minecraft.f_91062_, line, 4, lineY(i) + 1, 0xFF000000 | color);
        }
    }

    public Style m_93772_(double mouseX, double mouseY) { // getClickedComponentStyleAt
        for (int i = 0; i < Math.min(SHOWN, messages.size()); i++) {
            Component line = messages.get(messages.size() - 1 - i);
            if (mouseY >= lineY(i) && mouseY < lineY(i) + 9 && mouseX >= 4 && mouseX < 4 + minecraft.f_91062_.m_92895_(line.getString())) {
                return line.m_7383_();
            }
        }
        return null;
    }
}
