// The stand-in dedicated server program (Minecraft's net.minecraft.server.Main): [--port PORT], 25565 by default.
// It loads the mods as Forge does and serves players on localhost until it is stopped.
package net.minecraft.server;

import net.minecraftforge.fml.ModLoader;

public class Main {
    public static void main(String[] args) throws Exception {
        ModLoader.loadMods();
        MinecraftServer server = new MinecraftServer(args.length > 1 && args[0].equals("--port") ? Integer.parseInt(args[1]) : 25565);
        System.out.println("Server listening on localhost:" + server.socket.getLocalPort());
        Thread.currentThread().join();
    }
}
