/*
 * Builds the /inv command tree and implements each subcommand as a thin layer over the
 * SharedInventoryManager singleton. Every handler except help first rejects non-player sources. It
 * then runs its own checks in order, sending a translated message and returning 0 at the first
 * failure. Once the checks pass, it acts through the manager, messages the players involved and
 * returns 1, which is the result Brigadier reports. Online members are found through the server
 * reference kept by SharedInventory.
 */
package com.ralsavo.shared_inventory.command;

import com.ralsavo.shared_inventory.SharedInventory;
import com.ralsavo.shared_inventory.inventory.SharedInventoryManager;
import com.mojang.brigadier.CommandDispatcher;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ModCommands {

    /**
     * Called once per command registration event. Subcommands taking a player use
     * EntityArgument.player(), so Brigadier resolves and validates the online target before the
     * handler runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 0 lets any player run every /inv subcommand; role checks such as
        // leader-only actions are done inside the handlers.
        dispatcher.register(
            Commands.literal("inv")
                .requires(source -> source.hasPermission(0))

                .then(Commands.literal("help")
                    .executes(ctx -> showHelp(ctx.getSource())))

                .then(Commands.literal("invite")
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> invitePlayer(ctx.getSource(), 
                            EntityArgument.getPlayer(ctx, "player")))))

                .then(Commands.literal("accept")
                    .executes(ctx -> acceptInvite(ctx.getSource())))

                .then(Commands.literal("decline")
                    .executes(ctx -> declineInvite(ctx.getSource())))

                .then(Commands.literal("kick")
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> kickPlayer(ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "player")))))

                .then(Commands.literal("leave")
                    .executes(ctx -> leaveGroup(ctx.getSource())))

                .then(Commands.literal("disband")
                    .executes(ctx -> disbandGroup(ctx.getSource())))

                .then(Commands.literal("list")
                    .executes(ctx -> listMembers(ctx.getSource())))

                .then(Commands.literal("transfer")
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> transferLeadership(ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "player")))))
        );
    }

    /**
     * Lines are sent in order; the false flag keeps them from being broadcast to operators.
     */
    private static int showHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable("command.inv.help.line1"), false);
        source.sendSuccess(() -> Component.translatable("command.inv.help.line2"), false);
        source.sendSuccess(() -> Component.translatable("command.inv.help.line3"), false);
        source.sendSuccess(() -> Component.translatable("command.inv.help.line4"), false);
        source.sendSuccess(() -> Component.translatable("command.inv.help.line5"), false);
        source.sendSuccess(() -> Component.translatable("command.inv.help.line6"), false);
        source.sendSuccess(() -> Component.translatable("command.inv.help.line7"), false);
        source.sendSuccess(() -> Component.translatable("command.inv.help.line8"), false);
        return 1;
    }

    /**
     * The order of checks matters for the message the sender sees: self-invite is rejected before
     * group membership, and only then is the manager asked to record the invite.
     */
    private static int invitePlayer(CommandSourceStack source, ServerPlayer target) {
        if (!source.isPlayer()) {
            source.sendSuccess(() -> Component.translatable("command.inv.only_players"), false);
            return 0;
        }

        ServerPlayer sender = source.getPlayer();
        SharedInventoryManager manager = SharedInventoryManager.getInstance();

        // Compares UUIDs rather than entity references, so the same player is caught even if the
        // entity object differs.
        if (sender.getUUID().equals(target.getUUID())) {
            sender.sendSystemMessage(Component.translatable("command.inv.invite.self"));
            return 0;
        }

        if (manager.isInGroup(target.getUUID())) {
            sender.sendSystemMessage(Component.translatable("command.inv.invite.already_in_group"));
            return 0;
        }

        // A false result here covers any refusal inside the manager that the earlier checks did
        // not already catch.
        if (!manager.invitePlayer(sender, target)) {
            sender.sendSystemMessage(Component.translatable("command.inv.invite.failed"));
            return 0;
        }

        // The target gets three messages: who invited them, how to accept, and a warning, all
        // after the invite is stored.
        sender.sendSystemMessage(Component.translatable("command.inv.invite.sent", target.getName()));
        target.sendSystemMessage(Component.translatable("command.inv.invite.received", sender.getName()));
        target.sendSystemMessage(Component.translatable("command.inv.invite.use_accept"));
        target.sendSystemMessage(Component.translatable("command.inv.invite.warning"));
        
        return 1;
    }

    private static int acceptInvite(CommandSourceStack source) {
        if (!source.isPlayer()) {
            source.sendSuccess(() -> Component.translatable("command.inv.only_players"), false);
            return 0;
        }

        ServerPlayer player = source.getPlayer();
        SharedInventoryManager manager = SharedInventoryManager.getInstance();

        // Checked separately so a missing invite gets its own message, distinct from a failed
        // accept.
        if (!manager.hasPendingInvite(player)) {
            player.sendSystemMessage(Component.translatable("command.inv.accept.no_invite"));
            return 0;
        }

        if (!manager.acceptInvite(player)) {
            player.sendSystemMessage(Component.translatable("command.inv.accept.failed"));
            return 0;
        }

        player.sendSystemMessage(Component.translatable("command.inv.accept.success"));
        return 1;
    }

    private static int declineInvite(CommandSourceStack source) {
        if (!source.isPlayer()) {
            source.sendSuccess(() -> Component.translatable("command.inv.only_players"), false);
            return 0;
        }

        ServerPlayer player = source.getPlayer();
        SharedInventoryManager manager = SharedInventoryManager.getInstance();

        if (!manager.hasPendingInvite(player)) {
            player.sendSystemMessage(Component.translatable("command.inv.decline.no_invite"));
            return 0;
        }

        // The inviter is read before declineInvite runs, since declining may remove the record
        // that holds the sender.
        UUID inviterId = manager.getInviteSender(player);
        // getPlayer returns null when the inviter is offline, which is handled below.
        ServerPlayer inviter = SharedInventory.getCurrentServer().getPlayerList().getPlayer(inviterId);
        manager.declineInvite(player);
        player.sendSystemMessage(Component.translatable("command.inv.decline.success"));
        
        // An offline inviter is skipped; the decline still takes effect.
        if (inviter != null) {
            inviter.sendSystemMessage(Component.translatable("command.inv.decline.declined", player.getName()));
        }
        
        return 1;
    }

    /**
     * The sender's membership is checked here; whether the sender may kick the target is decided
     * by manager.kickPlayer.
     */
    private static int kickPlayer(CommandSourceStack source, ServerPlayer target) {
        if (!source.isPlayer()) {
            source.sendSuccess(() -> Component.translatable("command.inv.only_players"), false);
            return 0;
        }

        ServerPlayer sender = source.getPlayer();
        SharedInventoryManager manager = SharedInventoryManager.getInstance();

        if (!manager.isInGroup(sender.getUUID())) {
            sender.sendSystemMessage(Component.translatable("command.inv.kick.not_in_group"));
            return 0;
        }

        // On success both sides are told, and the target is named in the sender's message and the
        // sender in the target's.
        if (!manager.kickPlayer(sender, target)) {
            sender.sendSystemMessage(Component.translatable("command.inv.kick.failed"));
            return 0;
        }

        sender.sendSystemMessage(Component.translatable("command.inv.kick.success", target.getName()));
        target.sendSystemMessage(Component.translatable("command.inv.kick.kicked", sender.getName()));
        return 1;
    }

    private static int leaveGroup(CommandSourceStack source) {
        if (!source.isPlayer()) {
            source.sendSuccess(() -> Component.translatable("command.inv.only_players"), false);
            return 0;
        }

        ServerPlayer player = source.getPlayer();
        SharedInventoryManager manager = SharedInventoryManager.getInstance();

        // Only non-members are rejected here; leaving is allowed for any member, leader or not.
        if (!manager.isInGroup(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("command.inv.leave.not_in_group"));
            return 0;
        }

        manager.leaveGroup(player);
        player.sendSystemMessage(Component.translatable("command.inv.leave.success"));
        return 1;
    }

    private static int disbandGroup(CommandSourceStack source) {
        if (!source.isPlayer()) {
            source.sendSuccess(() -> Component.translatable("command.inv.only_players"), false);
            return 0;
        }

        ServerPlayer player = source.getPlayer();
        SharedInventoryManager manager = SharedInventoryManager.getInstance();

        if (!manager.isInGroup(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("command.inv.disband.not_in_group"));
            return 0;
        }

        // Disbanding needs both membership and leadership; a non-leader member gets the not_leader
        // message rather than not_in_group.
        if (!manager.isLeader(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("command.inv.disband.not_leader"));
            return 0;
        }

        manager.disbandGroup(player);
        player.sendSystemMessage(Component.translatable("command.inv.disband.success"));
        return 1;
    }

    /**
     * Lists every member of the caller's group, whether each is online or not.
     */
    private static int listMembers(CommandSourceStack source) {
        if (!source.isPlayer()) {
            source.sendSuccess(() -> Component.translatable("command.inv.only_players"), false);
            return 0;
        }

        ServerPlayer player = source.getPlayer();
        SharedInventoryManager manager = SharedInventoryManager.getInstance();

        if (!manager.isInGroup(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("command.inv.list.not_in_group"));
            return 0;
        }

        // Non-null here because membership was just confirmed for the same UUID.
        var group = manager.getGroup(player.getUUID());
        
        player.sendSystemMessage(Component.translatable("command.inv.list.header", group.size()));

        for (UUID memberId : group.members) {
            ServerPlayer member = SharedInventory.getCurrentServer().getPlayerList().getPlayer(memberId);
            // Offline members have no player entity, so a short id is shown instead: for a UUID
            // string such as 123e4567-e89b-…, substring(0, 8) gives 123e4567.
            String name = member != null ? member.getName().getString() : memberId.toString().substring(0, 8);
            // Leadership is read from the group object itself, and the marker is appended after
            // the name.
            String role = group.isLeader(memberId) ? " [LEADER]" : "";
            player.sendSystemMessage(Component.literal("  • " + name + role));
        }

        return 1;
    }

    /**
     * Checks run as sender in group, then sender is leader, then target in group; whether the
     * target shares the sender's group is left to manager.transferLeadership.
     */
    private static int transferLeadership(CommandSourceStack source, ServerPlayer target) {
        if (!source.isPlayer()) {
            source.sendSuccess(() -> Component.translatable("command.inv.only_players"), false);
            return 0;
        }

        ServerPlayer sender = source.getPlayer();
        SharedInventoryManager manager = SharedInventoryManager.getInstance();

        if (!manager.isInGroup(sender.getUUID())) {
            sender.sendSystemMessage(Component.translatable("command.inv.transfer.not_in_group"));
            return 0;
        }

        if (!manager.isLeader(sender.getUUID())) {
            sender.sendSystemMessage(Component.translatable("command.inv.transfer.not_leader"));
            return 0;
        }

        if (!manager.isInGroup(target.getUUID())) {
            sender.sendSystemMessage(Component.translatable("command.inv.transfer.target_not_in_group"));
            return 0;
        }

        // Returns false when the manager refuses the transfer for any reason not covered by the
        // checks above.
        if (!manager.transferLeadership(sender, target)) {
            sender.sendSystemMessage(Component.translatable("command.inv.transfer.failed"));
            return 0;
        }

        sender.sendSystemMessage(Component.translatable("command.inv.transfer.success_old", target.getName()));
        target.sendSystemMessage(Component.translatable("command.inv.transfer.success_new"));
        
        // The group is fetched through the target, who is now leader; the sender and target were
        // already messaged, so the loop below skips both.
        var group = manager.getGroup(target.getUUID());
        for (UUID memberId : group.members) {
            if (!memberId.equals(sender.getUUID()) && !memberId.equals(target.getUUID())) {
                // Offline members get a null player and receive no notice.
                ServerPlayer member = SharedInventory.getCurrentServer().getPlayerList().getPlayer(memberId);
                if (member != null) {
                    member.sendSystemMessage(Component.translatable("command.inv.transfer.notify", sender.getName(), target.getName()));
                }
            }
        }

        return 1;
    }
}
