// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the game's stacks, these can never change their count, and components sit in a plain map
 * keyed by name such as "damage".
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(new Item("air"), 0);

    private final Item item;
    private final int count;
    private final Map<String, Object> components;

    public ItemStack(Item item, int count) {
        this(item, count, new HashMap<>());
    }

    private ItemStack(Item item, int count, Map<String, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return count <= 0 || item.id().equals("air");
    }

    public Item getItem() {
        return isEmpty() ? EMPTY.item : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public int getDamageValue() {
        return (Integer) components.getOrDefault("damage", 0);
    }

    public Map<String, Object> getComponents() {
        return components;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.item.equals(b.item) && a.count == b.count && a.components.equals(b.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem().id();
    }
}
