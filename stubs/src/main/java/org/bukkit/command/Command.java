// Stand-in for the Bukkit API's Command: a command that a plugin declares in its plugin.yml.
package org.bukkit.command;

/**
 * Holds nothing here, unlike Bukkit's Command, which carries a name.
 */
public class Command {
}
