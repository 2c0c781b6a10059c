/*
 * Server-side singleton for shared-inventory groups, covering invitations keyed by invitee
 * (30-second expiry), membership, and each group's SharedInventoryState of 41 slots. Accepting an
 * invite creates the group on its first acceptance, seeding the state from the inviter's
 * inventory. It then drops the joiner's items, copies the state into the joiner and sends
 * SyncGroupPacket to every member pair. onInventoryChanged compares slot hashes with the previous
 * snapshot and pushes a slot to the state and the other members once it has stayed unchanged for
 * at least 40 ms. Leaving, kicks and disconnects clear the departing player's inventory, and a
 * leader leaving disbands the whole group.
 */
package com.ralsavo.shared_inventory.inventory;

import com.ralsavo.shared_inventory.SharedInventory;
import com.ralsavo.shared_inventory.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class SharedInventoryManager {
    private static SharedInventoryManager instance;

    /**
     * One group; the same instance is mapped from each member's UUID in playerGroups. stateLock
     * guards state and syncLock serializes sync passes; both are taken with tryLock, so a pass
     * that meets contention is skipped instead of waiting.
     */
    public static class GroupInfo {
        public UUID leader;
        public final Set<UUID> members = ConcurrentHashMap.newKeySet();
        public final SharedInventoryState state;
        public final ReentrantLock stateLock = new ReentrantLock();
        public final ReentrantLock syncLock = new ReentrantLock();
        /**
         * Set for the length of a syncWithGroup pass, so a pass started by a different player
         * returns at once.
         */
        public volatile boolean isSyncing = false;
        public volatile UUID currentSyncPlayer = null;

        public GroupInfo(UUID leader) {
            this.leader = leader;
            this.members.add(leader);
            this.state = new SharedInventoryState(INVENTORY_SIZE);
        }

        public boolean isLeader(UUID playerId) {
            return leader.equals(playerId);
        }

        public boolean isMember(UUID playerId) {
            return members.contains(playerId);
        }

        public int size() {
            return members.size();
        }
    }

    /**
     * Keyed by invitee UUID, so a player holds at most one invite. Expired entries stay until
     * hasPendingInvite, acceptInvite or declineInvite removes them or invitePlayer overwrites
     * them.
     */
    public final Map<UUID, InviteData> pendingInvites = new ConcurrentHashMap<>();

    public static class InviteData {
        public final UUID inviterId;
        public final long timestamp;
        public static final long EXPIRY_MS = 30000L;

        public InviteData(UUID inviterId) {
            this.inviterId = inviterId;
            this.timestamp = System.currentTimeMillis();
        }

        public boolean isExpired() {
            // Strictly greater than 30000 ms: an invite that is exactly 30 s old still counts as
            // valid.
            return System.currentTimeMillis() - timestamp > EXPIRY_MS;
        }
    }

    /**
     * Maps each member UUID to its shared GroupInfo; getGroup falls back to scanning member sets.
     */
    private final Map<UUID, GroupInfo> playerGroups = new ConcurrentHashMap<>();

    /**
     * Per player, the slot hashes seen on the last onInventoryChanged call.
     */
    private final Map<UUID, int[]> playerInventoryHashes = new ConcurrentHashMap<>();

    /**
     * Per player and slot, the time of the latest detected change, or null when no sync is
     * waiting; the boxed Long allows that null.
     */
    private final Map<UUID, Long[]> slotLastChange = new ConcurrentHashMap<>();

    /**
     * Example: a slot changes at t=1000. A call at t=1020 sees it unchanged with 20 ms elapsed and
     * waits; a call at t=1050 sees 50 ms elapsed, which is at least 40, so it syncs.
     */
    private static final long SYNC_DELAY_MS = 40;

    private static final int MAX_GROUP_SIZE = 10;
    /**
     * Covers Inventory.getItem indices 0 to 40 (main, armor and offhand), and also sizes each
     * group state.
     */
    private static final int INVENTORY_SIZE = 41;

    public static SharedInventoryManager getInstance() {
        if (instance == null) {
            instance = new SharedInventoryManager();
        }
        return instance;
    }

    /**
     * Empty slots hash to 0, and any other stack hashes from its item, count, damage and
     * components. Equal hashes are read as "unchanged", so a hash collision between two different
     * stacks goes unnoticed.
     */
    private int[] computeInventoryHash(ServerPlayer player) {
        Inventory inv = player.getInventory();
        int[] hash = new int[INVENTORY_SIZE];
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) {
                hash[i] = 0;
            } else {
                hash[i] = Objects.hash(
                        stack.getItem().hashCode(),
                        stack.getCount(),
                        stack.getDamageValue(),
                        stack.getComponents().hashCode()
                );
            }
        }
        return hash;
    }

    /**
     * Spawns a copy of each non-empty stack at the player before emptying its slot, so the items
     * stay in the world. broadcastChanges then pushes the emptied slots to the client.
     */
    private void dropPlayerInventory(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) {
                player.spawnAtLocation(player.level(), stack.copy());
                inv.setItem(i, ItemStack.EMPTY);
            }
        }

        player.containerMenu.broadcastChanges();
    }

    /**
     * Unlike dropPlayerInventory, the items are discarded and nothing is spawned.
     */
    private void clearPlayerInventory(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            inv.setItem(i, ItemStack.EMPTY);
        }

        player.containerMenu.broadcastChanges();
    }

    /**
     * An inviter already in a group must be its leader with fewer than 10 members. An inviter with
     * no group may still invite and becomes leader when the invite is accepted. The target must
     * have no group and no unexpired invite; an expired invite is overwritten.
     */
    public boolean invitePlayer(ServerPlayer inviter, ServerPlayer target) {
        if (inviter.getUUID().equals(target.getUUID())) return false;
        if (playerGroups.containsKey(inviter.getUUID())) {
            GroupInfo group = playerGroups.get(inviter.getUUID());
            if (!group.isLeader(inviter.getUUID()) || group.size() >= MAX_GROUP_SIZE) {
                return false;
            }
        }
        if (playerGroups.containsKey(target.getUUID())) return false;

        InviteData existing = pendingInvites.get(target.getUUID());
        if (existing != null && !existing.isExpired()) return false;

        pendingInvites.put(target.getUUID(), new InviteData(inviter.getUUID()));
        return true;
    }

    public boolean acceptInvite(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // The invite is removed before any check, so each failure path below still uses it up.
        InviteData invite = pendingInvites.remove(playerId);
        if (invite == null || invite.isExpired()) {
            return false;
        }

        UUID inviterId = invite.inviterId;
        ServerPlayer inviter = SharedInventory.getCurrentServer().getPlayerList().getPlayer(inviterId);

        if (inviter == null) {
            return false;
        }

        GroupInfo group = playerGroups.get(inviterId);
        if (group == null) {

            group = new GroupInfo(inviterId);
            playerGroups.put(inviterId, group);
            // The inviter's current items become the group's starting content.
            group.state.fullSyncFromReal(inviter.getInventory(), inviterId);
            playerInventoryHashes.put(inviterId, computeInventoryHash(inviter));
            slotLastChange.put(inviterId, new Long[INVENTORY_SIZE]);
        }

        // A freshly created group has one member, so only an existing group can fail here.
        if (group.size() >= MAX_GROUP_SIZE) {
            return false;
        }

        // The joiner's own items go into the world before their slots are overwritten with the
        // group's items.
        dropPlayerInventory(player);

        group.members.add(playerId);
        playerGroups.put(playerId, group);
        // This snapshot is taken of the emptied inventory. Slots then filled by syncPlayerToState
        // show as changed on the next onInventoryChanged, and after 40 ms syncSingleSlot finds
        // them equal to the state and writes nothing.
        playerInventoryHashes.put(playerId, computeInventoryHash(player));
        slotLastChange.put(playerId, new Long[INVENTORY_SIZE]);

        // If the joiner is holding a stack on the cursor, this writes nothing and the joiner stays
        // empty until later slot syncs reach them.
        syncPlayerToState(player, group.state);

        sendGroupPacket(group, true);

        inviter.sendSystemMessage(Component.translatable("command.inv.accept.accepted", player.getName()));

        // The joiner and the inviter are skipped because the inviter was already told above.
        for (UUID memberId : group.members) {
            if (!memberId.equals(playerId) && !memberId.equals(inviterId)) {
                ServerPlayer member = SharedInventory.getCurrentServer().getPlayerList().getPlayer(memberId);
                if (member != null) {
                    member.sendSystemMessage(Component.translatable("command.inv.accept.joined_notify", player.getName()));
                }
            }
        }

        return true;
    }

    public boolean declineInvite(ServerPlayer player) {
        return pendingInvites.remove(player.getUUID()) != null;
    }

    /**
     * On an expired invite, both players are told and the entry is removed, so each expiry is
     * announced once, on the first check after it lapses.
     */
    public boolean hasPendingInvite(ServerPlayer player) {
        InviteData invite = pendingInvites.get(player.getUUID());
        if (invite != null && !invite.isExpired()) {
            return true;
        }
        if (invite != null) {
            player.sendSystemMessage(Component.translatable("command.inv.invite.expired_player"));
            ServerPlayer inviter = SharedInventory.getCurrentServer().getPlayerList().getPlayer(invite.inviterId);
            if (inviter != null) {
                inviter.sendSystemMessage(Component.translatable("command.inv.invite.expired_leader", player.getName()));
            }
            pendingInvites.remove(player.getUUID());
        }
        return false;
    }

    /**
     * Has no side effects, unlike hasPendingInvite; an expired invite simply yields null.
     */
    public UUID getInviteSender(ServerPlayer player) {
        InviteData invite = pendingInvites.get(player.getUUID());
        return invite != null && !invite.isExpired() ? invite.inviterId : null;
    }

    public boolean kickPlayer(ServerPlayer leader, ServerPlayer playerToRemove) {
        GroupInfo group = getGroup(leader.getUUID());
        // Only the leader may kick, and only a member other than the leader.
        if (group == null || !group.isLeader(leader.getUUID()) || !group.isMember(playerToRemove.getUUID()) || group.isLeader(playerToRemove.getUUID())) {
            return false;
        }

        UUID kickedPlayerId = playerToRemove.getUUID();

        clearPlayerInventory(playerToRemove);

        group.members.remove(kickedPlayerId);
        // The kicked player is removed before sendGroupPacket, so only the remaining pairs get
        // connect=true packets and the kicked player receives none.
        playerGroups.remove(kickedPlayerId);

        sendGroupPacket(group, true);

        return true;
    }

    public void leaveGroup(ServerPlayer player) {
        GroupInfo group = getGroup(player.getUUID());
        if (group == null) return;

        // When the leader leaves, the whole group is disbanded rather than handing over
        // leadership.
        if (group.isLeader(player.getUUID())) {
            disbandGroup(player);
            return;
        }

        clearPlayerInventory(player);

        UUID leavingPlayerId = player.getUUID();
        group.members.remove(leavingPlayerId);
        playerGroups.remove(leavingPlayerId);
        sendGroupPacket(group, true);
    }

    public void disbandGroup(ServerPlayer leader) {
        GroupInfo group = getGroup(leader.getUUID());
        if (group == null || !group.isLeader(leader.getUUID())) return;

        // Iterates over a copy of the members; every online member except the leader is cleared,
        // and the leader keeps their items.
        for (UUID memberId : new HashSet<>(group.members)) {
            if (!memberId.equals(leader.getUUID())) {
                ServerPlayer member = SharedInventory.getCurrentServer().getPlayerList().getPlayer(memberId);
                if (member != null) {
                    clearPlayerInventory(member);
                }
            }
        }

        // Sent before the mappings are removed, because the packets are built from the member
        // list. Each pair gets connect=false.
        sendGroupPacket(group, false);

        for (UUID memberId : group.members) {
            playerGroups.remove(memberId);
        }
    }

    /**
     * Sends one packet per unordered pair to both players in it. For members A, B and C the pairs
     * are AB, AC and BC, so each member receives two packets, one naming each other member.
     * Offline players are skipped.
     */
    private void sendGroupPacket(GroupInfo group, boolean connect) {
        List<UUID> memberList = new ArrayList<>(group.members);
        for (int i = 0; i < memberList.size(); i++) {
            for (int j = i + 1; j < memberList.size(); j++) {
                ModNetwork.SyncGroupPacket packet = new ModNetwork.SyncGroupPacket(
                        memberList.get(i),
                        memberList.get(j),
                        connect
                );
                ServerPlayer p1 = SharedInventory.getCurrentServer().getPlayerList().getPlayer(memberList.get(i));
                ServerPlayer p2 = SharedInventory.getCurrentServer().getPlayerList().getPlayer(memberList.get(j));
                if (p1 != null) PacketDistributor.sendToPlayer(p1, packet);
                if (p2 != null) PacketDistributor.sendToPlayer(p2, packet);
            }
        }
    }

    public void onInventoryChanged(ServerPlayer player) {
        GroupInfo group = getGroup(player.getUUID());
        if (group == null) return;

        UUID playerId = player.getUUID();
        int[] newHash = computeInventoryHash(player);
        int[] oldHash = playerInventoryHashes.get(playerId);

        Long[] lastChange = slotLastChange.computeIfAbsent(playerId, k -> new Long[INVENTORY_SIZE]);
        long now = System.currentTimeMillis();

        for (int i = 0; i < INVENTORY_SIZE; i++) {
            // With no previous snapshot, every slot counts as changed, so nothing syncs on that
            // first call.
            boolean slotChanged = (oldHash == null) || (oldHash[i] != newHash[i]);
            // A slot syncs only on a later call that finds it unchanged, so a slot whose last
            // change is followed by no further call stays unsynced.
            if (slotChanged) {
                lastChange[i] = now;
            } else if (lastChange[i] != null) {
                long elapsed = now - lastChange[i];
                if (elapsed >= SYNC_DELAY_MS) {
                    syncSingleSlot(player, group, playerId, i);
                    // Cleared even when syncSingleSlot could not take its locks, so that slot
                    // waits for its next change before it syncs again.
                    lastChange[i] = null;
                }
            }
        }

        playerInventoryHashes.put(playerId, newHash.clone());
    }

    /**
     * Copies one real slot into the group state and to the other members, but only when it differs
     * from the state; the writer is recorded as the slot's modifier.
     */
    private void syncSingleSlot(ServerPlayer player, GroupInfo group, UUID playerId, int slotIndex) {
        if (!group.syncLock.tryLock()) return;
        try {
            if (!group.stateLock.tryLock()) return;
            try {
                Inventory playerInv = player.getInventory();
                ItemStack realStack = playerInv.getItem(slotIndex);

                SlotState slotState = group.state.getSlot(slotIndex);
                ItemStack groupStack = slotState.getStack();

                if (!ItemStack.matches(realStack, groupStack)) {
                    slotState.setStack(realStack.copy(), playerId);
                    applySlotToOtherPlayers(group, slotIndex, realStack, playerId);
                }
            } finally {
                group.stateLock.unlock();
            }
        } finally {
            group.syncLock.unlock();
        }
    }

    private void syncWithGroup(ServerPlayer player, GroupInfo group, UUID playerId) {
        // A pass already running for another player makes this call return without syncing.
        if (group.isSyncing && group.currentSyncPlayer != null && !group.currentSyncPlayer.equals(playerId)) {
            return;
        }
        if (!group.syncLock.tryLock()) {
            return;
        }
        try {
            group.isSyncing = true;
            group.currentSyncPlayer = playerId;

            // Returning here still runs the outer finally, which resets the flags and releases
            // syncLock.
            if (!group.stateLock.tryLock()) {
                return;
            }
            try {
                Inventory playerInv = player.getInventory();
                for (int i = 0; i < INVENTORY_SIZE; i++) {
                    ItemStack realStack = playerInv.getItem(i);
                    SlotState slotState = group.state.getSlot(i);
                    ItemStack groupStack = slotState.getStack();

                    if (!ItemStack.matches(realStack, groupStack)) {
                        slotState.setStack(realStack.copy(), playerId);
                        applySlotToOtherPlayers(group, i, realStack, playerId);
                    }
                }
            } finally {
                group.stateLock.unlock();
            }
        } finally {
            group.isSyncing = false;
            group.currentSyncPlayer = null;
            group.syncLock.unlock();
        }
    }

    /**
     * Skips the modifier, offline members and any member holding a cursor stack; those members
     * keep their old content in that slot. No broadcastChanges is sent here.
     */
    private void applySlotToOtherPlayers(GroupInfo group, int slotIndex, ItemStack newStack, UUID modifierId) {
        for (UUID memberId : group.members) {
            if (memberId.equals(modifierId)) continue;
            ServerPlayer member = SharedInventory.getCurrentServer().getPlayerList().getPlayer(memberId);
            if (member != null && member.containerMenu.getCarried().isEmpty()) {
                Inventory memberInv = member.getInventory();

                ItemStack currentStack = memberInv.getItem(slotIndex);
                if (!ItemStack.matches(currentStack, newStack)) {
                    memberInv.setItem(slotIndex,
                            newStack.isEmpty() ? ItemStack.EMPTY : newStack.copy());
                }
            }
        }
    }

    public void processPendingSyncs() {
    }

    /**
     * Overwrites each differing slot with a copy of the state's stack; does nothing if a cursor
     * stack is held.
     */
    private void syncPlayerToState(ServerPlayer player, SharedInventoryState state) {
        if (!player.containerMenu.getCarried().isEmpty()) {
            return;
        }

        Inventory inv = player.getInventory();
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            SlotState slotState = state.getSlot(i);
            ItemStack stateStack = slotState.getStack();
            ItemStack currentStack = inv.getItem(i);

            if (!ItemStack.matches(currentStack, stateStack)) {
                inv.setItem(i, stateStack.isEmpty() ? ItemStack.EMPTY : stateStack.copy());
            }
        }
        player.containerMenu.broadcastChanges();
    }

    public boolean transferLeadership(ServerPlayer currentLeader, ServerPlayer newLeader) {
        GroupInfo group = getGroup(currentLeader.getUUID());
        if (group == null || !group.isLeader(currentLeader.getUUID()) || !group.isMember(newLeader.getUUID())) {
            return false;
        }
        // Only the leader field changes; members and state stay as they are.
        group.leader = newLeader.getUUID();
        playerGroups.put(newLeader.getUUID(), group);
        return true;
    }

    /**
     * Tries a direct map lookup first and then scans the member sets of every group.
     */
    public boolean isInGroup(UUID playerId) {
        if (playerGroups.containsKey(playerId)) return true;
        for (GroupInfo group : playerGroups.values()) {
            if (group.isMember(playerId)) return true;
        }
        return false;
    }

    public GroupInfo getGroup(UUID playerId) {
        GroupInfo group = playerGroups.get(playerId);
        if (group != null) return group;
        for (GroupInfo g : playerGroups.values()) {
            if (g.isMember(playerId)) return g;
        }
        return null;
    }

    public boolean isLeader(UUID playerId) {
        GroupInfo group = getGroup(playerId);
        return group != null && group.isLeader(playerId);
    }

    /**
     * Clears only the server-side maps; it sends no packets and leaves player inventories
     * untouched.
     */
    public void closeAllConnections() {
        playerGroups.clear();
        pendingInvites.clear();
        playerInventoryHashes.clear();
        slotLastChange.clear();
    }

    public void onPlayerDisconnect(ServerPlayer player) {
        GroupInfo group = getGroup(player.getUUID());
        if (group == null) return;

        // Follows the same path as leaveGroup: a leader who disconnects disbands the group, and
        // any other member is cleared and removed.
        if (group.isLeader(player.getUUID())) {
            disbandGroup(player);
            return;
        }

        clearPlayerInventory(player);

        group.members.remove(player.getUUID());
        playerGroups.remove(player.getUUID());
        sendGroupPacket(group, true);
    }
}
