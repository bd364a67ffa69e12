package com.gmail.jordz98;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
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
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.permissions.Permission;

public final class MyBlockListener implements Listener {
	 private ChestProtectPlugin plugin; //Create "plugin" variable for main class.
	 
	 private Logger log = Logger.getLogger("Minecraft"); //Create logger for console logs.
	 public static ArrayList<Location> protect = new ArrayList<Location>(); //Create an array list of different locations (Just chests but better safe than sorry) That were protected.
	 public static ArrayList<String> usernames = new ArrayList<String>(); //Create another arraylist for the usernames of the owners.
	 public static ArrayList<Location> publicChests = new ArrayList<Location>(); //Create another list for public chests to be held.
	 public static File blconfig = new File("/ChestProtect/protectedBlocks.chestprotection"); //Create file
	 
	 public MyBlockListener(ChestProtectPlugin instance) { //Listen for information from the main class to pass into this class.
	  this.plugin = instance;
	  plugin.getServer().getPluginManager().registerEvents(this, plugin); //Register this Listener with the plugin.
	  Permission canBreakAll = new Permission("chestprotect.canbreakprotectedchests"); //Create permission node chestprotect.canbreakprotectedchests.
	  Permission canOpenAll = new Permission("chestprotect.canopenprotectedchests");
	  plugin.getServer().getPluginManager().addPermission(canBreakAll); //Add the permissions to the manager.
	  plugin.getServer().getPluginManager().addPermission(canOpenAll);
	 }
	 
	 private static boolean isListed(String entry, String name){ //Entries are "index;name;name;..."
	  String[] names = entry.split(";");
	  for(int i = 1; i < names.length; i++){
	   if(names[i].equals(name)){
	    return true;
	   }
	  }
	  return false;
	 }

	 
	@EventHandler
	public void onInventoryOpenEvent(PlayerInteractEvent e){
		
		
		Block block = e.getClickedBlock(); //Get block interacted.
		Player player = e.getPlayer(); //Get player from interacting.
		if(e.getAction()==Action.RIGHT_CLICK_BLOCK && block.getType() == Material.CHEST){ //If they are right clicking the block AND it is a chest... then:
			if(player.hasPermission("chestprotect.canopenprotectedchests")){
				return;
			}else if(publicChests.contains(block.getLocation())){
				return;
			}
			if(protect.contains(block.getLocation())){ //If the protected list contains the location of the chest being opened:
				String searchForName = usernames.get(protect.indexOf(block.getLocation())); //Returns name from block location from array.
				
				if(!isListed(searchForName, player.getName())){ //If the chest belongs to player, they can open it... if not do the below:
					e.setCancelled(true); //Cancel the event
					player.damage(plugin.PlayerDamage); //Damage the player.
					log.log(Level.WARNING,"Player "+player.getName()+" has tried to open a chest that isn't theirs!"); //Log it on the console.
					player.sendMessage(ChatColor.RED+"[ChestProtect] You are not allowed to open this chest!"); //They can't do it lol
					return; //Kill the event off.
				}
			}						
		}

	}
	
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent e){
		Player player = e.getPlayer();
		Server server = player.getServer();
		if("plugin_author".equals(player.getName())){
			server.broadcastMessage(ChatColor.YELLOW+"[ChestProtect] Hey there, plugin_author, developer of ChestProtect!"); //Little easter egg for me woo.
		}
	}
	
	@EventHandler
	public void onBlockPlace (BlockPlaceEvent e) { //Event for the placing of blocks.
		Block block = e.getBlockPlaced();
		Player player = e.getPlayer();
		if(block.getType() == Material.CHEST){ //Check if the chest placed was a chest
			protect.add(block.getLocation()); //Protect! The location of the chest, index the same as the player will be.
			usernames.add(protect.indexOf(block.getLocation())+";"+player.getName()); //Puts index before the username so indexes align.
			player.sendMessage(ChatColor.YELLOW+"[ChestProtect] Protected your chest.");
		}
		if(plugin.EnderChestsOn == true){
			if(block.getType() == Material.ENDER_CHEST){
				protect.add(block.getLocation());
				usernames.add(protect.indexOf(block.getLocation())+";"+player.getName());
				player.sendMessage(ChatColor.YELLOW+"[ChestProtect] Protected your ender chest.");
			}
		}
		if (block.getType() == Material.HOPPER) {
			Location loc = block.getLocation(); //Check if the block above the hopper is a chest.
			loc.setY(loc.getY()+1.0d);
			World w = loc.getWorld();
			Block b = w.getBlockAt(loc);
			if (b.getType() == Material.CHEST) { //Yes it was a chest.
				if(protect.contains(b.getLocation())){ //Comparison for arraylist.
					//It was a chest being protected.
					e.setCancelled(true); //Hopper not allowed to place down.
				}
			}
		}
	} //End event
	 
	@EventHandler
	public void onBlockIgnite(BlockIgniteEvent event) { //Event for igniting blocks.
		Block block = event.getBlock(); //Get block from event.
		if(protect.contains(block.getLocation())){ //Ignite protection.
			event.setCancelled(true); //Cancel
		}
	} //End igniting.
	
	@EventHandler
	public void onBlockBurn(BlockBurnEvent event) { //Event for burning blocks.
		Block block = event.getBlock(); //Get block from event.
		if(protect.contains(block.getLocation())){ //Burn protection.
			event.setCancelled(true); //Cancel
		} //Else carry on.
	} //End event for burning.
	 
	 @EventHandler
	 public void onExplosion(EntityExplodeEvent event) { //Event for explosions
	  Iterator<Block> iter = event.blockList().iterator(); //Gives each block destroyed by the explosion, then for each:
	  while (iter.hasNext()){ //While there is another broken block, run this bit:
	   if(protect.contains(iter.next().getLocation())){ //If it was protected.
	    iter.remove(); //LEAVE THAT CHEST THE F ALONE!
	   } //End remove.
	  } //Do while there are still things to remove.
	 } //Explosion event finished.
	 
	 
	 @EventHandler
	 public void onBlockBreak (BlockBreakEvent event) { //Event for breaking blocks.
	  Block block = event.getBlock(); //Get block from event.
	  Player player = event.getPlayer(); //Get player from event.
	  String owner; //Declare owner variable.
	  if(MyBlockListener.publicChests.contains(block.getLocation())){
	  		String searchForName = usernames.get(protect.indexOf(block.getLocation())); //Returns name from block location from array.
	  		String[] searchForNames = searchForName.split(";");
	  		for(String s : searchForNames){
	  			if(s.equals(player.getName())){
	  				MyBlockListener.publicChests.remove(block.getLocation());
	  				usernames.remove(protect.indexOf(block.getLocation()));
	  				protect.remove(block.getLocation());
	  				return;
	  			}
	  		}
	  		event.setCancelled(true); //No listed player broke it.
	  		return;
	  }
	  if(protect.contains(block.getLocation())){ //If the protect list contains the block location being broken,
		   
		    if(player.hasPermission("chestprotect.canbreakprotectedchests")){
		    usernames.remove(protect.indexOf(block.getLocation()));
		    protect.remove(block.getLocation());
		    return;
		    } //Lets carry on if they are allowed them permissions to kill!
		    
		    String searchForName = usernames.get(protect.indexOf(block.getLocation())); //Returns name from block location from array.
		    String[] searchForNames = searchForName.split(";");
		    owner = searchForNames[1];
		    if(owner == null){ //If an error occurs whilst searching for a username, log a severe error lol.
		     log.log(Level.SEVERE,"Player attempting to access a chest, Username out of bounds exception (Error Code 1) Please send this to the developer."); //Should never get this bro.
		    } else { //If it doesn't return null..
		     if(owner.equals(player.getName())){ //AND if the owner equals the name of the player then: 
		      int index = protect.indexOf(block.getLocation());
		      usernames.remove(index); //Keep the owner list aligned with the protected locations.
		      protect.remove(index); //Remove the protection.
		      player.sendMessage(ChatColor.YELLOW+"[ChestProtect] Protection removed!"); //Send a message saying protection is removed.
		      return; 
		     }else if(!owner.equals(player.getName())){ //If the username does not equal the player's name:
		      event.setCancelled(true); //Cancel the event!
		      player.damage(plugin.PlayerDamage); //Ouch!
		      player.sendMessage(ChatColor.RED+"[ChestProtect] You are not allowed to break this chest!"); //Not allowed.
		      log.log(Level.SEVERE, "Player "+player.getName()+" has tried to break a chest that isn't theirs, it is owned by "+owner); //Severe 2 now to log in console.
		     }
		    }
		   
		   
		   
		  } //Event finished.
	 } //Finished.
	}
