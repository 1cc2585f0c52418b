// Stand-in for the Bukkit API's Bukkit class: static access to the one running server.
package org.bukkit;

import org.bukkit.command.CommandSender;

public final class Bukkit {
    /**
     * Each new Server takes this over; Bukkit refuses to set its server twice.
     */
    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void dispatchCommand(CommandSender sender, String commandLine) {
        server.dispatchCommand(sender, commandLine);
    }

    public static CommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    public static void broadcastMessage(String message) {
        server.broadcastMessage(message);
    }
}
