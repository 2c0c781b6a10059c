// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND;

    public boolean isClientbound() {
        return this == CLIENTBOUND;
    }
}
