// Stand-in for Minecraft's dedicated server: accepts players on a localhost port, keeps them in its PlayerList, and
// hands their packets to the mod's channel with the sending player; mod work runs on its one server thread.
package net.minecraft.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    public final ServerSocket socket;

    public MinecraftServer(int port) throws IOException {
        // Binds only to the loopback address, unlike Minecraft's dedicated server, which by
        // default listens on every interface.
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptPlayers, "Server connections");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public PlayerList m_6846_() { // getPlayerList
        return playerList;
    }

    public void execute(Runnable task) {
        serverThread.execute(task);
    }

    private void acceptPlayers() {
        while (!socket.isClosed()) {
            try {
                Connection connection = new Connection(socket.accept());
                ServerPlayer player = new ServerPlayer(this, connection.readLogin(), connection);
                playerList.m_11314_().add(player);
                System.out.println(player.name + " joined the game");
                connection.listen((channel, data) -> NetworkRegistry.receive(channel, data, NetworkDirection.PLAY_TO_SERVER, player, this::execute),
                        () -> playerList.m_11314_().remove(player));
            } catch (IOException e) {
                System.err.println("Connection failed: " + e);
            }
        }
    }
}
