/*
 * Checks the plugin by typing console lines into a fresh org.bukkit Server per test and comparing
 * what it prints. Before each start only config.yml is removed and the listener's three static
 * lists are cleared, so protections from one test cannot answer in another. setBlock changes
 * blocks directly without firing a place event, so blocks placed that way start unprotected.
 */
package com.gmail.jordz98;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Part 003 loaded by the stand-in server from target/classes, in target/ as the working folder.
class ChestProtectTest {

	final List<String> out = new ArrayList<>();
	Server server;

	@BeforeEach
	void start() {
		new File("plugins/ChestProtect/config.yml").delete();
		MyBlockListener.protect.clear();
		MyBlockListener.usernames.clear();
		MyBlockListener.publicChests.clear();
		server = new Server(out::add);
		server.load(new File("classes"));
	}

	/** What the server prints for these lines. */
	List<String> type(String... lines) {
		out.clear();
		for(String line : lines) {
			server.handle(line);
		}
		return new ArrayList<>(out);
	}

	static void setBlock(Material type, int x, int y, int z) {
		new Location(Bukkit.getWorld("world"), x, y, z).getBlock().setType(type);
	}

	static final List<String> BOB_REFUSED_OPEN = List.of("bob took 2.0 damage, health 18.0",
			"[WARNING] [Minecraft] Player bob has tried to open a chest that isn't theirs!",
			"to bob: [ChestProtect] You are not allowed to open this chest!", "PlayerInteractEvent cancelled");

	@Test
	void startCopiesTheDefaultConfigReadsItAndAddsBothPermissions() throws IOException {
		// Compared verbatim against the default config written at this test's start.
		assertEquals("DamagePlayer: 2\nEnderChestEnabled: true\nEnderChestProtection: true\nEnderChestsAccessed: false\n",
				Files.readString(new File("plugins/ChestProtect/config.yml").toPath()));
		assertEquals(2, ChestProtectPlugin.PlayerDamage);
		assertTrue(ChestProtectPlugin.EnderChestsOn && ChestProtectPlugin.EnderChestsProtected);
		// Both permissions must be registered with the plugin manager during start.
		assertNotNull(server.getPluginManager().getPermission("chestprotect.canbreakprotectedchests"));
		assertNotNull(server.getPluginManager().getPermission("chestprotect.canopenprotectedchests"));
	}

	@Test
	void placingAChestOrEnderChestProtectsItAndAHopperUnderItIsRefused() {
		setBlock(Material.CHEST, 3, 64, 1);
		// Each protection message comes before its event line. A hopper right under the protected
		// chest at y 63 is cancelled, while one under the chest from setBlock goes through.
		assertEquals(List.of("to alice: [ChestProtect] Protected your chest.", "BlockPlaceEvent not cancelled",
				"to alice: [ChestProtect] Protected your ender chest.", "BlockPlaceEvent not cancelled",
				"BlockPlaceEvent cancelled", "BlockPlaceEvent not cancelled"),
				type("alice place CHEST 1 64 1", "alice place ENDER_CHEST 2 64 1", "bob place HOPPER 1 63 1", "bob place HOPPER 3 63 1"));
	}

	@Test
	void protectTakesTheChestOrEnderChestLookedAtOnce() {
		setBlock(Material.CHEST, 1, 64, 1);
		setBlock(Material.ENDER_CHEST, 2, 64, 1);
		// /protect works once on the looked-at block and is refused when repeated. An ender chest
		// gets its own message.
		assertEquals(List.of("to alice: [ChestProtect] Protected alice's chest.", "to alice: [ChestProtect] That chest is already protected!",
				"to alice: [ChestProtect] Protected your ender chest."),
				type("alice look 1 64 1", "alice /protect", "alice /protect", "alice look 2 64 1", "alice /protect"));
		assertEquals(BOB_REFUSED_OPEN, type("bob open 1 64 1"));
		// Switched off after start: the existing protection stays, and a newly placed ender chest
		// is not protected.
		ChestProtectPlugin.EnderChestsOn = false; // as a start with EnderChestEnabled: false leaves it
		assertEquals(List.of("to alice: [ChestProtect] That chest is already protected!", "BlockPlaceEvent not cancelled"),
				type("alice look 1 64 1", "alice /protect", "alice place ENDER_CHEST 3 64 1"));
	}

	@Test
	void protectAddAndProtectRemChangeOneName() {
		// Every player who sends a command looks at the chest first, since commands use the
		// sender's last looked-at block.
		type("alice place CHEST 1 64 1", "alice look 1 64 1", "bob look 1 64 1", "carol look 1 64 1");
		assertEquals(List.of("to alice: [ChestProtect] Player added to protection successfully.",
				"to alice: [ChestProtect] Player added to protection successfully.", "PlayerInteractEvent not cancelled"),
				type("alice /protectadd bob", "alice /protectadd dave", "bob open 1 64 1"));
		// An unlisted player is refused both adding and removing.
		assertEquals(List.of("to carol: [ChestProtect] You do not own this protection!", "to carol: [ChestProtect] You do not own this protection!"),
				type("carol /protectadd carol", "carol /protectrem bob"));
		// Removing one name keeps the owner's access, while the removed player is refused again
		// below.
		assertEquals(List.of("to alice: [ChestProtect] Deleted player successfully.", "PlayerInteractEvent not cancelled"),
				type("alice /protectrem bob", "alice open 1 64 1"));
		assertEquals(BOB_REFUSED_OPEN, type("bob open 1 64 1"));
		// Looking at an empty spot makes the next command a non-owner refusal.
		assertEquals(List.of("to alice: [ChestProtect] You do not own this protection!"), type("alice look 5 64 5", "alice /protectadd bob"));
	}

	@Test
	void protectPubOpensTheChestToAll() {
		type("alice place CHEST 1 64 1", "alice look 1 64 1", "bob look 1 64 1");
		// A non-owner is refused. The owner's repeated /protectpub reports success again, and the
		// chest then opens for anyone.
		assertEquals(List.of("to bob: [ChestProtect] You do not own this protection!", "to alice: [ChestProtect] Protection is now public.",
				"to alice: [ChestProtect] Protection is now public.", "PlayerInteractEvent not cancelled"),
				type("bob /protectpub", "alice /protectpub", "alice /protectpub", "bob open 1 64 1"));
		// The repeated command added no second entry.
		assertEquals(1, MyBlockListener.publicChests.size());
	}

	@Test
	void onlyListedPlayersOrPermissionHoldersOpenAProtectedChest() {
		type("alice place CHEST 1 64 1");
		assertEquals(List.of("PlayerInteractEvent not cancelled"), type("alice open 1 64 1"));
		assertEquals(BOB_REFUSED_OPEN, type("bob open 1 64 1"));
		// Holding the open permission lets a player through with no warning printed.
		assertEquals(List.of("PlayerInteractEvent not cancelled"), type("bob grant chestprotect.canopenprotectedchests", "bob open 1 64 1"));
	}

	@Test
	void onlyTheOwnerOrAPermissionHolderBreaksAProtectedChest() {
		// The second player is listed on the first chest before the break attempts.
		type("alice place CHEST 1 64 1", "alice place CHEST 2 64 1", "alice look 1 64 1", "alice /protectadd bob");
		// Being listed does not allow breaking: the listed player takes damage and a severe log
		// line names the owner.
		assertEquals(List.of("bob took 2.0 damage, health 18.0", "to bob: [ChestProtect] You are not allowed to break this chest!",
				"[SEVERE] [Minecraft] Player bob has tried to break a chest that isn't theirs, it is owned by alice", "BlockBreakEvent cancelled",
				"to alice: [ChestProtect] Protection removed!", "BlockBreakEvent not cancelled"),
				type("bob break 1 64 1", "alice break 1 64 1"));
		// The break permission lets the second chest go, and both names entries are gone
		// afterwards.
		assertEquals(List.of("BlockBreakEvent not cancelled"), type("bob grant chestprotect.canbreakprotectedchests", "bob break 2 64 1"));
		assertEquals(List.of(), MyBlockListener.usernames);
	}

	@Test
	void aPublicChestBreaksOnlyForAListedPlayer() {
		type("alice place CHEST 1 64 1", "alice look 1 64 1", "alice /protectpub");
		// An unlisted player's break of a public chest is cancelled without damage or message. The
		// owner's break goes through without a removal message.
		assertEquals(List.of("BlockBreakEvent cancelled", "BlockBreakEvent not cancelled"), type("bob break 1 64 1", "alice break 1 64 1"));
		// Both lists end empty even though no removal message was printed.
		assertTrue(MyBlockListener.protect.isEmpty() && MyBlockListener.usernames.isEmpty());
	}

	@Test
	void fireAndExplosionsSpareProtectedChests() {
		type("alice place CHEST 1 64 1");
		setBlock(Material.CHEST, 2, 64, 1);
		// Ignite and burn are cancelled only on the protected chest, and the explosion destroys
		// only the unprotected one.
		assertEquals(List.of("BlockIgniteEvent cancelled", "BlockBurnEvent cancelled", "BlockIgniteEvent not cancelled",
				"EntityExplodeEvent not cancelled", "explosion destroyed CHEST at 2 64 1"),
				type("ignite 1 64 1", "burn 1 64 1", "ignite 2 64 1", "explode 1 64 1 2 64 1"));
	}

	@Test
	void pluginAuthorIsAnnouncedToAll() {
		// A login named plugin_author is announced through broadcastMessage, which prints it with
		// a to all prefix. Other logins print only the event line.
		assertEquals(List.of("to all: [ChestProtect] Hey there, plugin_author, developer of ChestProtect!", "PlayerLoginEvent not cancelled",
				"PlayerLoginEvent not cancelled"), type("plugin_author login", "alice login"));
	}
}
