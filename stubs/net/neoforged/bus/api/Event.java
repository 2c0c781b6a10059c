// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.neoforged.bus.api;

public abstract class Event {
}
