// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/**
 * Collects data component types under modid:name, then builds them into the given map when
 * register is called.
 */
public class DeferredRegister {
    public static DataComponents createDataComponents(Map<ResourceLocation, DataComponentType<?>> registry, String modid) {
        return new DataComponents(registry, modid);
    }

    public static class DataComponents {
        private final Map<ResourceLocation, DataComponentType<?>> registry;
        private final String modid;
        private final Map<ResourceLocation, Supplier<DataComponentType<?>>> entries = new LinkedHashMap<>();

        private DataComponents(Map<ResourceLocation, DataComponentType<?>> registry, String modid) {
            this.registry = registry;
            this.modid = modid;
        }

        /** The supplier gives the type back once it is registered, and throws before. */
        @SuppressWarnings("unchecked")
        public <D> Supplier<DataComponentType<D>> registerComponentType(String name,
                UnaryOperator<DataComponentType.Builder<D>> builder) {
            ResourceLocation id = new ResourceLocation(modid, name);
            entries.put(id, () -> builder.apply(DataComponentType.builder()).build());
            return () -> {
                DataComponentType<?> type = registry.get(id);
                if (type == null) {
                    throw new NullPointerException("Registry Object not present: " + id);
                }
                return (DataComponentType<D>) type;
            };
        }

        /** Builds every entry and keeps it in the registry under modid:name. */
        public void register(IEventBus modEventBus) {
            // The bus is ignored and every entry goes into the map at once. NeoForge instead adds
            // a listener to the bus and fills the registry when its registry event fires.
            entries.forEach((id, entry) -> registry.put(id, entry.get()));
        }
    }
}
