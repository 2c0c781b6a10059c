/*
 * One shared slot, holding a stack, a version counter and the last modifier's UUID. setStack
 * stores its own copy, or EMPTY, so the caller's later changes to its stack do not reach the slot,
 * and it increments the version each time. copyFrom copies all three fields, including the
 * version, without incrementing.
 */
package com.ralsavo.shared_inventory.inventory;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public class SlotState {
    private ItemStack stack = ItemStack.EMPTY;
    private int version = 0;
    private UUID lastModifier = null;

    public ItemStack getStack() {
        return stack;
    }

    public void setStack(ItemStack stack, UUID modifier) {
        this.stack = stack.isEmpty() ? ItemStack.EMPTY : stack.copy();
        this.version++;
        this.lastModifier = modifier;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public UUID getLastModifier() {
        return lastModifier;
    }

    public boolean isModifiedBy(UUID playerId) {
        return lastModifier != null && lastModifier.equals(playerId);
    }

    public void copyFrom(SlotState other) {
        this.stack = other.stack.isEmpty() ? ItemStack.EMPTY : other.stack.copy();
        this.version = other.version;
        this.lastModifier = other.lastModifier;
    }
}
