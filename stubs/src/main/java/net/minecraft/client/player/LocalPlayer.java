// Stand-in for Minecraft's LocalPlayer: the client's player, its name and its messages.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class LocalPlayer {
    private final Minecraft minecraft;
    private final Component name;

    public LocalPlayer(Minecraft minecraft, String name) {
        this.minecraft = minecraft;
        this.name = Component.m_237113_(name);
    }

    public Component m_7755_() { // getName
        return name;
    }

    public void m_5661_(Component message, boolean actionBar) { // displayClientMessage
        if (actionBar) minecraft.f_91065_.m_93063_(message, false);
        else minecraft.f_91065_.m_93076_().m_93785_(message);
    }
}
