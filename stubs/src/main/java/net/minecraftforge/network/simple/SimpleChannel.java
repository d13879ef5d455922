// Stand-in for Forge's SimpleChannel: messages registered by index, encoded with that index as their first byte,
// sent over the client's or a player's Connection, and decoded and handled where they arrive.
package net.minecraftforge.network.simple;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, Message<Object>> byIndex = new ConcurrentHashMap<>();
    private final Map<Class<?>, Message<Object>> byType = new ConcurrentHashMap<>();

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<Object> message = (Message<Object>) (Message<?>) new Message<>(index, encoder, decoder, handler);
        byIndex.put(index, message);
        byType.put(type, message);
    }

    public <M> void sendToServer(M message) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.connection != null) mc.connection.send(name.toString(), encode(message));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        target.player().connection.send(name.toString(), encode(message));
    }

    private byte[] encode(Object message) {
        Message<Object> codec = byType.get(message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf(ByteBuffer.allocate(256)).writeByte(codec.index());
        codec.encoder().accept(message, buf);
        return buf.toByteArray();
    }

    public void receive(byte[] data, NetworkEvent.Context context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(ByteBuffer.wrap(data));
        // An unknown index gives a null codec here and the next line throws, where Forge logs the
        // unknown index and drops the packet.
        Message<Object> codec = byIndex.get(buf.readByte() & 0xFF);
        codec.handler().accept(codec.decoder().apply(buf), () -> context);
    }
}
