// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.neoforged.neoforge.event.entity.living;

import net.neoforged.bus.api.Event;

/**
 * No entity or drops list here, unlike NeoForge's getDrops.
 */
public class LivingDropsEvent extends Event {
}
