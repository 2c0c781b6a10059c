// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/**
 * No getServer here, unlike NeoForge.
 */
public class ServerStoppedEvent extends Event {
}
