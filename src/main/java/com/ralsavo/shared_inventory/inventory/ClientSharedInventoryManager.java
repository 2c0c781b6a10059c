/*
 * Client-side singleton that tracks which player UUIDs belong to the local shared-inventory group
 * and caches the Player entities found for them. Membership arrives as pairs of UUIDs, and every
 * add or remove also drops the cached entries for both IDs so the next lookup resolves them again.
 * getPlayerByUUID returns a cached player while it is not removed, and otherwise looks the player
 * up in the current client level and caches any hit.
 */
package com.ralsavo.shared_inventory.inventory;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class ClientSharedInventoryManager {
    private static ClientSharedInventoryManager instance;
    private final Set<UUID> groupMembers = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Player> cachedPlayers = new ConcurrentHashMap<>();

    private ClientSharedInventoryManager() {
    }

    public static ClientSharedInventoryManager getInstance() {
        if (instance == null) {
            instance = new ClientSharedInventoryManager();
        }
        return instance;
    }

    public void addGroupMember(UUID playerId, UUID memberId) {
        groupMembers.add(playerId);
        groupMembers.add(memberId);
        cachedPlayers.remove(playerId);
        cachedPlayers.remove(memberId);
    }

    public void removeGroupMember(UUID playerId, UUID memberId) {
        groupMembers.remove(playerId);
        groupMembers.remove(memberId);
        cachedPlayers.remove(playerId);
        cachedPlayers.remove(memberId);
        // When there is no local player or the set has become empty, isInGroup is false and all
        // remaining members and cached players are cleared, even entries that were not part of
        // this pair.
        if (!isInGroup()) {
            groupMembers.clear();
            cachedPlayers.clear();
        }
    }

    public boolean isInGroup() {
        return Minecraft.getInstance().player != null && !groupMembers.isEmpty();
    }

    public Set<UUID> getGroupMembers() {
        // Returns an immutable snapshot, so callers can neither change the live set nor see later
        // updates.
        return Set.copyOf(groupMembers);
    }

    public Player getPlayerByUUID(UUID uuid) {
        if (uuid == null) {
            return null;
        }

        Player cached = cachedPlayers.get(uuid);
        // A removed entity is treated as a miss, so it is looked up again instead of being
        // returned stale.
        if (cached != null && !cached.isRemoved()) {
            return cached;
        }

        // This needs a loaded client level, because level is read without a null check.
        Player player = Minecraft.getInstance().level.getPlayerByUUID(uuid);
        if (player != null) {
            cachedPlayers.put(uuid, player);
        }
        return player;
    }

    public void clearAll() {
        groupMembers.clear();
        cachedPlayers.clear();
    }
}
