// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    /** The client on this machine, taking a packet on its own thread: here, at once. */
    private static final IPayloadContext CLIENT = new IPayloadContext() {
        @Override
        public PacketFlow flow() {
            return PacketFlow.CLIENTBOUND;
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                return CompletableFuture.failedFuture(e);
            }
        }
    };

    /** Encodes the payload; when the player is at this machine's client, the client decodes and handles it. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.PAYLOADS.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload type: " + payload.type().id());
        }
        deliver(player, payload, registration);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, CustomPacketPayload payload,
            PayloadRegistrar.Registration<T> registration) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, (T) payload);
        if (player == Minecraft.getInstance().player) {
            registration.handler().accept(registration.codec().decode(buf), CLIENT);
        }
    }
}
