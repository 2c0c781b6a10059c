// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PayloadRegistrar {
    /** Every payload registered, by the id of its type. */
    public static final Map<ResourceLocation, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();

    public record Registration<T extends CustomPacketPayload>(
        StreamCodec<? super FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        // A repeated type id silently replaces the earlier registration here, while NeoForge
        // rejects duplicate registrations with an exception.
        PAYLOADS.put(type.id(), new Registration<>(codec, handler));
        return this;
    }
}
