package io.oblavio.voicenote.platform.services;

/**
 * Ses notlarını sunucuya gönderen, yükleyiciye özgü ağ katmanı.
 */
public interface IPlatformHelper {
    /**
     * Sent ahead of the chunks; totalChunks is how many indexed chunks follow.
     */
    void sendVoiceNoteHeader(String id, String sender, double duration, int totalChunks);

    void sendVoiceNoteChunk(String id, int index, byte[] data);
}
