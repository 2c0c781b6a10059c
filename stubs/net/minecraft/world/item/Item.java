// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.world.item;

/** An item by its id, such as diamond: equal ids are the same item. */
public record Item(String id) {
}
