// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player) {
        super(player);
    }

    /**
     * No position or hand, unlike NeoForge's getPos and getHand.
     */
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player) {
            super(player);
        }
    }
}
