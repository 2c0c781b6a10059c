// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.PacketFlow;

/**
 * No player(), unlike NeoForge's context.
 */
public interface IPayloadContext {
    PacketFlow flow();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
