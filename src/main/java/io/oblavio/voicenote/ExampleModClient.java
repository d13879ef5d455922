package io.oblavio.voicenote;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class ExampleModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Register client-side packet handlers for audio packets
        ClientPlayNetworking.registerGlobalReceiver(ExampleMod.AUDIO_CHANNEL, (client, handler, buf, responseSender) -> {
            // read packet type
            byte type = buf.readByte();
            // Type 0 is a header and 1 is a chunk; any other type byte is dropped without reading
            // further.
            if (type == 0) {
                // header: messageId, sender, duration, totalChunks
                String messageId = buf.method_10800(32767);
                String sender = buf.method_10800(32767);
                double duration = buf.readDouble();
                int total = buf.readInt();
                // hand off to client manager
                client.execute(() -> VoiceNoteManager.handleHeader(messageId, sender, duration, total));
            } else if (type == 1) {
                String messageId = buf.method_10800(32767);
                int index = buf.readInt();
                byte[] chunk = buf.method_10803(32768);
                // hand off to client manager
                client.execute(() -> VoiceNoteManager.handleChunk(messageId, index, chunk));
            }
        });
    }
}
