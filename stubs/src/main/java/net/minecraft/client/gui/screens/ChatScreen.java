// Stand-in for Minecraft's ChatScreen: the input line at the bottom, and clicks on the chat's lines.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class ChatScreen extends Screen {
    protected EditBox f_95573_; // input

    /**
     * initial is ignored here; Minecraft's ChatScreen puts it in the input line.
     */
    public ChatScreen(String initial) {
        super(Component.m_237115_("chat_screen.title"));
    }

    @Override
    protected void m_7856_() {
        f_95573_ = new EditBox(4, f_96544_ - 12, f_96543_ - 4, 12);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        f_95573_.m_88315_(g, mouseX, mouseY, partialTick);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        Style style = f_96541_.f_91065_.m_93076_().m_93772_(mouseX, mouseY);
        if (style != null && m_5561_(style)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
