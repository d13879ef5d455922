/*
 * Defines one channel with a single message type that carries either a voice-note header or one
 * audio chunk, tagged by a leading type byte. A client sends each message to the server, and the
 * server's handler stamps the real sender's name on it and relays it to the other players. On
 * those players' clients, the handler passes the message to ForgeClientNetwork. register must run
 * before the channel sends anything.
 */
package io.oblavio.voicenote;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class ForgeNetwork {

    private static final String PROTOCOL_VERSION = "1";

    /**
     * Client and server each accept the other side only when it reports exactly the version string
     * "1".
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("examplemod", "audio_channel"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public static void register() {
        // With only one message registered, its discriminator is 0; any added message would take
        // the next id.
        int id = 0;
        CHANNEL.registerMessage(id++, AudioPacket.class, AudioPacket::encode, AudioPacket::decode, AudioPacket::handle);
    }

    /**
     * Fields that a packet's type does not use keep their default values.
     */
    public static class AudioPacket {
        public final byte type; // 0: Header, 1: Audio Chunk
        public String id;
        public String sender;
        public double duration;
        public int totalChunks;

        public int chunkIndex;
        public byte[] chunkData;

        public AudioPacket(String id, String sender, double duration, int totalChunks) {
            this.type = 0;
            this.id = id;
            this.sender = sender;
            this.duration = duration;
            this.totalChunks = totalChunks;
        }

        public AudioPacket(String id, int chunkIndex, byte[] chunkData) {
            this.type = 1;
            this.id = id;
            this.chunkIndex = chunkIndex;
            this.chunkData = chunkData;
        }

        private AudioPacket(byte type) { this.type = type; }

        public static void encode(AudioPacket msg, FriendlyByteBuf buf) {
            buf.writeByte(msg.type);
            // Fields are written in exactly the order decode reads them back, so changing one side
            // means changing the other.
            if (msg.type == 0) {
                buf.m_130070_(msg.id);
                buf.m_130070_(msg.sender);
                buf.writeDouble(msg.duration);
                buf.writeInt(msg.totalChunks);
            } else {
                buf.m_130070_(msg.id);
                buf.writeInt(msg.chunkIndex);
                buf.m_130087_(msg.chunkData);
            }
        }

        public static AudioPacket decode(FriendlyByteBuf buf) {
            byte t = buf.readByte();
            // Any type byte other than 0 is decoded as a chunk.
            if (t == 0) {
                AudioPacket msg = new AudioPacket(t);
                msg.id = buf.m_130136_(32767);
                msg.sender = buf.m_130136_(32767);
                msg.duration = buf.readDouble();
                msg.totalChunks = buf.readInt();
                return msg;
            } else {
                AudioPacket msg = new AudioPacket(t);
                msg.id = buf.m_130136_(32767);
                msg.chunkIndex = buf.readInt();
                msg.chunkData = buf.m_130101_(32768);
                return msg;
            }
        }

        public static void handle(AudioPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The queued work runs on the main game thread, not on the network thread that
            // delivered the packet.
            ctx.enqueueWork(() -> {
                if (ctx.getDirection().getReceptionSide().isServer()) {
                    // 서버에서 클라이언트로부터 받았을 때 -> 다른 플레이어들에게 전파
                    ServerPlayer sender = ctx.getSender();
                    // Nothing is relayed when the context has no sender or its f_8924_ is null.
                    if (sender != null && sender.f_8924_ != null) {
                        msg.sender = sender.m_7755_().getString(); // 발신자 이름은 실제 보낸 플레이어의 이름
                        for (ServerPlayer player : sender.f_8924_.m_6846_().m_11314_()) {
                            // A reference comparison skips the originating player, so senders
                            // never get their own note back; the same message object goes to every
                            // other player.
                            if (player != sender) {
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
                            }
                        }
                    }
                } else {
                    // 클라이언트에서 패킷 수신
                    ForgeClientNetwork.handleClientPacket(msg);
                }
            });
            // Marks the packet handled at once, before the queued work has run.
            ctx.setPacketHandled(true);
        }
    }
}
