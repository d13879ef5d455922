// Stand-in for Minecraft's ServerPlayer: a connected player, its server and its connection.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ServerPlayer {
    public final MinecraftServer f_8924_; // server
    public final String name;
    public final Connection connection;

    public ServerPlayer(MinecraftServer server, String name, Connection connection) {
        this.f_8924_ = server;
        this.name = name;
        this.connection = connection;
    }

    public Component m_7755_() { // getName
        return Component.m_237113_(name);
    }
}
