// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.client;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The one client on this machine: the player at it and the level it shows. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public Player player;
    public Level level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
