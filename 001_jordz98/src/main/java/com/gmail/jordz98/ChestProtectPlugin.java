/*
 * Bukkit plugin entry point that keeps chest, furnace and crafting-table protections in the three
 * static lists of MyBlockListener, where protect[i] and usernames[i] describe the same block and
 * publicChests lists the protected locations anyone may open. onEnable builds the listener, fills
 * those lists from their files and reads config flags into static fields the listener reads.
 * onDisable writes the lists back unless a load failed. onCommand runs the protect, protectadd,
 * protectrem, protectpublic, protectprivate and protectinfo commands against the block the player
 * is looking at.
 */
package com.gmail.jordz98;

import static com.gmail.jordz98.MyBlockListener.protect;
import static com.gmail.jordz98.MyBlockListener.publicChests;
import static com.gmail.jordz98.MyBlockListener.usernames;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ChestProtectPlugin extends JavaPlugin {

	public MyBlockListener blockListener;
	/**
	 * Static so the listener can read it without a plugin reference; set from the DamagePlayer
	 * key, and getInt gives 0 when that key is absent.
	 */
	public static int PlayerDamage;
	public String EnderChests;
    public String EnderChestsAccessed;
    public String EnderChestsEnabled;
   
    /**
     * These start false and only become true when the matching config value is exactly the string
     * "true".
     */
    public static boolean EnderChestsOn = false;
    public static boolean EnderChestsProtected = false;
    public static boolean EnderChestsAccessedEnabled = false;
    /**
     * Set when an existing file throws while loading; onDisable then skips every write, so the
     * lists in memory, which lack the unread entries, never replace the files.
     */
    public boolean loadFailed = false;
	
	/**
	 * Relative paths, so they resolve against the server's working directory.
	 */
	public static File protectedBlocks = new File("plugins/ChestProtect/ProtectedBlocks.bin");
	public static File publicBlocks = new File("plugins/ChestProtect/PublicBlocks.bin");
	public static File protectedNames = new File("plugins/ChestProtect/ProtectionNames.bin");
	
	@Override
	public void onEnable() {
		
		// Must run before anything else; the constructor registers the event handlers.
		blockListener = new MyBlockListener(this);
	
		if(protectedBlocks.exists()) {
		
			try {
				
				// Replaces the empty list that MyBlockListener starts with.
				MyBlockListener.protect = ArraysAPI.LoadArrayFromFile(protectedBlocks);
				getLogger().info("Loaded protected blocks!");
				
			} catch (IOException e) {
				
				e.printStackTrace();
				loadFailed = true;
				
			}
			
		} else {
			
			try {
				
				// A failure to create the file is only printed and does not set loadFailed, so
				// onDisable still tries to save.
				protectedBlocks.createNewFile();
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
			}
			
			getLogger().log(Level.WARNING, "Cannot find protected blocks file! (If this is your first time running ChestProtect, ignore this)");
			
		}
		
		if(publicBlocks.exists()) {
			
			try {
				
				MyBlockListener.publicChests = ArraysAPI.LoadArrayFromFile(publicBlocks);
				getLogger().info("Loaded public chests!");
				
			} catch (IOException e) {
				
				e.printStackTrace();
				loadFailed = true;
				
			}
			
		} else {
			
			try {
				
				publicBlocks.createNewFile();
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
			}
			
			getLogger().log(Level.WARNING, "Cannot find public blocks file! (If this is your first time running ChestProtect, ignore this)");
			
		}
		
		if(protectedNames.exists()){
			
			try {
				
				MyBlockListener.usernames = ArraysAPI.LoadNameArrayFromFile(protectedNames);
				getLogger().info("Loaded protection owners!");
				
			} catch (IOException e) {
				
				e.printStackTrace();
				loadFailed = true;
				
			}
			
		} else {
			
			try {
				
				protectedNames.createNewFile();
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
			}
			
			getLogger().log(Level.WARNING, "Cannot find protection owners file! (If this is your first time running ChestProtect, ignore this)");
			
		}
		
		getLogger().info("Plugin enabled!");
		
		// copyDefaults plus saveConfig writes any default keys missing from the config file, so
		// the getString calls below see them.
		getConfig().options().copyDefaults(true);
		saveConfig();
		
		EnderChests = getConfig().getString("EnderChestProtection");
		EnderChestsAccessed = getConfig().getString("EnderChestsAccessed");
		EnderChestsEnabled = getConfig().getString("EnderChestEnabled");
		
		String AutoUpdate = getConfig().getString("AutoUpdate");
		
		// Calling equals on the literal keeps a missing key (null) from throwing, and the match is
		// case-sensitive, so "True" leaves the flag off.
		if("true".equals(EnderChestsEnabled))
		{
			EnderChestsOn = true;
		}
		
		if("true".equals(EnderChestsAccessed))
		{
			EnderChestsAccessedEnabled = true;
		}
		
		if("true".equals(EnderChests))
		{
			EnderChestsProtected = true;
		}
		
		if("true".equals(AutoUpdate))
		{
			new Updater(this, 68051, this.getFile(), Updater.UpdateType.DEFAULT, true);
		}

		PlayerDamage = getConfig().getInt("DamagePlayer");
		
	}
	
	public void onDisable() {

		try {
		// Thrown inside its own try so it lands in the catch below, which logs SEVERE and skips
		// all three writes.
		if(loadFailed) throw new IOException("A protection file could not be loaded at start, so the files are kept as they are.");
		ArraysAPI.WriteLocArrayToFile(MyBlockListener.protect, protectedBlocks);
			
		ArraysAPI.WriteNameArrayToFile(MyBlockListener.usernames, protectedNames);
			     
		ArraysAPI.WriteLocArrayToFile(MyBlockListener.publicChests, publicBlocks);
		
		getLogger().info("Saved protection owners and blocks to file!");
		
		} catch (IOException e) {
		
			e.printStackTrace();
			
			getLogger().log(Level.SEVERE, "Could not save protection locations/owners to file!");
			
		}
		
		getLogger().info("Plugin disabled!");
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// Returning false for the console makes Bukkit show the command's usage text.
		if(!(sender instanceof Player)) return false;

		if(cmd.getName().equalsIgnoreCase("protect")) {
			
			Player s = (Player) sender;
			
			// A null set means only air is treated as see-through, and the search reaches at most
			// 200 blocks.
			Location toProtect = s.getTargetBlock(null, 200).getLocation();

			if (toProtect.getBlock().getType() == Material.CHEST) {

				// contains and indexOf match on Location.equals, so the target must be the exact
				// block location already stored.
				if(!protect.contains(toProtect)) {

					protect.add(toProtect);

					// The entry starts with the new element's list index; for index 3 and player
					// Steve it reads "3;Steve;", and split drops the trailing empty field.
					usernames.add(protect.indexOf(toProtect) + ";" + s.getName() + ";");

					s.sendMessage(ChatColor.YELLOW + "[ChestProtect] Protected " + s.getName() + "'s chest.");

				} else {

					s.sendMessage(ChatColor.RED + "[ChestProtect] That chest is already protected!");

				}

			}
			
			// Ender chests are only handled when EnderChestEnabled is "true".
			if(EnderChestsOn != false) {

			if (toProtect.getBlock().getType() == Material.ENDER_CHEST) {

				if(!protect.contains(toProtect)) {

					protect.add(toProtect);

					usernames.add(protect.indexOf(toProtect) + ";" + s.getName());

					s.sendMessage(ChatColor.YELLOW + "[ChestProtect] Protected your ender chest.");

				} else {

					s.sendMessage(ChatColor.RED + "[ChestProtect] That chest is already protected!");

				}

			}
			
			}
			
			// Returns true even when the target is neither kind of chest, so nothing is shown in
			// that case.
			return true;

		}

		if(cmd.getName().equalsIgnoreCase("protectadd")) {
			
			Player s = (Player) sender;
			if(args.length == 0) return false;
			
			Location toAddTo = s.getTargetBlock(null, 200).getLocation();
			
			// Testing contains first keeps indexOf from returning -1 into get; isOwner reads only
			// the second field, so added members cannot run this.
			if(protect.contains(toAddTo) && isOwner(usernames.get(protect.indexOf(toAddTo)), s.getName())) {
				
				// Appends one more name field; "3;Steve" with argument Alex becomes
				// "3;Steve;Alex", and the listener then lets Alex open the chest.
				usernames.set(protect.indexOf(toAddTo), usernames.get(protect.indexOf(toAddTo)) + ";" + args[0]);
				
				s.sendMessage(ChatColor.YELLOW + "[ChestProtect] Player added to protection successfully.");
				
			} else {
				
				s.sendMessage(ChatColor.RED + "[ChestProtect] You do not own this protection!");
				
			}
			
			return true;
			
		}
		
		if(cmd.getName().equalsIgnoreCase("protectrem")) {
			
			Player s = (Player) sender;
			if(args.length == 0) return false;
			
			Location toRemoveFrom = s.getTargetBlock(null, 200).getLocation();
			
			if(protect.contains(toRemoveFrom) && isOwner(usernames.get(protect.indexOf(toRemoveFrom)), s.getName())) {
				
				// The extra ";" makes the last name end in a separator too, so ";name;" matches at
				// any position; "3;Steve;Alex" becomes "3;Steve;Alex;" and then "3;Steve;".
				usernames.set(protect.indexOf(toRemoveFrom), (usernames.get(protect.indexOf(toRemoveFrom)) + ";").replace(";" + args[0] + ";", ";"));
				
				s.sendMessage(ChatColor.YELLOW + "[ChestProtect] Deleted player successfully.");
				
			} else {
				
				s.sendMessage(ChatColor.RED + "[ChestProtect] You do not own this protection!");
				
			}
			
			return true;
			
		}
		
		if(cmd.getName().equalsIgnoreCase("protectpublic")) {
			
			Player s = (Player) sender;
			
			Location toAddTo = s.getTargetBlock(null, 200).getLocation();
			
			if(protect.contains(toAddTo) && isOwner(usernames.get(protect.indexOf(toAddTo)), s.getName())) {
				
				if(publicChests.contains(toAddTo)) {
					
					s.sendMessage(ChatColor.RED + "[ChestProtect] This protection is already public!");
					
					return true;
					
				}
				
				// The listener checks publicChests before any owner test, so adding here lets
				// anyone open the block.
				publicChests.add(toAddTo);
				
				s.sendMessage(ChatColor.YELLOW + "[ChestProtect] Protection is now public.");
				
			} else {
				
				s.sendMessage(ChatColor.RED + "[ChestProtect] You do not own this protection!");
				
			}
			
			return true;
			
		}
		
		if(cmd.getName().equalsIgnoreCase("protectprivate")) {
			
			Player s = (Player) sender;
			
			Location toMakePriv = s.getTargetBlock(null, 200).getLocation();
			
			if(protect.contains(toMakePriv) && isOwner(usernames.get(protect.indexOf(toMakePriv)), s.getName())) {
				
				if(publicChests.contains(toMakePriv)) {
					
					// Removes by Location.equals, not by index.
					publicChests.remove(toMakePriv);
					
					s.sendMessage(ChatColor.YELLOW + "[ChestProtect] Protection is no longer public.");
					
				} else {
					
					s.sendMessage(ChatColor.RED + "[ChestProtect] This chest is not public!");
					
				}
				
			} else {
				
				s.sendMessage(ChatColor.RED + "[ChestProtect] You do not own this protection!");
				
			}
			
			return true;
			
		}
		
		if(cmd.getName().equalsIgnoreCase("protectinfo")) {
			
			Player s = (Player) sender;
			
			Location toCheckOn = s.getTargetBlock(null, 200).getLocation();
			// Fetched again to pick the message by block type.
			Block block = s.getTargetBlock(null, 200);
			
			if(protect.contains(toCheckOn)) {
				
				String[] names = usernames.get(protect.indexOf(toCheckOn)).split(";");

				// Field 0 is the stored index, so field 1 is the owner.
				s.sendMessage(ChatColor.YELLOW + "[ChestProtect] This protection is owned by: " + names[1]);
				
				if(publicChests.contains(toCheckOn)) {
					// Any type other than furnace or crafting table, ender chests included, is
					// reported as a chest.
					if (block.getType() == Material.FURNACE) {
						s.sendMessage(ChatColor.YELLOW + "[ChestProtect] This Furnace is public.");
					} else { if (block.getType() == Material.WORKBENCH) {
						s.sendMessage(ChatColor.YELLOW + "[ChestProtect] This Crafting Table is public.");
					} else {
						s.sendMessage(ChatColor.YELLOW + "[ChestProtect] This Chest is public.");
					    }
					} 
				} else {
					if (block.getType() == Material.FURNACE) {
						s.sendMessage(ChatColor.RED + "[ChestProtect] This Furnace is private.");
					} else { 
						if (block.getType() == Material.WORKBENCH) {
							s.sendMessage(ChatColor.RED + "[ChestProtect] This Crafting Table is private.");
						} else {s.sendMessage(ChatColor.RED + "[ChestProtect] This Chest is private.");
					}
				}
			}
				
		}
		
			return true;
			
		}

		return false;
	}
	
	/**
	 * Compares only field 1, the owner, of an "index;owner;members" entry; "3;Steve;Alex" with
	 * Alex gives false, and an entry with no name field gives false through the length check.
	 */
	private static boolean isOwner(String entry, String name) {
		String[] parts = entry.split(";");
		return parts.length > 1 && parts[1].equals(name);
	}
	
}
