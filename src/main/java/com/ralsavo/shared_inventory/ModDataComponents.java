/*
 * Registers one item data component, owner_uuid, that holds a UUID; the supplier resolves only
 * once the registrar has been attached to the mod event bus.
 */
package com.ralsavo.shared_inventory;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {

    public static final DeferredRegister.DataComponents REGISTRAR = 
        DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, SharedInventory.MODID);

    /**
     * The string codec is used when the value is saved, and the stream codec is used when it is
     * synced to clients.
     */
    public static final Supplier<DataComponentType<UUID>> OWNER_UUID =
        REGISTRAR.registerComponentType("owner_uuid", builder -> builder
            .persistent(UUIDCodec.CODEC)
            .networkSynchronized(UUIDCodec.STREAM_CODEC)
    );

}
