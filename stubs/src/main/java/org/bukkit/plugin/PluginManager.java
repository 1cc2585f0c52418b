// Stand-in for the Bukkit API's PluginManager: where a plugin registers its event listeners.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {
    /**
     * Takes a JavaPlugin here; Bukkit takes any Plugin.
     */
    void registerEvents(Listener listener, JavaPlugin plugin);
}
