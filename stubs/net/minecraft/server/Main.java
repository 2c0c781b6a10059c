// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The dedicated server's console: loads the mods named as arguments, starts the server and reads its verbs. */
public class Main {
    /**
     * Loads each mod class named in the arguments, starts the server, then reads console verbs
     * until end of input or "stop". The game's console instead takes slashless commands and parses
     * options rather than mod class names.
     */
    public static void main(String[] args) throws Exception {
        for (String modClass : args) {
            MinecraftServer.loadMod(modClass);
        }
        MinecraftServer server = new MinecraftServer();
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            try {
                run(server, line.trim());
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                System.out.println("Malformed console line: " + line);
            }
        }
        server.stop();
    }

    private static void run(MinecraftServer server, String line) throws InterruptedException {
        String[] words = line.split(" +");
        // A leading slash runs the command as the server, and "name /command" runs it as that
        // player; each must be matched before the verb checks below.
        if (line.startsWith("/")) {
            server.runCommand(server.createCommandSourceStack(), line.substring(1));
        } else if (words[0].equals("join")) {
            server.join(words[1]);
        } else if (words[0].equals("tick")) {
            server.tick(Integer.parseInt(words[1]));
        } else if (words[0].equals("quit") || words[0].equals("give") || words[0].equals("items")) {
            ServerPlayer player = player(server, words[1]);
            if (player == null) {
                return;
            }
            Inventory inventory = player.getInventory();
            if (words[0].equals("quit")) {
                server.quit(player);
            } else if (words[0].equals("give")) {
                inventory.setItem(Integer.parseInt(words[2]), new ItemStack(new Item(words[3]), Integer.parseInt(words[4])));
            } else {
                System.out.println(words[1] + "'s items: " + IntStream.range(0, inventory.getContainerSize())
                    .filter(slot -> !inventory.getItem(slot).isEmpty())
                    .mapToObj(slot -> "slot " + slot + ": " + inventory.getItem(slot))
                    .collect(Collectors.joining(", ")));
            }
        } else if (words.length > 1 && words[1].startsWith("/")) {
            ServerPlayer player = player(server, words[0]);
            if (player != null) {
                server.runCommand(player.createCommandSourceStack(), line.substring(line.indexOf('/') + 1));
            }
        } else if (!line.isEmpty()) {
            System.out.println("Unknown console verb: " + words[0]);
        }
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            server.sendSystemMessage(Component.literal("No player was found: " + name));
        }
        return player;
    }
}
