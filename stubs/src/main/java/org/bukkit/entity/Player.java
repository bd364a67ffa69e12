// Stand-in for the Bukkit server API: a player, with the permissions granted and the block looked at.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final String name;
	private final Server server;
	private double health = 20;
	public final Set<String> permissions = new HashSet<>();
	public Block target;

	public Player(String name, Server server) {
		this.name = name;
		this.server = server;
	}

	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		server.print("to " + name + ": " + message);
	}

	/**
	 * Ignores both arguments and returns the target field, unlike Bukkit, which traces the
	 * player's line of sight.
	 */
	public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
		return target;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void damage(double amount) {
		health = Math.max(0, health - amount);
		server.print(name + " took " + amount + " damage, health " + health);
	}

	public Server getServer() {
		return server;
	}
}
