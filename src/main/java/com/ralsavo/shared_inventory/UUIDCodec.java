/*
 * Converts a UUID to and from its canonical text form, both for saved data through a Mojang Codec
 * and for network buffers through a StreamCodec.
 */
package com.ralsavo.shared_inventory;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class UUIDCodec {
    public static final Codec<UUID> CODEC = 
        Codec.STRING.xmap(UUID::fromString, UUID::toString);
    
    public static final StreamCodec<FriendlyByteBuf, UUID> STREAM_CODEC = 
        StreamCodec.of(UUIDCodec::toBytes, UUIDCodec::fromBytes);

    private static void toBytes(FriendlyByteBuf buf, UUID value) {
        // The canonical UUID string is 8-4-4-4-12 hex digits plus four hyphens, giving exactly 36
        // characters, so 36 is a tight maximum.
        buf.writeUtf(value.toString(), 36);
    }
    
    private static UUID fromBytes(FriendlyByteBuf buf) {
        // readUtf rejects strings longer than 36, and UUID.fromString throws on malformed text.
        return UUID.fromString(buf.readUtf(36));
    }
}
