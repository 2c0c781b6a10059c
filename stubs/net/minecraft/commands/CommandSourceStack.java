// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player, or the server console when player is null. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean isPlayer() {
        return player != null;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here; Minecraft also tells operators when it is true.
        send(message.get());
    }

    public void sendFailure(Component message) {
        // Sent unstyled here; Minecraft shows failures in red.
        send(message);
    }

    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.sendSystemMessage(message);
        }
    }
}
