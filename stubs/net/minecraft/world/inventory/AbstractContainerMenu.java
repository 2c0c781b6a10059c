// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    private ItemStack carried = ItemStack.EMPTY;

    /** The stack held on the cursor. */
    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /** Sends the changed slots to the player's screen; there is no screen here. */
    public void broadcastChanges() {
    }
}
