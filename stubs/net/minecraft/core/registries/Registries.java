// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;

public class Registries {
    /** The registry of data component types itself, by id; here it stands in for its key too. */
    public static final Map<ResourceLocation, DataComponentType<?>> DATA_COMPONENT_TYPE = new ConcurrentHashMap<>();
}
