// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** A dedicated server with one level, no world and no network: players join and quit at its console. */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** Every system message the console has received. */
    public final List<Component> messages = new ArrayList<>();

    /** Loads a mod as NeoForge does: its language, its class built with a fresh mod bus, then the mod bus's setup. */
    public static void loadMod(String className) throws ReflectiveOperationException, IOException {
        Class<?> modClass = Class.forName(className);
        String modId = modClass.getAnnotation(Mod.class).value();
        try (InputStream lang = modClass.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
            if (lang != null) {
                Language.load(lang);
            }
        }
        IEventBus modBus = new EventBus();
        modClass.getConstructor(IEventBus.class).newInstance(modBus);
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    /** Logs a player in; the first to join while no one is at this machine's client is the one at it. */
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(this, name);
        playerList.getPlayers().add(player);
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            client.player = player;
            client.level = overworld;
        }
        System.out.println(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void quit(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.getPlayers().remove(player);
        player.setRemoved();
        Minecraft client = Minecraft.getInstance();
        if (client.player == player) {
            client.player = null;
            client.level = null;
        }
        System.out.println(player.getName().getString() + " left the game");
    }

    /** Runs ticks of 50 ms each, every online player ticking once in each. */
    public void tick(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            long end = System.currentTimeMillis() + 50;
            for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            }
            Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
        }
    }

    /** Runs a command as the source; one that fails to parse tells the source why. */
    public void runCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** Logs every player out, as a real server does on its way down, then stops. */
    public void stop() {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            quit(player);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
        System.out.println("[Server] " + message.getString());
    }
}
