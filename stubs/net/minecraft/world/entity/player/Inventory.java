// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** A player's 41 slots: 36 of the main inventory, 4 of armour and the offhand. */
public class Inventory {
    private final ItemStack[] items = new ItemStack[41];

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }
}
