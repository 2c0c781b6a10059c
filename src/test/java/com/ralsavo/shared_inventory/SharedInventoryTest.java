/*
 * Drives the shared-inventory mod through whole player sessions and checks what players see and
 * what the mod keeps. The mod is loaded once for the class with System.err captured. Each test
 * then gets a new MinecraftServer with Alice, Bob and Carol joined in that order, sends /inv
 * commands through run or runCommand, and inspects chat lines, the manager's groups and invites,
 * inventories and dropped items. The manager and the Minecraft client outlive each server, so the
 * tests rely on stop, which logs everyone out and posts ServerStoppedEvent, to leave nothing for
 * the next test. Timing is checked with server.tick at 50 ms per tick, and with a real sleep for
 * invite expiry.
 */
package com.ralsavo.shared_inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsavo.shared_inventory.inventory.ClientSharedInventoryManager;
import com.ralsavo.shared_inventory.inventory.SharedInventoryManager;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of JOBS.md, run through the mod as the stand-in server console loads and starts it. */
class SharedInventoryTest {
    /**
     * Filled once in loadMod and read by modLoads; it is static because the mod is loaded only
     * once per test class.
     */
    private static String modLog;
    /**
     * Read directly by the tests to see the group and invite state that commands leave behind.
     */
    private final SharedInventoryManager manager = SharedInventoryManager.getInstance();
    private MinecraftServer server;
    private ServerPlayer alice;
    private ServerPlayer bob;
    private ServerPlayer carol;

    @BeforeAll
    static void loadMod() throws Exception {
        // Keeps the real stderr so that the finally block can restore it even if loading throws;
        // otherwise all later output would keep going into the buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on, so every line the mod logs while loading is in the buffer by the time
        // it is read.
        System.setErr(new PrintStream(log, true));
        try {
            // loadMod reads the mod's en_us.json, builds the mod class with a new mod bus, then
            // posts FMLCommonSetupEvent and RegisterPayloadHandlersEvent on that bus. The
            // registries this fills, such as Registries.DATA_COMPONENT_TYPE, are static maps, so
            // loading happens in @BeforeAll and not once per test.
            MinecraftServer.loadMod(SharedInventory.class.getName());
        } finally {
            System.setErr(err);
        }
        // Read only after stderr is back, decoding the captured bytes with the default charset.
        modLog = log.toString();
    }

    @BeforeEach
    void startServer() {
        // start posts RegisterCommandsEvent, so /inv exists only on a started server, and then
        // ServerStartingEvent.
        server = new MinecraftServer();
        server.start();
        // Join order matters. The previous test's stop cleared the client player, so Alice, who
        // joins first, becomes Minecraft.getInstance().player, which clientLearnsItsGroup relies
        // on.
        alice = server.join("Alice");
        bob = server.join("Bob");
        carol = server.join("Carol");
    }

    @AfterEach
    void stopServer() {
        // Quits each player still online, which fires the logout handling for each, then posts
        // ServerStoppedEvent. After serverStopEndsGroupsAndInvites this is a second stop that only
        // posts the event again.
        server.stop();
    }

    private void run(ServerPlayer player, String command) {
        // Runs as the player's own source, so replies and parse failures, such as an unknown name,
        // land in that player's messages.
        server.runCommand(player.createCommandSourceStack(), command);
    }

    private static List<String> texts(List<Component> messages) {
        return messages.stream().map(Component::getString).toList();
    }

    private static String last(ServerPlayer player) {
        // The player's newest chat line; every player already has welcome lines from joining, so
        // the list is never empty here.
        return player.messages.get(player.messages.size() - 1).getString();
    }

    private static ItemStack stack(String item, int count) {
        return new ItemStack(new Item(item), count);
    }

    /** The leader invites each of the others, who accept in turn. */
    private void group(ServerPlayer leader, ServerPlayer... members) {
        // Each invite is accepted before the next one is sent, and the leader sends all of them,
        // since inviteRefusals shows that a non-leader cannot invite.
        for (ServerPlayer member : members) {
            run(leader, "inv invite " + member.getName().getString());
            run(member, "inv accept");
        }
    }

    @Test
    void modLoads() {
        // Passing modLog as the message prints the whole captured log when an expected line is
        // missing.
        assertTrue(modLog.contains("Shared Inventory mod initialized!"), modLog);
        assertTrue(modLog.contains("Shared Inventory common setup complete"), modLog);
        assertTrue(PayloadRegistrar.PAYLOADS.containsKey(ResourceLocation.parse("shared_inventory:sync")));
        assertTrue(Registries.DATA_COMPONENT_TYPE.containsKey(ResourceLocation.parse("shared_inventory:owner_uuid")));
    }

    @Test
    void welcomeOnJoin() {
        List<String> welcome = texts(alice.messages);
        // There are nine welcome lines, with the credit line at index 2 and the help hint at index
        // 4.
        assertEquals(9, welcome.size());
        assertEquals("by ralsavo", welcome.get(2));
        assertEquals("Type /inv help to see every command.", welcome.get(4));
        // Language.getOrDefault returns the key itself when the lang file lacks it, so a line
        // still holding a mod.shared_inventory key means a translation is missing.
        assertTrue(welcome.stream().noneMatch(line -> line.contains("mod.shared_inventory")), welcome.toString());
    }

    @Test
    void help() {
        // The console source has no player, so the help text goes to server.messages, which holds
        // nothing else yet.
        server.runCommand(server.createCommandSourceStack(), "inv help");
        List<String> help = texts(server.messages);
        List<String> subcommands = List.of("invite", "accept", "decline", "kick", "leave", "disband", "list", "transfer");
        // Exactly one line per subcommand, in the order of the list above.
        assertEquals(8, help.size());
        for (int i = 0; i < 8; i++) {
            assertTrue(help.get(i).startsWith("/inv " + subcommands.get(i)), help.get(i));
        }
    }

    @Test
    void invite() {
        run(alice, "inv invite Bob");
        assertEquals("Invite sent to Bob.", last(alice));
        // Bob's last three lines are the invite notice; the earlier lines are his welcome text.
        List<String> received = texts(bob.messages.subList(bob.messages.size() - 3, bob.messages.size()));
        assertEquals("Alice invited you to share their inventory.", received.get(0));
        assertTrue(received.get(1).startsWith("Type /inv accept"), received.get(1));
        assertTrue(received.get(2).contains("dropped on the ground"), received.get(2));
        assertTrue(manager.hasPendingInvite(bob));
    }

    @Test
    void acceptFormsTheGroup() {
        alice.getInventory().setItem(0, stack("diamond", 5));
        bob.getInventory().setItem(1, stack("dirt", 3));
        // Alice and Carol form the group first, so Bob joins a group that already has a second
        // member, and Carol is told.
        group(alice, carol);
        run(alice, "inv invite Bob");
        run(bob, "inv accept");

        assertEquals("You joined the group: your inventory is now shared.", last(bob));
        assertEquals("Bob accepted your invite.", last(alice));
        assertEquals("Bob joined the group.", last(carol));
        assertTrue(manager.isLeader(alice.getUUID()));
        assertTrue(manager.getGroup(alice.getUUID()).isMember(bob.getUUID()));
        // Bob's own dirt is dropped when he accepts. It is the first dropped item, so Carol, who
        // joined with an empty inventory, dropped nothing.
        assertEquals("3 dirt", server.overworld().droppedItems.get(0).toString());
        // Bob now sees the group's inventory: Alice's 5 diamond in slot 0 and nothing in his old
        // slot 1.
        assertEquals("5 diamond", bob.getInventory().getItem(0).toString());
        assertTrue(bob.getInventory().getItem(1).isEmpty());
    }

    @Test
    void decline() {
        run(alice, "inv invite Bob");
        run(bob, "inv decline");
        assertEquals("You declined the invite.", last(bob));
        assertEquals("Bob declined your invite.", last(alice));
        assertFalse(manager.hasPendingInvite(bob));
    }

    @Test
    void kick() {
        alice.getInventory().setItem(0, stack("diamond", 5));
        group(alice, bob);
        run(alice, "inv kick Bob");
        assertEquals("Bob was kicked from the group.", last(alice));
        assertEquals("You were kicked from the group by Alice.", last(bob));
        // The kicked player comes away without the shared diamond.
        assertTrue(bob.getInventory().getItem(0).isEmpty());
        assertFalse(manager.isInGroup(bob.getUUID()));
    }

    @Test
    void leave() {
        alice.getInventory().setItem(0, stack("diamond", 5));
        group(alice, bob, carol);
        run(bob, "inv leave");
        assertEquals("You left the group.", last(bob));
        assertTrue(bob.getInventory().getItem(0).isEmpty());
        assertFalse(manager.isInGroup(bob.getUUID()));

        // With Bob gone, Alice leaving also ends Carol's membership and empties Carol's inventory.
        run(alice, "inv leave");
        assertFalse(manager.isInGroup(alice.getUUID()));
        assertFalse(manager.isInGroup(carol.getUUID()));
        assertTrue(carol.getInventory().getItem(0).isEmpty());
    }

    @Test
    void disband() {
        alice.getInventory().setItem(0, stack("diamond", 5));
        group(alice, bob, carol);
        run(alice, "inv disband");
        assertEquals("The group has been disbanded.", last(alice));
        // Disbanding leaves the shared items with the leader, while the other members come away
        // empty.
        assertEquals("5 diamond", alice.getInventory().getItem(0).toString());
        for (ServerPlayer member : List.of(alice, bob, carol)) {
            assertFalse(manager.isInGroup(member.getUUID()));
        }
        assertTrue(bob.getInventory().getItem(0).isEmpty());
        assertTrue(carol.getInventory().getItem(0).isEmpty());
    }

    @Test
    void listShowsMembersAndLeader() {
        group(alice, bob);
        UUID offline = UUID.randomUUID();
        // members is open to the test, so a UUID with no online player is added to see how list
        // shows someone offline.
        manager.getGroup(alice.getUUID()).members.add(offline);
        int before = bob.messages.size();
        run(bob, "inv list");
        List<String> list = texts(bob.messages.subList(before, bob.messages.size()));
        assertEquals("Group members (3):", list.get(0));
        // Compared as sets because the test does not fix the order of the listed members. An
        // offline member shows as the first 8 characters of its UUID string.
        assertEquals(Set.of("  • Alice [LEADER]", "  • Bob", "  • " + offline.toString().substring(0, 8)),
            Set.copyOf(list.subList(1, 4)));
    }

    @Test
    void transferLeadership() {
        group(alice, bob, carol);
        run(alice, "inv transfer Bob");
        assertEquals("Bob is now the group leader.", last(alice));
        assertEquals("You are now the group leader.", last(bob));
        assertEquals("Alice made Bob the group leader.", last(carol));
        // Both leader-only commands now work for Bob, so the rights moved along with the title.
        run(bob, "inv kick Alice");
        assertEquals("Alice was kicked from the group.", last(bob));
        run(bob, "inv disband");
        assertEquals("The group has been disbanded.", last(bob));
    }

    @Test
    void inviteExpiresAfterThirtySeconds() throws InterruptedException {
        run(alice, "inv invite Bob");
        run(alice, "inv invite Carol");
        // A real wait just past the expiry time, so this test takes at least that long.
        Thread.sleep(SharedInventoryManager.InviteData.EXPIRY_MS + 100);

        // Expiry is noticed when Bob answers: he gets the expired line and then the no-invite
        // line, and the inviter is told.
        run(bob, "inv accept");
        assertEquals(List.of("The invite has expired.", "You have no pending invite."),
            texts(bob.messages.subList(bob.messages.size() - 2, bob.messages.size())));
        assertEquals("Your invite to Bob has expired.", last(alice));
        // Declining an expired invite gives the same two lines as accepting one.
        run(carol, "inv decline");
        assertEquals(List.of("The invite has expired.", "You have no pending invite."),
            texts(carol.messages.subList(carol.messages.size() - 2, carol.messages.size())));
        assertEquals("Your invite to Carol has expired.", last(alice));
        assertFalse(manager.isInGroup(bob.getUUID()));
    }

    @Test
    void sharedInventoryFollowsEveryMember() throws InterruptedException {
        group(alice, bob);
        bob.getInventory().setItem(2, stack("stick", 4));
        // Two ticks of 50 ms, each posting PlayerTickEvent.Pre for every online player. By then
        // Bob's change has reached Alice but not Carol, who is outside the group.
        server.tick(2);
        assertEquals("4 stick", alice.getInventory().getItem(2).toString());
        assertTrue(carol.getInventory().getItem(2).isEmpty());

        bob.getInventory().setItem(2, ItemStack.EMPTY);
        server.tick(2);
        assertTrue(alice.getInventory().getItem(2).isEmpty());
    }

    @Test
    void disconnect() {
        alice.getInventory().setItem(0, stack("diamond", 5));
        group(alice, bob, carol);
        // Quitting acts like leaving: Bob is out of the group and holds nothing.
        server.quit(bob);
        assertFalse(manager.isInGroup(bob.getUUID()));
        assertTrue(bob.getInventory().getItem(0).isEmpty());

        // When the leader quits, the group ends for the remaining member too.
        server.quit(alice);
        assertFalse(manager.isInGroup(carol.getUUID()));
        assertTrue(carol.getInventory().getItem(0).isEmpty());
    }

    @Test
    void serverStopEndsGroupsAndInvites() {
        group(alice, bob);
        run(alice, "inv invite Carol");
        // Stops while a group and an open invite exist; stopServer then stops the server a second
        // time.
        server.stop();
        assertFalse(manager.isInGroup(alice.getUUID()));
        assertTrue(manager.pendingInvites.isEmpty());
    }

    @Test
    void clientLearnsItsGroup() {
        // The client-side manager is shared across tests, so it is cleared first.
        ClientSharedInventoryManager.getInstance().clearAll();
        // Guards the setup: Alice must be the client player for her group to be the one the client
        // reports.
        assertSame(alice, Minecraft.getInstance().player);
        group(alice, bob);
        assertEquals(Set.of(alice.getUUID(), bob.getUUID()), ClientSharedInventoryManager.getInstance().getGroupMembers());
        assertTrue(ClientSharedInventoryManager.getInstance().isInGroup());
        run(alice, "inv disband");
        assertEquals(Set.of(), ClientSharedInventoryManager.getInstance().getGroupMembers());
        assertFalse(ClientSharedInventoryManager.getInstance().isInGroup());
    }

    @Test
    void ownerUuidComponentRoundTrips() {
        DataComponentType<UUID> ownerUuid = ModDataComponents.OWNER_UUID.get();
        UUID owner = UUID.randomUUID();
        assertEquals(owner, ownerUuid.codec().decode(ownerUuid.codec().encode(owner)));
        // Writing and then reading the same buffer works because reading starts at the reader
        // index, which is where the write began.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ownerUuid.streamCodec().encode(buf, owner);
        assertEquals(owner, ownerUuid.streamCodec().decode(buf));
    }

    @Test
    void consoleAndUnknownPlayer() {
        // A console source has no player, so the refusal goes to server.messages.
        server.runCommand(server.createCommandSourceStack(), "inv invite Bob");
        assertEquals("Only players can use this command.", server.messages.get(server.messages.size() - 1).getString());
        run(alice, "inv invite Nobody");
        // The unknown name fails in EntityArgument.getPlayer, and runCommand sends that
        // exception's message to Alice.
        assertEquals("No player was found", last(alice));
    }

    @Test
    void inviteRefusals() {
        ServerPlayer dave = server.join("Dave");
        run(alice, "inv invite Alice");
        assertEquals("You cannot invite yourself.", last(alice));
        group(alice, bob);
        run(carol, "inv invite Bob");
        assertEquals("That player is already in a group.", last(carol));
        // Carol now has Alice's invite pending, so Dave's invite to her is refused.
        run(alice, "inv invite Carol");
        run(dave, "inv invite Carol");
        assertEquals("Could not send the invite.", last(dave));
        // Bob is a member but not the leader, so his invite is refused.
        run(bob, "inv invite Dave");
        assertEquals("Could not send the invite.", last(bob));
    }

    @Test
    void commandsThatNeedAnInviteOrAGroup() {
        run(alice, "inv accept");
        assertEquals("You have no pending invite.", last(alice));
        run(alice, "inv decline");
        assertEquals("You have no pending invite.", last(alice));
        // The command is passed as the assertion message, so a failure names it.
        for (String command : List.of("kick Bob", "leave", "disband", "list", "transfer Bob")) {
            run(alice, "inv " + command);
            assertEquals("You are not in a group.", last(alice), command);
        }
    }

    @Test
    void leaderOnlyCommandsAndTheirTargets() {
        ServerPlayer dave = server.join("Dave");
        ServerPlayer erin = server.join("Erin");
        group(alice, bob);
        run(bob, "inv disband");
        assertEquals("Only the group leader can disband the group.", last(bob));
        run(bob, "inv transfer Alice");
        assertEquals("Only the group leader can transfer leadership.", last(bob));
        // Kicking yourself and kicking someone outside the group give the same refusal.
        run(alice, "inv kick Alice");
        assertEquals("Could not kick that player.", last(alice));
        run(alice, "inv kick Carol");
        assertEquals("Could not kick that player.", last(alice));
        run(alice, "inv transfer Carol");
        assertEquals("That player is not in a group.", last(alice));
        group(dave, erin);
        // Dave leads a different group, so the transfer to him is refused and Alice stays leader.
        run(alice, "inv transfer Dave");
        assertEquals("Could not transfer leadership to that player.", last(alice));
        assertTrue(manager.isLeader(alice.getUUID()));
    }

    @Test
    void syncWaitsForTheCursorAndForTheSlotToStandStill() throws InterruptedException {
        group(alice, bob);
        // While Alice holds an item on her cursor, Bob's change is not applied to her inventory.
        alice.containerMenu.setCarried(stack("torch", 1));
        bob.getInventory().setItem(3, stack("stick", 4));
        server.tick(2);
        assertTrue(alice.getInventory().getItem(3).isEmpty());
        alice.containerMenu.setCarried(ItemStack.EMPTY);

        // Worked case: coal 1 is set and a tick passes, then it becomes coal 2, and after that
        // tick Alice still has nothing. Only after a further tick with the slot unchanged does 2
        // coal reach her, so a change must stay put for a whole tick before it is copied.
        bob.getInventory().setItem(4, stack("coal", 1));
        server.tick(1);
        bob.getInventory().setItem(4, stack("coal", 2));
        server.tick(1);
        assertTrue(alice.getInventory().getItem(4).isEmpty());
        server.tick(1);
        assertEquals("2 coal", alice.getInventory().getItem(4).toString());
    }
}
