package io.oblavio.voicenote;

public class ForgeClientNetwork {
    public static void handleClientPacket(ForgeNetwork.AudioPacket msg) {
        if (msg.type == 0) {
            VoiceNoteManager.handleHeader(msg.id, msg.sender, msg.duration, msg.totalChunks);
        } else if (msg.type == 1) {
            VoiceNoteManager.handleChunk(msg.id, msg.chunkIndex, msg.chunkData);
        }
    }
}
