/*
 * All the work happens in the constructor: one request to the site, a version comparison, an
 * optional download and a log line. Any IOException or runtime failure ends in a single warning
 * instead of leaving the constructor, including an unset property, a blank or one-field answer, or
 * a non-numeric version.
 */
package com.gmail.jordz98;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

// Asks the update site (the system property chestprotect.updateSite) for the newest release of the project:
// ADDRESS/<id> answers one line "VERSION URL". A newer release is downloaded into the server's update folder.
public class Updater {

	public enum UpdateType {
		DEFAULT
	}

	public Updater(JavaPlugin plugin, int id, File file, UpdateType type, boolean announce) {

		String site = System.getProperty("chestprotect.updateSite");

		try(BufferedReader in = new BufferedReader(new InputStreamReader(new URL(site + "/" + id).openStream()))) {

			// Field 0 is the version and field 1 the download address. A blank answer makes
			// readLine return null, and the catch below logs it.
			String[] latest = in.readLine().split(" ");

			if(isNewer(latest[0], plugin.getDescription().getVersion())) {

				// The download keeps the running plugin file's name inside the update folder.
				File update = new File(plugin.getServer().getUpdateFolderFile(), file.getName());

				update.getParentFile().mkdirs();

				try(InputStream download = new URL(latest[1]).openStream()) {

					Files.copy(download, update.toPath(), StandardCopyOption.REPLACE_EXISTING);

				}

				if(announce) {
					plugin.getLogger().info("Downloaded version " + latest[0] + " to " + update.getPath() + ", it is used from the next start.");
				}

			} else if(announce) {

				plugin.getLogger().info("ChestProtect is up to date (version " + plugin.getDescription().getVersion() + ").");

			}

		} catch (IOException | RuntimeException e) {

			plugin.getLogger().log(Level.WARNING, "Could not check for updates at " + site + ": " + e);

		}
	}

	/**
	 * Compares dot-separated numeric parts left to right and pads the shorter one with zeros. For
	 * 1.1 against 1.0 the second parts differ and 1 > 0, so the result is true. For 1.0 against
	 * 1.0.0 every part is equal, so the result is false.
	 */
	private static boolean isNewer(String latest, String current) {

		String[] a = latest.split("\\.");
		String[] b = current.split("\\.");

		for(int i = 0; i < Math.max(a.length, b.length); i++) {

			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;

			if(x != y) {
				return x > y;
			}

		}

		return false;
	}

}
