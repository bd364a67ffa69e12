// Stand-in for the Bukkit server API: the base of a plugin, set up by the stand-in server when it loads one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {

	private Server server;
	private PluginDescriptionFile description;
	private File file;
	private URL defaults;
	private FileConfiguration config;

	public void init(Server server, PluginDescriptionFile description, File file, URL defaults) {
		this.server = server;
		this.description = description;
		this.file = file;
		this.defaults = defaults;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Logger getLogger() {
		return Logger.getLogger(description.getName());
	}

	public FileConfiguration getConfig() {
		if(config == null) {
			try {
				config = new FileConfiguration(new File("plugins/" + description.getName(), "config.yml"), defaults);
			} catch(IOException e) {
				// A failed read throws here; Bukkit logs it and goes on with an empty config.
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save();
		} catch(IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	public Server getServer() {
		return server;
	}

	public File getFile() {
		return file;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}
}
