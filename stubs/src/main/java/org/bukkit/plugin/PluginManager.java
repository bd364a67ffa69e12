// Stand-in for the Bukkit server API: registers listeners and permissions, and passes each event on.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final Map<Method, Listener> handlers = new HashMap<>();
	private final Map<String, Permission> permissions = new HashMap<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for(Method method : listener.getClass().getMethods()) {
			if(method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.put(method, listener);
			}
		}
	}

	/**
	 * Handlers run in the HashMap's unspecified order, not by priority as in Bukkit.
	 */
	public void callEvent(Event event) {
		handlers.forEach((method, listener) -> {
			if(method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(listener, event);
				} catch(ReflectiveOperationException e) {
					Logger.getLogger("Server").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + method, e.getCause());
				}
			}
		});
	}

	/**
	 * A duplicate name replaces the old entry here; Bukkit throws instead.
	 */
	public void addPermission(Permission permission) {
		permissions.put(permission.getName(), permission);
	}

	public Permission getPermission(String name) {
		return permissions.get(name);
	}
}
