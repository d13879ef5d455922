/*
 * Feeds headers and chunks straight to VoiceNoteManager, without the network. It pins down which
 * headers are refused, how chunks are assembled, when a partial note is dropped, and that
 * AudioPacket survives encode and decode. The manager's store is shared with the other tests, and
 * each test here uses ids that no other test uses.
 */
package io.oblavio.voicenote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VoiceNoteNetworkRulesTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @Test
    void badHeadersAreRejected() {
        // Each bad case is followed by one chunk at index 0. For the headers that announce one
        // chunk, accepting the header would complete the note at once, and getNote would then find
        // it.
        String[] ids = {"bad id", "a/b", "", "h-chunks0", "h-chunks301", "h-dur0", "h-dur151"};
        int[] chunks = {1, 1, 1, 0, 301, 1, 1};
        double[] durations = {1, 1, 1, 1, 1, 0, 151};
        for (int i = 0; i < ids.length; i++) {
            VoiceNoteManager.handleHeader(ids[i], "Bob", durations[i], chunks[i]);
            VoiceNoteManager.handleChunk(ids[i], 0, new byte[2]);
            assertNull(VoiceNoteManager.getNote(ids[i]), ids[i]);
        }
        // Ids made of letters, digits, -, _, . and + pass, as do 300 chunks and 150 s, so those
        // limits are inclusive while 301 and 151 fail.
        VoiceNoteManager.handleHeader("h-ok_1.2+3", "Bob", 150, 300);
        for (int i = 0; i < 300; i++) VoiceNoteManager.handleChunk("h-ok_1.2+3", i, new byte[2]);
        assertNotNull(VoiceNoteManager.getNote("h-ok_1.2+3"));
    }

    @Test
    void chunksOutOfOrderAndRepeatedGiveTheRightBytesAndDuplicatesAreDropped() {
        VoiceNoteManager.handleHeader("order", "Bob", 1, 3);
        VoiceNoteManager.handleChunk("order", 2, new byte[]{5, 6});
        VoiceNoteManager.handleChunk("order", 0, new byte[]{1, 2});
        // A repeated index keeps the first bytes, {1, 2}, not the later {9, 9}.
        VoiceNoteManager.handleChunk("order", 0, new byte[]{9, 9});
        VoiceNoteManager.handleChunk("order", 1, new byte[]{3, 4});
        VoiceNoteManager.VoiceNote note = VoiceNoteManager.getNote("order");
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, note.audioData);
        assertEquals("Bob", note.sender);

        // A second header from another sender, for an id that is already complete, changes
        // nothing: the same note object remains.
        VoiceNoteManager.handleHeader("order", "Eve", 1, 1);
        VoiceNoteManager.handleChunk("order", 0, new byte[]{7, 7});
        assertSame(note, VoiceNoteManager.getNote("order"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void partialNoteOlderThan30SecondsIsDropped() throws Exception {
        VoiceNoteManager.handleHeader("stale", "Bob", 1, 2);
        VoiceNoteManager.handleChunk("stale", 0, new byte[2]);
        // Reaches the private map incomingNotes and its entries' creationTime by name, so renaming
        // either one breaks this test.
        Field incoming = VoiceNoteManager.class.getDeclaredField("incomingNotes");
        incoming.setAccessible(true);
        Object partial = ((Map<String, Object>) incoming.get(null)).get("stale");
        Field created = partial.getClass().getDeclaredField("creationTime");
        created.setAccessible(true);
        // Ages the partial note to 31 s, past the 30 s limit. After the next header, which is for
        // another id, the missing chunk no longer completes the stale note.
        created.setLong(partial, System.currentTimeMillis() - 31000);

        VoiceNoteManager.handleHeader("fresh", "Bob", 1, 2);
        VoiceNoteManager.handleChunk("stale", 1, new byte[2]);
        assertNull(VoiceNoteManager.getNote("stale"));
    }

    @Test
    void audioPacketsSurviveEncodeAndDecode() {
        // The buffers start at 8 bytes, less than what is written (the chunk's data alone is 16000
        // bytes for 0.5 s), so encoding relies on the buffer growing.
        FriendlyByteBuf buf = new FriendlyByteBuf(ByteBuffer.allocate(8));
        ForgeNetwork.AudioPacket.encode(new ForgeNetwork.AudioPacket("vn-1", "Alice", 2.5, 3), buf);
        ForgeNetwork.AudioPacket header = ForgeNetwork.AudioPacket.decode(new FriendlyByteBuf(ByteBuffer.wrap(buf.toByteArray())));
        // type is 0 for a header and 1 for a chunk.
        assertEquals("0 vn-1 Alice 2.5 3", header.type + " " + header.id + " " + header.sender + " " + header.duration + " " + header.totalChunks);

        buf = new FriendlyByteBuf(ByteBuffer.allocate(8));
        byte[] data = Host.tone(440, 9000, 0.5);
        ForgeNetwork.AudioPacket.encode(new ForgeNetwork.AudioPacket("vn-1", 2, data), buf);
        ForgeNetwork.AudioPacket chunk = ForgeNetwork.AudioPacket.decode(new FriendlyByteBuf(ByteBuffer.wrap(buf.toByteArray())));
        assertEquals("1 vn-1 2", chunk.type + " " + chunk.id + " " + chunk.chunkIndex);
        assertArrayEquals(data, chunk.chunkData);
    }
}
