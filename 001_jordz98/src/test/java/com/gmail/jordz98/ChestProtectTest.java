/*
 * Drives the plugin end to end through the org.bukkit Server class, which is built here with a
 * sink for everything it prints. Each test feeds console lines, such as a player placing, looking
 * at, opening or breaking a block or typing a command, and compares the printed lines in order.
 * The listener's lists are static and outlive any one server, so each test clears them and deletes
 * the plugins folder before starting. restart stops the running server first, so whatever the
 * plugin saves when disabled is on disk before the next start reads it.
 */
package com.gmail.jordz98;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Part 001 loaded by the stand-in server from target/classes, in target/ as the working folder.
class ChestProtectTest {

	/**
	 * The server is created with out::add, so every printed line lands here. type clears it first,
	 * so each call returns only its own lines.
	 */
	final List<String> out = new ArrayList<>();
	Server server;

	@BeforeEach
	void start() {
		// Deleting the folder removes the config, the data files and any update folder left by an
		// earlier test. Each start therefore copies the default config again, and the up-to-date
		// test can check that plugins/update is absent.
		delete(new File("plugins"));
		// The lists are static and keep entries across server instances in one JVM. Clearing them
		// stops one test's protections from answering in the next.
		MyBlockListener.protect.clear();
		MyBlockListener.usernames.clear();
		MyBlockListener.publicChests.clear();
		restart(null);
	}

	/** Stops the server, if one runs, and starts a new one, with this config.yml where one is given. */
	void restart(String config) {
		if(server != null) {
			server.stop();
		}
		// The config is written only after the old server stopped, so the new start reads this
		// file instead of the default. The plugin folder already exists because every load creates
		// it.
		if(config != null) {
			try {
				Files.writeString(new File("plugins/ChestProtect/config.yml").toPath(), config);
			} catch(IOException e) {
				throw new RuntimeException(e);
			}
		}
		server = new Server(out::add);
		// load reads plugin.yml from that folder and calls onEnable before returning, so the
		// start-up output is already in out.
		server.load(new File("classes"));
	}

	/** What the server prints for these lines. */
	List<String> type(String... lines) {
		out.clear();
		for(String line : lines) {
			server.handle(line);
		}
		// A copy, because the next type call clears out.
		return new ArrayList<>(out);
	}

	static void setBlock(Material type, int x, int y, int z) {
		new Location(Bukkit.getWorld("world"), x, y, z).getBlock().setType(type);
	}

	/**
	 * Depth first: a folder's children go before the folder, since File.delete fails on a
	 * non-empty folder. listFiles gives null for a plain file or a missing path, so those just get
	 * a delete attempt.
	 */
	static void delete(File file) {
		File[] files = file.listFiles();
		for(File f : files == null ? new File[0] : files) {
			delete(f);
		}
		file.delete();
	}

	/**
	 * A refused open prints, in order: the damage taken (2 from the default DamagePlayer, taking
	 * 20 health to 18), the log warning, the message to the player and the cancelled event.
	 */
	static final List<String> BOB_REFUSED_OPEN = List.of("bob took 2.0 damage, health 18.0",
			"[WARNING] [Minecraft] Player bob has tried to open a chest that isn't theirs!",
			"to bob: [ChestProtect] You are not allowed to open this chest!", "PlayerInteractEvent cancelled");

	@Test
	void startCopiesTheDefaultConfigAndReadsIt() throws IOException {
		// Compared verbatim, so adding or reordering a default key changes this test.
		assertEquals("DamagePlayer: 2\nEnderChestEnabled: true\nEnderChestProtection: true\nEnderChestsAccessed: false\nAutoUpdate: false\n",
				Files.readString(new File("plugins/ChestProtect/config.yml").toPath()));
		assertEquals(2, ChestProtectPlugin.PlayerDamage);
		assertTrue(ChestProtectPlugin.EnderChestsOn && ChestProtectPlugin.EnderChestsProtected);
		// EnderChestsAccessed is given as the quoted string 'true', and the test still expects it
		// to be read as true.
		restart("DamagePlayer: 5\nEnderChestsAccessed: 'true'\n");
		assertEquals(5, ChestProtectPlugin.PlayerDamage);
		assertTrue(ChestProtectPlugin.EnderChestsAccessedEnabled);
	}

	@Test
	void protectionsOwnersAndPublicChestsComeBackAfterARestart() throws IOException {
		// Protects a chest and a furnace, then makes the chest public through the block looked at,
		// so each kind of saved data exists before the restart.
		type("alice place CHEST 1 64 1", "alice place FURNACE 2 64 1", "alice look 1 64 1", "alice /protectpublic");
		restart(null);
		// restart does not clear out, so the load message from the new start is still there.
		assertTrue(out.contains("[INFO] [ChestProtect] Loaded protection owners!"));
		assertTrue(type("bob break 2 64 1").contains("[SEVERE] [Minecraft] Player bob has tried to break a chest that isn't theirs, it is owned by alice"));
		assertEquals(List.of("to bob: [ChestProtect] This protection is owned by: alice", "to bob: [ChestProtect] This Chest is public."),
				type("bob look 1 64 1", "bob /protectinfo"));
		server.stop();
		File names = new File("plugins/ChestProtect/ProtectionNames.bin");
		Files.writeString(names.toPath(), "0;jos\u00e9\n", StandardCharsets.ISO_8859_1);
		// Starting loads the hand-written ISO-8859-1 file and stopping writes the lists out again.
		// The byte comparison therefore checks a full load and save round trip with a non-ASCII
		// letter.
		restart(null);
		server.stop();
		assertEquals("0;jos\u00e9\n", Files.readString(names.toPath(), StandardCharsets.ISO_8859_1));
	}

	@Test
	void anEmptyFileLoadsAsAnEmptyList() throws IOException {
		File empty = new File("plugins/ChestProtect/ProtectedBlocks.bin");
		// The test relies on the plugin having created this file empty, since nothing was
		// protected.
		assertEquals(0, empty.length());
		assertTrue(ArraysAPI.LoadArrayFromFile(empty).isEmpty());
		assertTrue(ArraysAPI.LoadNameArrayFromFile(empty).isEmpty());
	}

	@Test
	void placingAChestFurnaceCraftingTableOrEnderChestProtectsIt() {
		// Each protection message comes before its event line, because the server prints the
		// result only after callEvent returns.
		assertEquals(List.of("to alice: [ChestProtect] Protected your chest.", "BlockPlaceEvent not cancelled",
				"to alice: [ChestProtect] Protected your furnace.", "BlockPlaceEvent not cancelled",
				"to alice: [ChestProtect] Protected your Crafting Table.", "BlockPlaceEvent not cancelled",
				"to alice: [ChestProtect] Protected your ender chest.", "BlockPlaceEvent not cancelled"),
				type("alice place CHEST 1 64 1", "alice place FURNACE 2 64 1", "alice place WORKBENCH 3 64 1", "alice place ENDER_CHEST 4 64 1"));
	}

	@Test
	void protectTakesTheChestOrEnderChestLookedAtOnce() {
		// setBlock puts blocks straight into the world without a place event, so these start
		// unprotected and /protect has work to do.
		setBlock(Material.CHEST, 1, 64, 1);
		setBlock(Material.ENDER_CHEST, 2, 64, 1);
		assertEquals(List.of("to alice: [ChestProtect] Protected alice's chest.", "to alice: [ChestProtect] That chest is already protected!",
				"to alice: [ChestProtect] Protected your ender chest."),
				type("alice look 1 64 1", "alice /protect", "alice /protect", "alice look 2 64 1", "alice /protect"));
		assertEquals(BOB_REFUSED_OPEN, type("bob open 1 64 1"));
		// Switching the flag after start changes only what follows: the protected chest stays
		// protected, and a newly placed ender chest gets no message.
		ChestProtectPlugin.EnderChestsOn = false; // as a start with EnderChestEnabled: false leaves it
		assertEquals(List.of("to alice: [ChestProtect] That chest is already protected!", "BlockPlaceEvent not cancelled"),
				type("alice look 1 64 1", "alice /protect", "alice place ENDER_CHEST 3 64 1"));
	}

	@Test
	void theOwnerAddsAndRemovesPlayers() {
		// Every player looks at the chest first, because the commands act on the block the sender
		// last looked at.
		type("alice place CHEST 1 64 1", "alice look 1 64 1", "bob look 1 64 1");
		assertEquals(List.of("to alice: [ChestProtect] Player added to protection successfully.",
				"to alice: [ChestProtect] Player added to protection successfully.", "PlayerInteractEvent not cancelled"),
				type("alice /protectadd bob", "alice /protectadd carol", "bob open 1 64 1"));
		// A listed player is still not the owner, so removing names is refused.
		assertEquals(List.of("to bob: [ChestProtect] You do not own this protection!"), type("bob /protectrem bob"));
		assertEquals(List.of("to alice: [ChestProtect] Deleted player successfully.", "to alice: [ChestProtect] Deleted player successfully."),
				type("alice /protectrem al", "alice /protectrem bob"));
		assertEquals(BOB_REFUSED_OPEN, type("bob open 1 64 1"));
		assertEquals(List.of("to bob: [ChestProtect] You do not own this protection!"), type("bob /protectadd carol"));
		// With no argument the server sends the usage from plugin.yml, with <command> replaced by
		// the label, which it does when onCommand returns false. Looking at an empty spot then
		// makes the next command a non-owner refusal.
		assertEquals(List.of("to alice: /protectadd <player>", "to alice: [ChestProtect] You do not own this protection!"),
				type("alice /protectadd", "alice look 5 64 5", "alice /protectadd bob"));
	}

	@Test
	void theOwnerMakesAProtectionPublicAndPrivate() {
		type("alice place CHEST 1 64 1", "alice look 1 64 1", "bob look 1 64 1");
		// The second /protectpublic is refused as already public. While public, an unlisted player
		// opens the chest.
		assertEquals(List.of("to bob: [ChestProtect] You do not own this protection!", "to alice: [ChestProtect] Protection is now public.",
				"to alice: [ChestProtect] This protection is already public!", "PlayerInteractEvent not cancelled"),
				type("bob /protectpublic", "alice /protectpublic", "alice /protectpublic", "bob open 1 64 1"));
		assertEquals(List.of("to bob: [ChestProtect] You do not own this protection!", "to alice: [ChestProtect] Protection is no longer public.",
				"to alice: [ChestProtect] This chest is not public!"),
				type("bob /protectprivate", "alice /protectprivate", "alice /protectprivate"));
		// After /protectprivate an unlisted player is refused again.
		assertEquals(BOB_REFUSED_OPEN, type("bob open 1 64 1"));
	}

	@Test
	void protectInfoTellsTheOwnerAndWhetherItIsPublicByBlockType() {
		type("alice place CHEST 1 64 1", "alice place FURNACE 2 64 1", "alice place WORKBENCH 3 64 1", "alice look 3 64 1", "alice /protectpublic");
		// The block name in the answer follows the block looked at: Chest, Furnace or Crafting
		// Table.
		assertEquals(List.of("to bob: [ChestProtect] This protection is owned by: alice", "to bob: [ChestProtect] This Chest is private.",
				"to bob: [ChestProtect] This protection is owned by: alice", "to bob: [ChestProtect] This Furnace is private.",
				"to bob: [ChestProtect] This protection is owned by: alice", "to bob: [ChestProtect] This Crafting Table is public."),
				type("bob look 1 64 1", "bob /protectinfo", "bob look 2 64 1", "bob /protectinfo", "bob look 3 64 1", "bob /protectinfo"));
	}

	@Test
	void onlyListedPlayersOpenAProtectedChest() {
		type("alice place CHEST 1 64 1", "alice look 1 64 1", "alice /protectadd bob");
		assertEquals(List.of("PlayerInteractEvent not cancelled", "PlayerInteractEvent not cancelled"), type("alice open 1 64 1", "bob open 1 64 1"));
		assertEquals(List.of("carol took 2.0 damage, health 18.0", "[WARNING] [Minecraft] Player carol has tried to open a chest that isn't theirs!",
				"to carol: [ChestProtect] You are not allowed to open this chest!", "PlayerInteractEvent cancelled"), type("carol open 1 64 1"));
		// The permission holder gets through with only a log warning and takes no damage.
		assertEquals(List.of("[WARNING] [Minecraft] Playerdave (With chestprotect.canopenprotectedchests Permission) has tried to open a chest that isn't theirs!",
				"PlayerInteractEvent not cancelled"), type("dave grant chestprotect.canopenprotectedchests", "dave open 1 64 1"));
	}

	@Test
	void onlyTheOwnerOrAPermissionHolderBreaksAProtectedBlock() {
		type("alice place CHEST 1 64 1", "alice place CHEST 2 64 1", "alice place CHEST 3 64 1");
		// A refused break deals the same damage as a refused open. The owner's break prints the
		// removal message before the event line.
		assertEquals(List.of("bob took 2.0 damage, health 18.0", "to bob: [ChestProtect] You are not allowed to break this chest!",
				"[SEVERE] [Minecraft] Player bob has tried to break a chest that isn't theirs, it is owned by alice", "BlockBreakEvent cancelled",
				"to alice: [ChestProtect] Protection removed!", "BlockBreakEvent not cancelled"),
				type("bob break 1 64 1", "alice break 1 64 1"));
		assertEquals(List.of("to bob: [ChestProtect] Protection removed!",
				"[WARNING] [Minecraft] Player bob (With chestprotect.canbreakprotectedchests permission) has broken a chest that is not theirs!",
				"BlockBreakEvent not cancelled"), type("bob grant chestprotect.canbreakprotectedchests", "bob break 2 64 1"));
		// By now two of the three protections have been removed, and the test expects exactly this
		// one entry left.
		assertEquals(List.of("2;alice"), MyBlockListener.usernames);
	}

	@Test
	void aPublicChestBreaksOnlyForAListedPlayer() {
		type("alice place CHEST 1 64 1", "alice look 1 64 1", "alice /protectpublic");
		// The break permission does not cover a public chest: the event is cancelled with no
		// damage or message, while the owner still breaks it.
		assertEquals(List.of("BlockBreakEvent cancelled", "to alice: [ChestProtect] Protection removed!", "BlockBreakEvent not cancelled"),
				type("bob grant chestprotect.canbreakprotectedchests", "bob break 1 64 1", "alice break 1 64 1"));
		// Both lists end empty, so removing the protection also removes its names entry.
		assertTrue(MyBlockListener.protect.isEmpty() && MyBlockListener.usernames.isEmpty());
	}

	@Test
	void fireAndExplosionsSpareProtectedBlocks() {
		type("alice place CHEST 1 64 1");
		setBlock(Material.CHEST, 2, 64, 1);
		// Ignite and burn are cancelled only on the protected block. The explosion event is not
		// cancelled, but the test expects only the unprotected chest at 2 64 1 to be destroyed,
		// because the server destroys just the blocks left in the list it passed with the event.
		assertEquals(List.of("BlockIgniteEvent cancelled", "BlockBurnEvent cancelled", "BlockIgniteEvent not cancelled",
				"EntityExplodeEvent not cancelled", "explosion destroyed CHEST at 2 64 1"),
				type("ignite 1 64 1", "burn 1 64 1", "ignite 2 64 1", "explode 1 64 1 2 64 1"));
	}

	@Test
	void aHopperUnderAProtectedChestIsRefused() {
		type("alice place CHEST 1 64 1");
		setBlock(Material.CHEST, 2, 64, 1);
		// A cancelled hopper placement makes the server restore the block below the protected
		// chest. Under the unprotected chest the placement goes through.
		assertEquals(List.of("BlockPlaceEvent cancelled", "BlockPlaceEvent not cancelled"), type("bob place HOPPER 1 63 1", "bob place HOPPER 2 63 1"));
	}

	@Test
	void autoUpdateDownloadsANewerRelease() throws IOException {
		File site = new File("site");
		site.mkdirs();
		// A file-based site: the answer file, named by the id the updater appends, points at a
		// local jar. A file: URL opens with URL.openStream just like http.
		Files.writeString(new File(site, "release.jar").toPath(), "jar of 1.1");
		Files.writeString(new File(site, "68051").toPath(), "1.1 " + new File(site, "release.jar").toURI());
		// The property stays set for every later test in this JVM.
		System.setProperty("chestprotect.updateSite", "file:" + site.getAbsolutePath());
		// The running plugin's file is the classes folder, so the download lands as
		// plugins/update/classes.
		restart("AutoUpdate: true\n");
		assertEquals("jar of 1.1", Files.readString(new File("plugins/update/classes").toPath()));
		assertTrue(out.contains("[INFO] [ChestProtect] Downloaded version 1.1 to plugins/update/classes, it is used from the next start."));
	}

	@Test
	void autoUpdateDownloadsNothingWhenUpToDate() throws IOException {
		File site = new File("site");
		site.mkdirs();
		// 1.0 equals the running version, so the jar address, which points at no file, is never
		// opened.
		Files.writeString(new File(site, "68051").toPath(), "1.0 " + new File(site, "missing.jar").toURI());
		System.setProperty("chestprotect.updateSite", "file:" + site.getAbsolutePath());
		restart("AutoUpdate: true\n");
		assertFalse(new File("plugins/update").exists());
		assertTrue(out.contains("[INFO] [ChestProtect] ChestProtect is up to date (version 1.0)."));
	}
}
