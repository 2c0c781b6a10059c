// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Players get offline UUIDs, record every message, and always make command sources at permission
 * level 0, unlike the game, which uses the player's own level.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** Every system message this player has received. */
    public final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server = server;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
        System.out.println("[" + getName().getString() + "] " + message.getString());
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public void spawnAtLocation(ServerLevel level, ItemStack stack) {
        // The game drops nothing for an empty stack, but this keeps every stack in the level's
        // list, empty ones included.
        level.droppedItems.add(stack);
        System.out.println(getName().getString() + " dropped " + stack);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, 0);
    }
}
