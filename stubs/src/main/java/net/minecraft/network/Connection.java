// Stand-in for Minecraft's network Connection: TCP on localhost, where a packet is its channel id and its bytes.
// A client logs in by sending its player name first.
package net.minecraft.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BiConsumer;

public class Connection {
    private final DataInputStream in;
    private final DataOutputStream out;

    public Connection(Socket socket) throws IOException {
        socket.setTcpNoDelay(true);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public static Connection connect(String host, int port, String playerName) throws IOException {
        Connection connection = new Connection(new Socket(host, port));
        connection.out.writeUTF(playerName);
        connection.out.flush();
        return connection;
    }

    public String readLogin() throws IOException {
        return in.readUTF();
    }

    /**
     * A failed write is only printed and the connection stays open, unlike Minecraft, which
     * disconnects.
     */
    public synchronized void send(String channel, byte[] data) {
        try {
            out.writeUTF(channel);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            System.err.println("Could not send a packet on " + channel + ": " + e);
        }
    }

    /** Hands each arriving packet to the handler on this connection's own thread; onClose runs when it ends. */
    public void listen(BiConsumer<String, byte[]> handler, Runnable onClose) {
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    String channel = in.readUTF();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    handler.accept(channel, data);
                }
            } catch (IOException e) {
                // closed by the other side
            } finally {
                onClose.run();
            }
        }, "Netty IO");
        reader.setDaemon(true);
        reader.start();
    }
}
