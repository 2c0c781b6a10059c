// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Writes and reads UUIDs, booleans and strings in a Netty buffer, but puts a four-byte int before
 * each string where Minecraft writes a VarInt.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeUUID(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits());
        source.writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public void writeBoolean(boolean value) {
        source.writeBoolean(value);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeUtf(String string, int maxLength) {
        checkLength(string, maxLength);
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        source.writeInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        String string = source.readCharSequence(source.readInt(), StandardCharsets.UTF_8).toString();
        checkLength(string, maxLength);
        return string;
    }

    private static void checkLength(String string, int maxLength) {
        if (string.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        }
    }
}
