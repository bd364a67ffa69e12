/*
 * Loading and saving mirror each other, so a list written out reads back in the same order. An
 * empty file reads as an empty list, and each write replaces the whole file.
 */
package com.gmail.jordz98;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;

// Saves and loads the listener's lists, one item a line: a location as "world;x;y;z", a name entry as it is.
public class ArraysAPI {

	public static ArrayList<Location> LoadArrayFromFile(File file) throws IOException {

		ArrayList<Location> locations = new ArrayList<Location>();

		for(String line : Files.readAllLines(file.toPath())) {

			String[] parts = line.split(";");

			// Each line needs at least four semicolon-separated parts, with x, y and z parsed as
			// doubles: world;1.0;64.0;1.0 becomes a location at 1, 64, 1.
			locations.add(new Location(Bukkit.getWorld(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3])));

		}

		return locations;
	}

	public static ArrayList<String> LoadNameArrayFromFile(File file) throws IOException {

		return new ArrayList<String>(Files.readAllLines(file.toPath()));

	}

	public static void WriteLocArrayToFile(ArrayList<Location> locations, File file) throws IOException {

		ArrayList<String> lines = new ArrayList<String>();

		for(Location location : locations) {

			// Double.toString writes 1 as 1.0, which Double.parseDouble reads back exactly.
			lines.add(location.getWorld().getName() + ";" + location.getX() + ";" + location.getY() + ";" + location.getZ());

		}

		Files.write(file.toPath(), lines);
	}

	public static void WriteNameArrayToFile(ArrayList<String> names, File file) throws IOException {

		Files.write(file.toPath(), names);

	}

}
