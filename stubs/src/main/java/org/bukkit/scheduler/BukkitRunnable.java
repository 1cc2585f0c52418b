// Stand-in for the Bukkit API's BukkitRunnable: a task that runs on the server's next tick.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    /**
     * Returns nothing here; Bukkit returns the BukkitTask.
     */
    public void runTask(JavaPlugin plugin) {
        Bukkit.getServer().runTask(this);
    }
}
