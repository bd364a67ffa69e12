/*
 * Creates the listener, copies config defaults to disk and reads DamagePlayer into a static field
 * that the listener uses as the damage it deals. Player-only commands act on the block the sender
 * looks at within 200 blocks. They edit the listener's parallel static lists, where a location's
 * index also finds its space-separated allowed names. protectadd and protectrem work only for a
 * sender already listed.
 */
package com.gmail.jordz98;

import java.util.Arrays;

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
	public static int PlayerDamage;
	
	@Override
	public void onEnable() {
		this.blockListener = new MyBlockListener(this);
		getLogger().info("Plugin enabled!");
		this.getConfig().options().copyDefaults(true);
        saveConfig();
        PlayerDamage = getConfig().getInt("DamagePlayer");
	}
  
	@Override
	public void onDisable() {
		getLogger().info("Plugin disabled!");
	}
		
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Console and other non-player senders get false for every command, since each command
		// needs a looked-at block.
		if(!(sender instanceof Player)) return false;
		if (cmd.getName().equalsIgnoreCase("protect")) {
			Player s = (Player)sender;
			Block block = s.getTargetBlock(null, 200);
			Location toProtect = block.getLocation();
			if (block.getType() == Material.CHEST) {	
				// This check keeps the command from adding a second entry for a location that is
				// already protected.
				if(!(MyBlockListener.protect.contains(toProtect))){	
						MyBlockListener.protect.add(toProtect);
						MyBlockListener.usernames.add(s.getName());
						s.sendMessage(ChatColor.YELLOW + "[ChestProtect] " + "Protected " + s.getName() + "'s chest.");
				}
			}
			return true;
		} if(cmd.getName().equalsIgnoreCase("protectadd")){
			Player s = (Player)sender;
			if(args.length == 0) return false;
			Block block = s.getTargetBlock(null, 200);
			Location toAddTo = block.getLocation();
			// An unprotected target yields the empty string, which split turns into a single empty
			// name, so isListed is false and the -1 index is never used.
			String searchForName = MyBlockListener.protect.contains(toAddTo) ? MyBlockListener.usernames.get(MyBlockListener.protect.indexOf(toAddTo)) : "";
			// Allowed players are stored as one space-separated name string
			if(isListed(searchForName, s.getName())){
				MyBlockListener.usernames.set(MyBlockListener.protect.indexOf(toAddTo), searchForName + " " + args[0]);
				s.sendMessage(ChatColor.YELLOW + "[ChestProtect] Player added to protection successfully.");
			}
			if(!isListed(searchForName, s.getName())){
				s.sendMessage(ChatColor.RED + "[ChestProtect] " + "You do not own this protection!");
			}
			return true;
		} if(cmd.getName().equalsIgnoreCase("protectrem")){
			Player s = (Player)sender;
			Block block = s.getTargetBlock(null, 200);
			Location toRemoveFrom = block.getLocation();
			String searchForName = MyBlockListener.protect.contains(toRemoveFrom) ? MyBlockListener.usernames.get(MyBlockListener.protect.indexOf(toRemoveFrom)) : "";
			if(isListed(searchForName, s.getName())){
				// The first name is the one stored when the chest was protected, so "alice bob
				// carol" becomes "alice".
				MyBlockListener.usernames.set(MyBlockListener.protect.indexOf(toRemoveFrom), searchForName.split(" ")[0]);
				s.sendMessage(ChatColor.YELLOW + "Reset protection successfully.");
			}
				
			if(!isListed(searchForName, s.getName())){
				s.sendMessage(ChatColor.RED + "[ChestProtect] " + "You do not own this protection!");
				}
			return true;
			}
		
		return false;
		}

	/**
	 * This is an exact, case-sensitive match against the names split on single spaces: "alice bob"
	 * lists bob but not Bob or bo.
	 */
	private static boolean isListed(String names, String name) {
		return Arrays.asList(names.split(" ")).contains(name);
	}
	}
