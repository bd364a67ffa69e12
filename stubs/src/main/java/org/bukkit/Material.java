// Stand-in for the Bukkit server API: the block types the plugin uses.
package org.bukkit;

public enum Material {
	AIR, CHEST, ENDER_CHEST, FURNACE, WORKBENCH, HOPPER
}
