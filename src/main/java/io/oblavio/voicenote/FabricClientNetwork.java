/*
 * Builds and sends the two audio packet kinds on the shared audio channel: a header tagged with
 * type byte 0 and a data chunk tagged with 1, each in a fresh buffer.
 */
package io.oblavio.voicenote;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;

/**
 * Utilities for sending custom packets from the client side on Fabric.
 */
public class FabricClientNetwork {

    public static void sendHeader(String messageId, String sender, double duration, int totalChunks) {
        class_2540 buf = PacketByteBufs.create();
        // The type byte comes first because the receiving handler reads it to choose a branch,
        // then reads the fields in exactly this order.
        buf.writeByte(0);
        buf.method_10814(messageId);
        buf.method_10814(sender);
        buf.writeDouble(duration);
        buf.writeInt(totalChunks);
        ClientPlayNetworking.send(ExampleMod.AUDIO_CHANNEL, buf);
    }

    public static void sendChunk(String messageId, int index, byte[] data) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeByte(1);
        buf.method_10814(messageId);
        // The index goes with each chunk so that chunks can be matched to their position within
        // the message.
        buf.writeInt(index);
        buf.method_10813(data);
        ClientPlayNetworking.send(ExampleMod.AUDIO_CHANNEL, buf);
    }
}
