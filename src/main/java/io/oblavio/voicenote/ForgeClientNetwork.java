/*
 * Client-side bridge to the Forge channel. Outgoing header and chunk calls become AudioPacket
 * messages sent to the server, and packets arriving on the client are routed by their type byte
 * back to VoiceNoteManager.
 */
package io.oblavio.voicenote;

import io.oblavio.voicenote.platform.services.IPlatformHelper;

public class ForgeClientNetwork implements IPlatformHelper {
    @Override
    public void sendVoiceNoteHeader(String id, String sender, double duration, int totalChunks) {
        ForgeNetwork.CHANNEL.sendToServer(new ForgeNetwork.AudioPacket(id, sender, duration, totalChunks));
    }

    @Override
    public void sendVoiceNoteChunk(String id, int index, byte[] data) {
        ForgeNetwork.CHANNEL.sendToServer(new ForgeNetwork.AudioPacket(id, index, data));
    }

    /**
     * Packets whose type is neither 0 nor 1 are dropped without any action.
     */
    public static void handleClientPacket(ForgeNetwork.AudioPacket msg) {
        if (msg.type == 0) {
            VoiceNoteManager.handleHeader(msg.id, msg.sender, msg.duration, msg.totalChunks);
        } else if (msg.type == 1) {
            VoiceNoteManager.handleChunk(msg.id, msg.chunkIndex, msg.chunkData);
        }
    }
}
