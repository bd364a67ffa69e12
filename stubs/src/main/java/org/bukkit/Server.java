// Stand-in for the Bukkit server: one world named "world", the players, the plugins in plugins/*.jar,
// and a console (main) that reads from standard input what the players do, one line each (see the README),
// keeping the world's blocks in world.txt between starts.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private final Consumer<String> out;
	private final World world = new World("world");
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Logger log = Logger.getLogger("Server");

	public Server(Consumer<String> out) {
		this.out = out;
		Bukkit.server = this;
		Logger root = Logger.getLogger("");
		for(Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		root.addHandler(new Handler() {
			public void publish(LogRecord r) {
				print("[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + r.getMessage() + (r.getThrown() == null ? "" : ": " + r.getThrown()));
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public static void main(String[] args) throws IOException {
		Server server = new Server(System.out::println);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for(File jar : jars == null ? new File[0] : jars) {
			server.load(jar);
		}
		Path saved = Path.of("world.txt");
		for(String line : Files.exists(saved) ? Files.readAllLines(saved) : List.<String>of()) {
			server.block(line.split(" "), 0).setType(Material.valueOf(line.split(" ")[3]));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			server.handle(line);
		}
		server.stop();
		List<String> blocks = new ArrayList<>();
		server.world.types.forEach((l, type) -> blocks.add((int) l.getX() + " " + (int) l.getY() + " " + (int) l.getZ() + " " + type));
		Files.write(saved, blocks);
	}

	/** Loads the plugin in a jar, or a classes folder, from its plugin.yml, and enables it. */
	public JavaPlugin load(File file) {
		try {
			URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, Server.class.getClassLoader());
			PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
			plugin.init(this, description, file, loader.findResource("config.yml"));
			new File("plugins", description.getName()).mkdirs();
			plugin.onEnable();
			plugins.add(plugin);
			return plugin;
		} catch(Exception e) {
			log.log(Level.SEVERE, "Could not load " + file, e);
			return null;
		}
	}

	public void stop() {
		for(JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		plugins.clear();
	}

	/** One console line: what a player does, or what happens to blocks. */
	public void handle(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			switch(w[0]) {
			case "ignite" -> fire(new BlockIgniteEvent(block(w, 1)));
			case "burn" -> {
				Block block = block(w, 1);
				if(!fire(new BlockBurnEvent(block))) {
					block.setType(Material.AIR);
				}
			}
			case "explode" -> {
				List<Block> blocks = new ArrayList<>();
				for(int i = 1; i < w.length; i += 3) {
					blocks.add(block(w, i));
				}
				fire(new EntityExplodeEvent(blocks));
				for(Block block : blocks) {
					print("explosion destroyed " + block);
					block.setType(Material.AIR);
				}
			}
			default -> act(players.computeIfAbsent(w[0], name -> new Player(name, this)), w);
			}
		} catch(RuntimeException e) {
			print("cannot read: " + line);
		}
	}

	private void act(Player player, String[] w) {
		switch(w[1]) {
		case "login" -> fire(new PlayerLoginEvent(player));
		case "grant" -> player.permissions.add(w[2]);
		case "look" -> player.target = block(w, 2);
		case "place" -> {
			Block block = block(w, 3);
			Material before = block.getType();
			block.setType(Material.valueOf(w[2]));
			if(fire(new BlockPlaceEvent(block, player))) {
				block.setType(before);
			}
		}
		case "open" -> fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block(w, 2)));
		case "break" -> {
			Block block = block(w, 2);
			if(!fire(new BlockBreakEvent(block, player))) {
				block.setType(Material.AIR);
			}
		}
		default -> {
			if(!w[1].startsWith("/")) {
				throw new IllegalArgumentException(w[1]);
			}
			command(player, w[1].substring(1), Arrays.copyOfRange(w, 2, w.length));
		}
		}
	}

	private void command(Player player, String label, String[] args) {
		for(JavaPlugin plugin : plugins) {
			// Commands are matched only by their lowercased name among plugin.yml's commands.
			// Bukkit also matches the aliases listed there, which this stub ignores.
			Map<String, Object> command = plugin.getDescription().getCommands().get(label.toLowerCase());
			if(command != null) {
				try {
					if(!plugin.onCommand(player, new Command(label.toLowerCase()), label, args)) {
						player.sendMessage(String.valueOf(command.get("usage")).replace("<command>", label));
					}
				} catch(Exception e) {
					player.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command.");
					log.log(Level.SEVERE, "Error in /" + label + " of " + plugin.getDescription().getName(), e);
				}
				return;
			}
		}
		player.sendMessage("Unknown command. Type a command that a plugin's plugin.yml lists.");
	}

	private Block block(String[] w, int i) {
		return world.getBlockAt(new Location(world, Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2])));
	}

	private boolean fire(Event event) {
		pluginManager.callEvent(event);
		print(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " not cancelled"));
		return event.isCancelled();
	}

	public void print(String line) {
		out.accept(line.replaceAll("\u00A7.", ""));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Returns nothing here and prints the message once. Bukkit's broadcastMessage returns the
	 * number of recipients.
	 */
	public void broadcastMessage(String message) {
		print("to all: " + message);
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	/**
	 * Fixed to plugins/update relative to the working folder. A Bukkit server takes the update
	 * folder name from its bukkit.yml setting and resolves it inside the plugins folder.
	 */
	public File getUpdateFolderFile() {
		return new File("plugins/update");
	}
}
