// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The players online. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(player -> player.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    /**
     * Names are matched exactly here, while Minecraft's lookup ignores case.
     */
    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getName().getString().equals(name)).findFirst().orElse(null);
    }
}
