/*
 * A fixed array of SlotState, one per inventory index, holding a group's shared copy of an
 * inventory. syncFromRealInventory copies one slot from a real Inventory into the state only when
 * the stacks differ, and applyToRealInventory writes a slot back. Indices outside 0..size-1 are
 * ignored, and getSlot returns null for them.
 */
package com.ralsavo.shared_inventory.inventory;

import java.util.UUID;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class SharedInventoryState {
    private final SlotState[] slots;
    private final int size;

    public SharedInventoryState(int size) {
        this.size = size;
        this.slots = new SlotState[size];
        for (int i = 0; i < size; i++) {
            slots[i] = new SlotState();
        }
    }

    public SlotState getSlot(int index) {
        if (index < 0 || index >= size) return null;
        return slots[index];
    }

    public int getSize() {
        return size;
    }

    public void syncFromRealInventory(Inventory realInv, int slot, UUID modifier) {
        if (slot < 0 || slot >= size) return;

        ItemStack realStack = realInv.getItem(slot);
        SlotState state = slots[slot];

        // Equal stacks are left alone, so the version and the modifier change only on a real
        // difference.
        if (!ItemStack.matches(state.getStack(), realStack)) {
            if (!realStack.isEmpty()) {
                state.setStack(realStack.copy(), modifier);
            } else {
                // An emptied slot records a null modifier instead of the given one.
                state.setStack(ItemStack.EMPTY, null);
            }
        }
    }

    public void applyToRealInventory(Inventory realInv, int slot) {
        if (slot < 0 || slot >= size) return;

        SlotState state = slots[slot];
        ItemStack stateStack = state.getStack();

        if (stateStack.isEmpty()) {
            realInv.setItem(slot, ItemStack.EMPTY);
        } else {
            realInv.setItem(slot, stateStack.copy());
        }
    }

    /**
     * Reads indices 0..size-1 from realInv, so realInv must have at least that many slots.
     */
    public void fullSyncFromReal(Inventory realInv, UUID modifier) {
        for (int i = 0; i < size; i++) {
            syncFromRealInventory(realInv, i, modifier);
        }
    }
}
