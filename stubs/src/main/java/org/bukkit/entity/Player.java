// Stand-in for the Bukkit API's Player: an online player who is no operator.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public Player(String name) {
        super(name);
    }

    @Override
    public void sendMessage(String message) {
        // The [to name] tag is this stub's; in Bukkit the player sees the bare text.
        super.sendMessage("[to " + getName() + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().isGrantedToAll(permission);
    }
}
