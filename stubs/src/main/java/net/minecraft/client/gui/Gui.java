// Stand-in for Minecraft's in-game HUD: the chat lines, the action bar text, then Forge's RenderGuiEvent.Post.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    public Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent m_93076_() { // getChat
        return chat;
    }

    /**
     * animate is ignored here, and the text does not fade; Minecraft's Gui uses animate to cycle
     * the text's colour.
     */
    public void m_93063_(Component message, boolean animate) { // setOverlayMessage: the action bar, for 3 seconds
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    public void tick() {
        if (overlayMessageTime > 0 && --overlayMessageTime == 0) overlayMessage = null;
    }

    public void render(GuiGraphics g) {
        chat.render(g);
        int height = minecraft.m_91268_().m_85446_();
        if (overlayMessage != null) g.m_280653_(minecraft.f_91062_, overlayMessage, minecraft.m_91268_().m_85445_() / 2, height - 40, 0xFFFFFFFF);
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
    }
}
