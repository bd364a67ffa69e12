// Stand-in for the Bukkit server API: a plugin's config.yml, read over the defaults in the plugin's own config.yml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final File file;
	private final Map<String, Object> defaults;
	private final Map<String, Object> values;

	public FileConfiguration(File file, URL defaults) throws IOException {
		this.file = file;
		this.defaults = read(defaults == null ? null : defaults.openStream());
		this.values = read(file.exists() ? new FileInputStream(file) : null);
	}

	private static Map<String, Object> read(InputStream in) throws IOException {
		if(in == null) {
			return new LinkedHashMap<>();
		}
		try(in) {
			Map<String, Object> map = new Yaml().load(in);
			return map == null ? new LinkedHashMap<>() : map;
		}
	}

	public FileConfiguration options() {
		return this;
	}

	public void copyDefaults(boolean copy) {
		if(copy) {
			defaults.forEach(values::putIfAbsent);
		}
	}

	/**
	 * Paths are flat top-level keys here, so a dotted path never reaches a nested section, unlike
	 * Bukkit, which splits paths at each dot.
	 */
	public String getString(String path) {
		Object value = values.getOrDefault(path, defaults.get(path));
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return values.getOrDefault(path, defaults.get(path)) instanceof Number n ? n.intValue() : 0;
	}

	public void save() throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try(Writer out = new FileWriter(file)) {
			new Yaml(options).dump(values, out);
		}
	}
}
