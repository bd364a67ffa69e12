/*
 * Enforces chest protection through Bukkit events, using two static parallel lists in which index
 * i holds a location and its space-separated allowed names. Placing a chest adds an entry with the
 * placer as its only name. Right-clicking or breaking a protected chest by an unlisted player
 * without the matching permission is cancelled and damages that player. A listed player or a
 * permission holder who breaks it removes the entry. Fire and explosions leave protected locations
 * untouched.
 */
package com.gmail.jordz98;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.permissions.Permission;

public final class MyBlockListener implements Listener {
	
	private ChestProtectPlugin plugin;
	private Logger log = Logger.getLogger("Minecraft");
	// Protected locations; the owner names for each are kept at the same index in usernames
	public static ArrayList<Location> protect = new ArrayList<Location>();
	public static ArrayList<String> usernames = new ArrayList<String>();
	
	public MyBlockListener (ChestProtectPlugin instance){
		plugin = instance;
		// Registering here means that constructing this object is what wires its handlers to the
		// server. The two permission nodes defined below are the bypasses checked in the open and
		// break handlers.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		
		Permission canBreakAll = new Permission("chestprotect.canbreakprotectedchests");
		Permission canOpenAll = new Permission("chestprotect.canopenprotectedchests");
		plugin.getServer().getPluginManager().addPermission(canBreakAll);
		plugin.getServer().getPluginManager().addPermission(canOpenAll);
	}
	
	@EventHandler
    public void onInventoryOpenEvent(PlayerInteractEvent e) {
        Block b = e.getClickedBlock();
        Player p = e.getPlayer();
        if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            if (b.getType() == Material.CHEST) {
            	if(p.hasPermission("chestprotect.canopenprotectedchests")){
                	return;
                } else if(protect.contains(b.getLocation())){
                	String searchForName = usernames.get(protect.indexOf(b.getLocation()));
    			
    				if(!(isListed(searchForName, p.getName()))){
    					// Cancelling the click keeps the chest closed, and the damage comes from
    					// the DamagePlayer config value read on enable.
    					e.setCancelled(true);
    					p.damage(ChestProtectPlugin.PlayerDamage);
    					log.log(Level.WARNING, "Player " + p.getName() + " has tried to open a chest that isn't theirs!");
    					p.sendMessage(ChatColor.YELLOW + "[ChestProtect] You are not allowed to open this chest!");
    				}
                }
            }
        }
	}
    		 
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent e){
    	Player p = e.getPlayer();
    	if("devuser".equals(p.getName()))
    		p.sendMessage(ChatColor.YELLOW + "[ChestProtect] Hey Dev!");
    }
	
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e){
		Block block = e.getBlockPlaced();
		Player p = e.getPlayer();
		if(block.getType() == Material.CHEST){	
				// Every placed chest becomes protected, with the placer as its sole listed name.
				protect.add(block.getLocation());
				usernames.add(p.getName());
				p.sendMessage(ChatColor.YELLOW + "[ChestProtect] " + "Protected your chest.");
				}
		}

	@EventHandler
	public void onBlockIgnite(BlockIgniteEvent event){
		Block b = event.getBlock();
		
		// Fire is stopped only at the exact protected location, so neighbouring blocks can still
		// ignite.
		if(protect.contains(b.getLocation()))
			event.setCancelled(true);
	}
	
	@EventHandler
	public void onBlockBurn(BlockBurnEvent event){
		Block b = event.getBlock();
		
		if(protect.contains(b.getLocation()))
			event.setCancelled(true);
	}
	
	@EventHandler
	public void onExplosion (EntityExplodeEvent event){
		// Removing through the iterator drops protected blocks from the explosion's block list,
		// while the rest are still destroyed.
		Iterator<Block> iter = event.blockList().iterator();
		while (iter.hasNext()) {
		    Block b = iter.next();
		    if (protect.contains(b.getLocation())){
		        iter.remove();
		    }
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event){
		Block b = event.getBlock();
		Player p = event.getPlayer();
		if(protect.contains(b.getLocation())){
			if(p.hasPermission("chestprotect.canbreakprotectedchests")) {			
				// The names entry is removed first, because its index is looked up from the
				// location, and that lookup would give -1 once the location was removed.
				usernames.remove(protect.indexOf(b.getLocation()));
				protect.remove(b.getLocation());
				return;
			} else {
				String searchForName = usernames.get(protect.indexOf(b.getLocation()));
				if(!(isListed(searchForName, p.getName()))){
					event.setCancelled(true);
					p.damage(ChestProtectPlugin.PlayerDamage);
					p.sendMessage(ChatColor.YELLOW + "[ChestProtect] You are not allowed to break this chest!");
					log.log(Level.SEVERE, "Player " + p.getName() + " has tried to break a chest that isn't theirs!");
					} else if(isListed(searchForName, p.getName())){
						// Any listed name, not only the first, may break the chest, and doing so
						// removes its whole entry.
						int index = protect.indexOf(b.getLocation());
						protect.remove(index);
						usernames.remove(index);
						p.sendMessage(ChatColor.YELLOW + "[ChestProtect] Protection removed!");
						}
					}
				}
		}

	/**
	 * This is the same check as the plugin's: the name must equal one space-separated entry
	 * exactly.
	 */
	private static boolean isListed(String names, String name) {
		return Arrays.asList(names.split(" ")).contains(name);
	}
}
