/*
 * Holds one request from a sender player to a receiver player, with a random ID and the creation
 * time fixed when it is constructed. The two ID getters read the UUIDs from the stored player
 * objects each time they are called.
 */
package com.ralsavo.shared_inventory.inventory;

import java.time.Instant;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class ConnectionRequest {
    private final UUID id;
    private final ServerPlayer sender;
    private final ServerPlayer receiver;
    private final Instant createdAt;

    public ConnectionRequest(ServerPlayer sender, ServerPlayer receiver) {
        this.id = UUID.randomUUID();
        this.sender = sender;
        this.receiver = receiver;
        this.createdAt = Instant.now();
    }

    public UUID getId() {
        return id;
    }

    public ServerPlayer getSender() {
        return sender;
    }

    public ServerPlayer getReceiver() {
        return receiver;
    }

    public Instant getCreatedAt() {
        return createdAt;
    }

    public UUID getSenderId() {
        return sender.getUUID();
    }

    public UUID getReceiverId() {
        return receiver.getUUID();
    }
}
