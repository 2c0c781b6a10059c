// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class ItemTossEvent extends Event {
    private final Player player;

    public ItemTossEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
