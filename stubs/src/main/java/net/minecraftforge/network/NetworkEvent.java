// Stand-in for Forge's NetworkEvent.Context: a received packet's direction and sender, and the thread its work runs on.
package net.minecraftforge.network;

import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private final Executor thread;

        Context(NetworkDirection direction, ServerPlayer sender, Executor thread) {
            this.direction = direction;
            this.sender = sender;
            this.thread = thread;
        }

        /**
         * Returns nothing here; Forge's returns a CompletableFuture of the work.
         */
        public void enqueueWork(Runnable work) {
            thread.execute(work);
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            // the stand-in does not warn about unhandled packets
        }
    }
}
