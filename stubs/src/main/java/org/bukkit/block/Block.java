// Stand-in for the Bukkit server API: a block of a world at whole coordinates.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {

	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return world.types.getOrDefault(getLocation(), Material.AIR);
	}

	public void setType(Material type) {
		world.types.put(getLocation(), type);
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	@Override
	public String toString() {
		return getType() + " at " + x + " " + y + " " + z;
	}
}
