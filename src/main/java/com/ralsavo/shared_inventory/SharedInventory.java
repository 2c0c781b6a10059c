/*
 * Entry point of the mod. The constructor wires registration and networking onto the mod event bus
 * and subscribes this instance to the game event bus. Server start and stop events keep a static
 * server reference that command code reads to look up online players by UUID; on stop, the
 * shared-inventory manager is also told to close its connections. Login greets the player with a
 * translated banner and logout is forwarded to the manager. Item tosses, container closes, block
 * right-clicks and each pre-tick of a grouped player are reported to the manager as inventory
 * changes.
 */
package com.ralsavo.shared_inventory;

import com.ralsavo.shared_inventory.command.ModCommands;
import com.ralsavo.shared_inventory.inventory.SharedInventoryManager;
import com.ralsavo.shared_inventory.network.ModNetwork;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

@Mod(SharedInventory.MODID)
public class SharedInventory {
    public static final String MODID = "shared_inventory";
    public static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * Set on server start and cleared after stop, so it is null outside a running server; callers
     * such as the command handlers dereference it without a check.
     */
    private static MinecraftServer currentServer;

    /**
     * NeoForge passes the mod event bus here; registry and payload listeners must be attached to
     * it, not to the game bus.
     */
    public SharedInventory(IEventBus modEventBus) {
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(ModNetwork::register);

        // Attaching the deferred register is what makes the component type exist during
        // registration; without it ModDataComponents.OWNER_UUID would never resolve.
        ModDataComponents.REGISTRAR.register(modEventBus);

        // Registers this instance, so the non-static @SubscribeEvent methods below receive game
        // events such as commands, logins and ticks.
        NeoForge.EVENT_BUS.register(this);

        LOGGER.info("Shared Inventory mod initialized!");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Shared Inventory common setup complete");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ModCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        currentServer = event.getServer();
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // Manager cleanup runs before the server reference is dropped, while the server object is
        // still available.
        SharedInventoryManager.getInstance()
            .closeAllConnections();
        currentServer = null;
    }

    @SubscribeEvent
    public void onPlayerDisconnect(PlayerEvent.PlayerLoggedOutEvent event) {
        // The pattern check limits handling to server-side players; client-side player entities
        // are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            SharedInventoryManager.getInstance()
                .onPlayerDisconnect(player);
        }
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Each line is sent as its own system message so the banner appears as separate chat
            // lines; the translation keys resolve in the client's language.
            player.sendSystemMessage(Component.translatable("mod.shared_inventory.welcome.border_top"));

            player.sendSystemMessage(Component.translatable("mod.shared_inventory.welcome.title"));
            // The author and command names are appended as styled children, so only that segment
            // takes the colour, while the prefix and description keep the default style.
            player.sendSystemMessage(Component.translatable("mod.shared_inventory.welcome.author_prefix")
                .append(Component.translatable("mod.shared_inventory.welcome.author")
                    .withStyle(style -> style.withColor(0xFFAA00).withBold(true))));
            player.sendSystemMessage(Component.translatable("mod.shared_inventory.welcome.description"));

            player.sendSystemMessage(Component.translatable("mod.shared_inventory.welcome.command_help_prefix")
                .append(Component.translatable("mod.shared_inventory.welcome.command_help")
                    .withStyle(style -> style.withColor(0x55FFFF)))
                .append(Component.translatable("mod.shared_inventory.welcome.command_help_desc")));
            player.sendSystemMessage(Component.translatable("mod.shared_inventory.welcome.command_invite_prefix")
                .append(Component.translatable("mod.shared_inventory.welcome.command_invite")
                    .withStyle(style -> style.withColor(0x55FFFF)))
                .append(Component.translatable("mod.shared_inventory.welcome.command_invite_desc")));
            player.sendSystemMessage(Component.translatable("mod.shared_inventory.welcome.command_accept_prefix")
                .append(Component.translatable("mod.shared_inventory.welcome.command_accept")
                    .withStyle(style -> style.withColor(0x55FFFF)))
                .append(Component.translatable("mod.shared_inventory.welcome.command_accept_desc")));
            player.sendSystemMessage(Component.translatable("mod.shared_inventory.welcome.command_list_prefix")
                .append(Component.translatable("mod.shared_inventory.welcome.command_list")
                    .withStyle(style -> style.withColor(0x55FFFF)))
                .append(Component.translatable("mod.shared_inventory.welcome.command_list_desc")));

            player.sendSystemMessage(Component.translatable("mod.shared_inventory.welcome.border_bottom"));
        }
    }

    @SubscribeEvent
    public void onPlayerDropItem(ItemTossEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            SharedInventoryManager manager = SharedInventoryManager.getInstance();
            // Only players already in a group trigger an update; for everyone else the toss goes
            // through untouched.
            if (manager.isInGroup(player.getUUID())) {
                manager.onInventoryChanged(player);
            }
        }
    }

    @SubscribeEvent
    public void onContainerClose(PlayerContainerEvent.Close event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SharedInventoryManager manager = SharedInventoryManager.getInstance();
            if (manager.isInGroup(player.getUUID())) {
                // Closing any container may have moved items between the container and the player,
                // so the grouped inventory is re-reported.
                manager.onInventoryChanged(player);
            }
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SharedInventoryManager manager = SharedInventoryManager.getInstance();
            if (manager.isInGroup(player.getUUID())) {
                // Fires when the click happens, before any resulting container is opened or item
                // placed.
                manager.onInventoryChanged(player);
            }
        }
    }

    /**
     * Runs for every grouped player on every server tick, so onInventoryChanged is called each
     * tick per member regardless of whether anything changed.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Pre event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SharedInventoryManager manager = SharedInventoryManager.getInstance();
            if (manager.isInGroup(player.getUUID())) {
                manager.onInventoryChanged(player);
            }
        }
    }

    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
    }

    /**
     * Returns null before server start or after server stop.
     */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
