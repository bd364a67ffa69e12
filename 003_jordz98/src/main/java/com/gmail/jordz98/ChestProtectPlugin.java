package com.gmail.jordz98;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ChestProtectPlugin extends JavaPlugin {
	
	public MyBlockListener blockListener;
	public static int PlayerDamage;
	
	public String EnderChests;
	public String EnderChestsAccessed;
	public String EnderChestsEnabled;
	
	public static boolean EnderChestsOn = false;
	public static boolean EnderChestsProtected = false;
	public static boolean EnderChestsAccessedEnabled = false;
	
	public void onEnable(){ //On enable of the plugin this is what will happen.
		this.blockListener = new MyBlockListener(this); //Create the listener object / listen for events.
		this.getLogger().info("Plugin enabled!"); //Send a message in the console to signify that the plugin has been enabled.
		this.getConfig().options().copyDefaults(true); //Copying the config options, this is so if no config file has been made, it will be put in the default location with all information present so it does not throw an error.
		this.saveConfig(); //Save the config.
		this.EnderChests = this.getConfig().getString("EnderChestProtection"); //Get the setting checking if Ender Chests should be protected or not.
		this.EnderChestsAccessed = this.getConfig().getString("EnderChestsAccessed"); //Get the setting for Ender Chest access.
		this.EnderChestsEnabled = this.getConfig().getString("EnderChestEnabled"); //Get the setting checking if Ender Chests should even be protected....
		if("true".equals(this.EnderChestsEnabled)){
			EnderChestsOn = true;
		}
		if("true".equals(this.EnderChestsAccessed)){
			EnderChestsAccessedEnabled = true;
		}
		if("true".equals(this.EnderChests)){ //If Ender Chests are set to protected.. then:
			EnderChestsProtected = true; //So on.
		}
		PlayerDamage = this.getConfig().getInt("DamagePlayer");
	}
	
	public void onDisable(){
		this.getLogger().info("Plugin disabled!"); //Message to say that the plugin has been disabled.
	}
		
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		
		if(!(sender instanceof Player)) return false;
		//Begin commands.
		if(cmd.getName().equalsIgnoreCase("protect")){
			Player s = (Player) sender; //Declare sender variable.
			
			Location toProtect;
			toProtect = s.getTargetBlock(null, 200).getLocation();
			if(toProtect.getBlock().getType() == Material.CHEST){
				if(!MyBlockListener.protect.contains(toProtect)){
					MyBlockListener.protect.add(toProtect);
					MyBlockListener.usernames.add(MyBlockListener.protect.indexOf(toProtect)+";"+s.getName()+";");
					s.sendMessage(ChatColor.YELLOW+"[ChestProtect] Protected "+s.getName()+"'s chest.");
				}else{
					s.sendMessage(ChatColor.RED+"[ChestProtect] That chest is already protected!");
				}
			}
			if(EnderChestsOn != false){
				if(toProtect.getBlock().getType() == Material.ENDER_CHEST){
					if(MyBlockListener.protect.contains(toProtect) != true){
						MyBlockListener.protect.add(toProtect);
						MyBlockListener.usernames.add(MyBlockListener.protect.indexOf(toProtect)+";"+s.getName());
						s.sendMessage(ChatColor.YELLOW+"[ChestProtect] Protected your ender chest.");
					}else{
						s.sendMessage(ChatColor.RED+"[ChestProtect] That chest is already protected!");
					}
				}
			}
			
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("protectadd")){
			Player s = (Player) sender;
			if(args.length == 0) return false;
			Location toAddTo;
			toAddTo = s.getTargetBlock(null, 200).getLocation();
			if(MyBlockListener.protect.contains(toAddTo) && isListed(MyBlockListener.usernames.get(MyBlockListener.protect.indexOf(toAddTo)), s.getName())){
				MyBlockListener.usernames.set(MyBlockListener.protect.indexOf(toAddTo), MyBlockListener.usernames.get(MyBlockListener.protect.indexOf(toAddTo))+";"+args[0]);
				s.sendMessage(ChatColor.YELLOW+"[ChestProtect] Player added to protection successfully.");
			}else{
				s.sendMessage(ChatColor.RED+"[ChestProtect] You do not own this protection!");
			}
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("protectrem")){
			Player s = (Player) sender;
			if(args.length == 0) return false;
			Location toRemoveFrom;
			toRemoveFrom = s.getTargetBlock(null, 200).getLocation();
			if(MyBlockListener.protect.contains(toRemoveFrom) && isListed(MyBlockListener.usernames.get(MyBlockListener.protect.indexOf(toRemoveFrom)), s.getName())){
				MyBlockListener.usernames.set(MyBlockListener.protect.indexOf(toRemoveFrom), withoutName(MyBlockListener.usernames.get(MyBlockListener.protect.indexOf(toRemoveFrom)), args[0]));
				s.sendMessage(ChatColor.YELLOW+"[ChestProtect] Deleted player successfully.");
			}else{
				s.sendMessage(ChatColor.RED+"[ChestProtect] You do not own this protection!");
			}
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("protectpub")){
			Player s = (Player) sender;
			Location toAddTo;
			toAddTo = s.getTargetBlock(null, 200).getLocation();
			if(MyBlockListener.protect.contains(toAddTo) && isListed(MyBlockListener.usernames.get(MyBlockListener.protect.indexOf(toAddTo)), s.getName())){
				if(!MyBlockListener.publicChests.contains(toAddTo)) MyBlockListener.publicChests.add(toAddTo);
				s.sendMessage(ChatColor.YELLOW+"[ChestProtect] Protection is now public.");
			}else{
				s.sendMessage(ChatColor.RED+"[ChestProtect] You do not own this protection!");
			}
			return true;
		}
		return false;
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
	
	private static String withoutName(String entry, String name){
		String[] names = entry.split(";");
		StringBuilder kept = new StringBuilder(names[0]);
		for(int i = 1; i < names.length; i++){
			if(!names[i].equals(name)){
				kept.append(";").append(names[i]);
			}
		}
		return kept.toString();
	}
	
}
