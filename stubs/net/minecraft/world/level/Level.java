// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public abstract class Level {
    public abstract List<? extends Player> players();

    public Player getPlayerByUUID(UUID uuid) {
        return players().stream().filter(player -> player.getUUID().equals(uuid)).findFirst().orElse(null);
    }
}
