// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class Player {
    private final UUID uuid;
    private final String name;
    private final Inventory inventory = new Inventory();
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu();
    private boolean removed;

    protected Player(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Takes no removal reason here, unlike Minecraft's setRemoved(RemovalReason).
     */
    public void setRemoved() {
        removed = true;
    }
}
