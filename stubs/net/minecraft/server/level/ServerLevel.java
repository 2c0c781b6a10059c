// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /** The stacks dropped on the ground. */
    public final List<ItemStack> droppedItems = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers();
    }
}
