/*
 * Runs a server on a free port in this JVM with two connections: the shared client as Alice, and a
 * raw connection as Bob whose incoming payloads are decoded into a queue. The test checks that
 * Alice's note reaches Bob as a header followed by its chunks in order, and that it does not come
 * back to her. It also checks that chunks Bob sends out of order are rebuilt by Alice's client.
 */
package io.oblavio.voicenote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Job 6: a server in this JVM, the test client (Alice), and Bob, a bare connection that records what reaches him. */
class NetworkTest {
    private static final String CHANNEL = "examplemod:audio_channel";

    @Test
    void notesTravelThroughTheServerToTheOtherPlayers() throws Exception {
        Minecraft mc = Host.start();
        // Port 0 lets the system pick a free port, which is then read back from the server socket.
        MinecraftServer server = new MinecraftServer(0);
        int port = server.socket.getLocalPort();
        mc.connect("localhost", port);
        BlockingQueue<ForgeNetwork.AudioPacket> toBob = new LinkedBlockingQueue<>();
        Connection bob = Connection.connect("localhost", port, "Bob");
        bob.listen((channel, data) -> {
            FriendlyByteBuf buf = new FriendlyByteBuf(ByteBuffer.wrap(data));
            // The byte in front of each packet is skipped; it matches the 0 that send writes
            // first.
            buf.readByte();
            toBob.add(ForgeNetwork.AudioPacket.decode(buf));
        }, () -> {});
        // Sending waits until the size check sees two entries, so that both Alice and Bob have
        // joined.
        Host.until(() -> server.m_6846_().m_11314_().size() == 2, 5000);

        VoiceNoteManager.VoiceNote note = new VoiceNoteManager.VoiceNote("net-alice", "Alice", Host.tone(350, 7000, 2), 16000);
        VoiceNoteManager.sendVoiceNoteOverNetwork(note);
        ForgeNetwork.AudioPacket header = toBob.poll(5, TimeUnit.SECONDS);
        // 2 s of 16 kHz 16-bit audio is 64000 bytes; 3 chunks fits pieces of at most 24576 bytes
        // (24576 + 24576 + 14848).
        assertEquals("net-alice Alice 2.0 3", header.id + " " + header.sender + " " + header.duration + " " + header.totalChunks);
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            ForgeNetwork.AudioPacket chunk = toBob.poll(5, TimeUnit.SECONDS);
            assertEquals(i, chunk.chunkIndex);
            chunks.write(chunk.chunkData);
        }
        assertArrayEquals(note.audioData, chunks.toByteArray());
        mc.runFor(300);
        // After 300 ms of running, Alice's store still lacks her own note, so the relay did not
        // send it back to her.
        assertNull(VoiceNoteManager.getNote("net-alice"), "the relay sent the note back to its sender");

        byte[] data = Host.tone(250, 6000, 1);
        send(bob, new ForgeNetwork.AudioPacket("net-bob", "Alice", 1.0, 2));
        // One second is 32000 bytes, split at 24576; chunk 1 is sent first, so Alice must place
        // the chunks by index.
        send(bob, new ForgeNetwork.AudioPacket("net-bob", 1, Arrays.copyOfRange(data, 24576, data.length)));
        send(bob, new ForgeNetwork.AudioPacket("net-bob", 0, Arrays.copyOf(data, 24576)));
        Host.until(() -> VoiceNoteManager.getNote("net-bob") != null, 5000);
        assertArrayEquals(data, VoiceNoteManager.getNote("net-bob").audioData);
        // The header claims Alice, yet the note's sender is Bob, the name of the connection that
        // sent it.
        assertEquals("Bob", VoiceNoteManager.getNote("net-bob").sender, "the relay kept the sender name that Bob's header claimed");
        assertEquals("/voicenote gui net-bob", Host.clickCommand());
    }

    private static void send(Connection connection, ForgeNetwork.AudioPacket packet) {
        // The leading 0 byte is the one that Bob's listener skips on the way in.
        FriendlyByteBuf buf = new FriendlyByteBuf(ByteBuffer.allocate(64)).writeByte(0);
        ForgeNetwork.AudioPacket.encode(packet, buf);
        connection.send(CHANNEL, buf.toByteArray());
    }
}
