// Stand-in for Forge's NetworkRegistry: the mod channels by name, and the hand-off of an arriving packet to its channel.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<String, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    /**
     * The version supplier and both predicates are ignored, so no protocol check happens, where
     * Forge compares versions during the login handshake.
     */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name);
        CHANNELS.put(name.toString(), channel);
        return channel;
    }

    public static void receive(String channel, byte[] data, NetworkDirection direction, ServerPlayer sender, Executor thread) {
        SimpleChannel target = CHANNELS.get(channel);
        if (target != null) target.receive(data, new NetworkEvent.Context(direction, sender, thread));
    }
}
