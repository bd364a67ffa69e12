// Stand-in for the Bukkit server API: what a plugin's plugin.yml says (name, main, version, commands).
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream in) throws IOException {
		try(in) {
			yaml = new Yaml().load(in);
		}
	}

	/**
	 * A missing key gives the text "null"; Bukkit rejects such a plugin.yml.
	 */
	public String getName() {
		return String.valueOf(yaml.get("name"));
	}

	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
	}
}
