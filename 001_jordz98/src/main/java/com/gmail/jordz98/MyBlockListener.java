/*
 * Bukkit event listener that records new protections when chests, furnaces, crafting tables and,
 * when enabled, ender chests are placed, and then guards those locations. It blocks chest opening
 * by players not named in the entry, breaking by non-owners, fire, explosions and hoppers placed
 * under a protected chest. Its three static lists are shared with ChestProtectPlugin, which fills
 * them at enable, saves them at disable and edits them through commands.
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
import org.bukkit.World;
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

public final class MyBlockListener implements Listener {

	private ChestProtectPlugin plugin;
	private Logger log = Logger.getLogger("Minecraft");

	/**
	 * Looked up with contains and indexOf, a linear scan using Location.equals on block locations.
	 */
	public static ArrayList<Location> protect = new ArrayList<Location>();
	// Entries are "<index>;<owner>[;<member>...]", parallel to protect
	public static ArrayList<String> usernames = new ArrayList<String>();
	/**
	 * Holds locations that are also in protect; both open and break handlers test it before any
	 * ownership check.
	 */
	public static ArrayList<Location> publicChests = new ArrayList<Location>();

	public MyBlockListener(ChestProtectPlugin instance) {

		this.plugin = instance;
		// Registering in the constructor means creating the listener is enough to start receiving
		// events.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		
	}
	
	@EventHandler
	public void onInventoryOpenEvent(PlayerInteractEvent e) {
		
		Block block = e.getClickedBlock();
		Player player = e.getPlayer();
		
		// RIGHT_CLICK_BLOCK guarantees a clicked block, so getType below has a block to read.
		if(e.getAction() == Action.RIGHT_CLICK_BLOCK) {

			// Only plain chests are guarded on opening; other protected types open freely.
			if(block.getType() == Material.CHEST) {

				if(publicChests.contains(block.getLocation())) {

					return;
					
				}

				if(protect.contains(block.getLocation())) {
					
					String[] names = usernames.get(protect.indexOf(block.getLocation())).split(";");

						// subList(1, ...) skips the index field, so the owner and every added
						// member pass; "3;Steve;Alex" checks against [Steve, Alex].
						if(!Arrays.asList(names).subList(1, names.length).contains(player.getName())) {

							// Holders of this permission are only logged; the event is left
							// uncancelled and the chest opens.
							if(player.hasPermission("chestprotect.canopenprotectedchests")) {

								log.log(Level.WARNING, "Player" + player.getName() + " (With chestprotect.canopenprotectedchests Permission) has tried to open a chest that isn't theirs!");
								
								return;
								
							} else {

								e.setCancelled(true);
								
								// Uses the amount read from DamagePlayer, so a missing key deals 0
								// damage.
								player.damage(ChestProtectPlugin.PlayerDamage);
								
								log.log(Level.WARNING, "Player " + player.getName() + " has tried to open a chest that isn't theirs!");
								
								player.sendMessage(ChatColor.RED + "[ChestProtect] You are not allowed to open this chest!");

							}

						}

				}

			}

		}

	}
	
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {

		Block block = e.getBlockPlaced();
		Player player = e.getPlayer();

		if(block.getType() == Material.CHEST) {

			// Added without a contains check; if the location is already present, indexOf returns
			// the first match.
			protect.add(block.getLocation());

			// The stored prefix is the location's list position at the moment of adding.
			usernames.add(protect.indexOf(block.getLocation()) + ";" + player.getName());

			player.sendMessage(ChatColor.YELLOW + "[ChestProtect] Protected your chest.");

		}

		if(ChestProtectPlugin.EnderChestsOn && block.getType() == Material.ENDER_CHEST) {

			protect.add(block.getLocation());

			usernames.add(protect.indexOf(block.getLocation()) + ";" + player.getName());

			player.sendMessage(ChatColor.YELLOW + "[ChestProtect] Protected your ender chest.");

		}

		// Stop hoppers from being placed under a protected chest
		if(block.getType() == Material.HOPPER) {
			 Location loc = block.getLocation();
			 // Moves the copy up one block to test the block directly above the hopper.
			 loc.setY(loc.getY() + 1);
			 World w = loc.getWorld();
			 Block b = w.getBlockAt(loc);
			 // Only plain chests above a hopper are checked.
			 if(b.getType() == Material.CHEST) {
				 if (protect.contains(b.getLocation())) {
					 e.setCancelled(true);
				 }
			 }
		}
		
		if(block.getType() == Material.FURNACE) {

			protect.add(block.getLocation());
	
			usernames.add(protect.indexOf(block.getLocation()) + ";" + player.getName());
	
			player.sendMessage(ChatColor.YELLOW + "[ChestProtect] Protected your furnace.");
	
		}
		
		if(block.getType() == Material.WORKBENCH) {

			protect.add(block.getLocation());
	
			usernames.add(protect.indexOf(block.getLocation()) + ";" + player.getName());
	
			player.sendMessage(ChatColor.YELLOW + "[ChestProtect] Protected your Crafting Table.");
	
		}
		
	}
	
	@EventHandler
	public void onBlockIgnite(BlockIgniteEvent event) {

		Block block = event.getBlock();

		if(protect.contains(block.getLocation())) {

			event.setCancelled(true);
			
		}

	}
	
	@EventHandler
	public void onBlockBurn(BlockBurnEvent event) {

		Block block = event.getBlock();

		if(protect.contains(block.getLocation())) {

			event.setCancelled(true);
			
		}

	}
	
	@EventHandler
	public void onExplosion(EntityExplodeEvent event) {

		Iterator<Block> iter = event.blockList().iterator();
		   
		// Removing through the iterator avoids a ConcurrentModificationException, and a block
		// removed from blockList survives while the rest of the explosion proceeds.
		while (iter.hasNext()) {
			
	        if (protect.contains(iter.next().getLocation())) {
	        	
	            iter.remove();
	            
	        }
		}

	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		
		Block block = event.getBlock();
		Player player = event.getPlayer();
		
		// Public protections are handled first: a player whose name matches any field of the entry
		// removes all three records, while anyone else is cancelled, so the break permission below
		// never applies to a public block.
		if(publicChests.contains(block.getLocation())) {

			for(String name: usernames.get(protect.indexOf(block.getLocation())).split(";")) {

				if(name.equals(player.getName())) {

					publicChests.remove(block.getLocation());
					// The index must be taken while protect still holds the location, so protect
					// is removed last.
					usernames.remove(protect.indexOf(block.getLocation()));
					protect.remove(block.getLocation());

					player.sendMessage(ChatColor.YELLOW + "[ChestProtect] Protection removed!");

					return;

				}
				
			}
			
			event.setCancelled(true);
			
			return;

		}

		if(protect.contains(block.getLocation())){

			// Field 1 is the owner, so added members cannot break the block.
			String owner = usernames.get(protect.indexOf(block.getLocation())).split(";")[1];

			if(owner == null) {
				
				log.log(Level.SEVERE, "Player attempting to access a chest, Username out of bounds exception (Error Code 1) Please send this to the developer.");
				
			}
			
			if(owner.equals(player.getName())) {
				
				usernames.remove(protect.indexOf(block.getLocation()));
				
				// Uses the int overload, removing the first element at that location.
				protect.remove(protect.indexOf(block.getLocation()));
				
				player.sendMessage(ChatColor.YELLOW + "[ChestProtect] Protection removed!");
				
				return;

			}
			
			if(!owner.equals(player.getName())) {

				// With this permission a non-owner may break the block, which also removes the
				// protection.
				if(player.hasPermission("chestprotect.canbreakprotectedchests")) {

					usernames.remove(protect.indexOf(block.getLocation()));
					
					protect.remove(protect.indexOf(block.getLocation()));
					
					player.sendMessage(ChatColor.YELLOW + "[ChestProtect] Protection removed!");

					log.log(Level.WARNING, "Player " + player.getName() + " (With chestprotect.canbreakprotectedchests permission) has broken a chest that is not theirs!");
					
				} else {

					event.setCancelled(true);
					
					player.damage(ChestProtectPlugin.PlayerDamage);
					
					player.sendMessage(ChatColor.RED + "[ChestProtect] You are not allowed to break this chest!");
					
					log.log(Level.SEVERE, "Player " + player.getName() + " has tried to break a chest that isn't theirs, it is owned by " + owner);
					
				}

			}
			
		}

	}
	
}
