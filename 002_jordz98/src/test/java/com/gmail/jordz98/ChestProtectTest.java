/*
 * Runs the plugin through the org.bukkit Server class and checks its printed output line by line.
 * Before each start only config.yml is removed and the listener's two static lists are cleared, so
 * other files in the plugin folder stay as they were. type feeds console lines and returns just
 * what they printed.
 */
package com.gmail.jordz98;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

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

// Part 002 loaded by the stand-in server from target/classes, in target/ as the working folder.
class ChestProtectTest {

	final List<String> out = new ArrayList<>();
	Server server;

	@BeforeEach
	void start() {
		// Deleting the config makes each start copy the default again.
		new File("plugins/ChestProtect/config.yml").delete();
		MyBlockListener.protect.clear();
		MyBlockListener.usernames.clear();
		// The server prints through out::add, so every line it prints is collected in out.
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

	static final List<String> BOB_REFUSED_OPEN = List.of("bob took 2.0 damage, health 18.0",
			"[WARNING] [Minecraft] Player bob has tried to open a chest that isn't theirs!",
			"to bob: [ChestProtect] You are not allowed to open this chest!", "PlayerInteractEvent cancelled");

	@Test
	void startCopiesTheDefaultConfigAndAddsBothPermissions() throws IOException {
		assertEquals("DamagePlayer: 2\n", Files.readString(new File("plugins/ChestProtect/config.yml").toPath()));
		assertEquals(2, ChestProtectPlugin.PlayerDamage);
		// Both permissions must be registered with the plugin manager during start.
		assertNotNull(server.getPluginManager().getPermission("chestprotect.canbreakprotectedchests"));
		assertNotNull(server.getPluginManager().getPermission("chestprotect.canopenprotectedchests"));
	}

	@Test
	void placingOrProtectACommandProtectsAChest() {
		new Location(Bukkit.getWorld("world"), 2, 64, 1).getBlock().setType(Material.CHEST);
		assertEquals(List.of("to alice: [ChestProtect] Protected your chest.", "BlockPlaceEvent not cancelled",
				"to alice: [ChestProtect] Protected alice's chest."), type("alice place CHEST 1 64 1", "alice look 2 64 1", "alice /protect"));
		// One names entry per protection, just the owner's name, whether it came from placing or
		// from /protect.
		assertEquals(List.of("alice", "alice"), MyBlockListener.usernames);
		assertEquals(BOB_REFUSED_OPEN, type("bob open 2 64 1"));
	}

	@Test
	void protectAddListsAPlayerAndProtectRemLeavesTheOwnerAlone() {
		// Each player looks at the chest first, because the commands act on the sender's last
		// looked-at block.
		type("alice place CHEST 1 64 1", "alice look 1 64 1", "carol look 1 64 1", "dave look 1 64 1");
		assertEquals(List.of("to alice: [ChestProtect] Player added to protection successfully.",
				"to alice: [ChestProtect] Player added to protection successfully.", "PlayerInteractEvent not cancelled"),
				type("alice /protectadd bob", "alice /protectadd dave", "bob open 1 64 1"));
		// An unlisted player is refused both adding and resetting.
		assertEquals(List.of("to carol: [ChestProtect] You do not own this protection!", "to carol: [ChestProtect] You do not own this protection!"),
				type("carol /protectadd carol", "carol /protectrem"));
		// With no argument /protectrem resets the list, and this message has no plugin prefix.
		// Afterwards only the owner is left, so the previously added player is refused.
		assertEquals(List.of("to alice: Reset protection successfully."), type("alice /protectrem"));
		assertEquals(BOB_REFUSED_OPEN, type("bob open 1 64 1"));
		// A listed player may reset the list too, and the owner still opens the chest afterwards.
		assertEquals(List.of("to alice: [ChestProtect] Player added to protection successfully.", "to dave: Reset protection successfully.",
				"PlayerInteractEvent not cancelled"), type("alice /protectadd dave", "dave /protectrem", "alice open 1 64 1"));
		assertEquals(List.of("to alice: [ChestProtect] You do not own this protection!"), type("alice look 5 64 5", "alice /protectadd bob"));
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
	void onlyListedPlayersOrPermissionHoldersBreakAProtectedChest() {
		type("alice place CHEST 1 64 1", "alice place CHEST 2 64 1");
		// A refused break prints damage, a message and a severe log line that names no owner.
		assertEquals(List.of("bob took 2.0 damage, health 18.0", "to bob: [ChestProtect] You are not allowed to break this chest!",
				"[SEVERE] [Minecraft] Player bob has tried to break a chest that isn't theirs!", "BlockBreakEvent cancelled",
				"to alice: [ChestProtect] Protection removed!", "BlockBreakEvent not cancelled"),
				type("bob break 1 64 1", "alice break 1 64 1"));
		// With the break permission the second chest goes with only the event line. Both
		// protections are gone, so the names list is empty.
		assertEquals(List.of("BlockBreakEvent not cancelled"), type("bob grant chestprotect.canbreakprotectedchests", "bob break 2 64 1"));
		assertEquals(List.of(), MyBlockListener.usernames);
	}

	@Test
	void fireAndExplosionsSpareProtectedChests() {
		type("alice place CHEST 1 64 1");
		new Location(Bukkit.getWorld("world"), 2, 64, 1).getBlock().setType(Material.CHEST);
		// The test expects only the unprotected chest in the explosion list to be destroyed, while
		// ignite and burn are cancelled on the protected one.
		assertEquals(List.of("BlockIgniteEvent cancelled", "BlockBurnEvent cancelled", "BlockIgniteEvent not cancelled",
				"EntityExplodeEvent not cancelled", "explosion destroyed CHEST at 2 64 1"),
				type("ignite 1 64 1", "burn 1 64 1", "ignite 2 64 1", "explode 1 64 1 2 64 1"));
	}

	@Test
	void devuserIsGreeted() {
		// A login by devuser gets a greeting before the event line, and any other login prints
		// only the event line.
		assertEquals(List.of("to devuser: [ChestProtect] Hey Dev!", "PlayerLoginEvent not cancelled", "PlayerLoginEvent not cancelled"),
				type("devuser login", "alice login"));
	}
}
