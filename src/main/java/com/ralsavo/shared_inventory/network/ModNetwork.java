/*
 * Defines and registers one server-to-client payload that tells the client to add or remove a
 * pairing of two player UUIDs in its shared inventory group state. The payload is written as two
 * UUIDs and then a boolean, and read back in that same order. On arrival, the change is applied to
 * the client manager on the main thread, and any failure is only logged.
 */
package com.ralsavo.shared_inventory.network;

import com.ralsavo.shared_inventory.SharedInventory;
import com.ralsavo.shared_inventory.inventory.ClientSharedInventoryManager;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModNetwork {

    public static final String NETWORK_CHANNEL = "shared_inventory:main";

    public static void register(RegisterPayloadHandlersEvent event) {
        // The channel string is passed as the registrar's version argument for every payload
        // registered through it.
        PayloadRegistrar registrar = event.registrar(NETWORK_CHANNEL);

        // Registering with playToClient limits this payload to the server-to-client direction, and
        // each received packet is handed to its own handle method.
        registrar.playToClient(
                SyncGroupPacket.TYPE,
                SyncGroupPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context)
        );
    }
    
    public static class SyncGroupPacket implements CustomPacketPayload {
        public static final Type<SyncGroupPacket> TYPE = new Type<>(ResourceLocation.parse("shared_inventory:sync"));
        /**
         * The codec simply delegates to the buffer constructor and write, so those two methods
         * alone define the wire layout.
         */
        public static final StreamCodec<FriendlyByteBuf, SyncGroupPacket> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public SyncGroupPacket decode(FriendlyByteBuf buf) {
                return new SyncGroupPacket(buf);
            }
            @Override
            public void encode(FriendlyByteBuf buf, SyncGroupPacket packet) {
                packet.write(buf);
            }
        };
        
        private final UUID playerId1;
        private final UUID playerId2;
        private final boolean isAdding;
        
        public SyncGroupPacket(UUID playerId1, UUID playerId2, boolean isAdding) {
            this.playerId1 = playerId1;
            this.playerId2 = playerId2;
            this.isAdding = isAdding;
        }
        
        public SyncGroupPacket(FriendlyByteBuf buf) {
            // The read order must mirror write exactly (first UUID, second UUID, flag); reordering
            // one side without the other misreads every field.
            this.playerId1 = buf.readUUID();
            this.playerId2 = buf.readUUID();
            this.isAdding = buf.readBoolean();
        }
        
        public void write(FriendlyByteBuf buf) {
            buf.writeUUID(this.playerId1);
            buf.writeUUID(this.playerId2);
            buf.writeBoolean(this.isAdding);
        }
        
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
        
        public void handle(IPayloadContext context) {
            // Only clientbound deliveries are acted on; in any other flow, the packet is ignored.
            if (context.flow().isClientbound()) {
                // enqueueWork runs the manager update on the main game thread rather than the
                // network thread.
                context.enqueueWork(() -> {
                    ClientSharedInventoryManager manager = ClientSharedInventoryManager.getInstance();
                    if (isAdding) {
                        if (this.playerId1 != null && this.playerId2 != null) {
                            manager.addGroupMember(this.playerId1, this.playerId2);
                        }
                    } else {
                        if (this.playerId1 != null && this.playerId2 != null) {
                            manager.removeGroupMember(this.playerId1, this.playerId2);
                        }
                    }
                }).exceptionally(e -> {
                    // Returning null completes the future normally after logging, so a failed
                    // update does not propagate further.
                    SharedInventory.LOGGER.error("Error handling SyncGroupPacket", e);
                    return null;
                });
            }
        }
    }
}
