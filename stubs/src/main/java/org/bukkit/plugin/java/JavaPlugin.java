// Stand-in for the Bukkit API's JavaPlugin: a plugin's hooks, its server and its config.yml in plugins/<name>/.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    /** The data folder of the plugin that the server is creating, set before its constructor runs. */
    public static File loading;

    private final File configFile = new File(loading, "config.yml");
    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        try (InputStream defaults = defaultConfig()) {
            // A config.yml that fails to parse throws here, where Bukkit's reloadConfig logs the
            // error and goes on with an empty configuration.
            Object values = configFile.exists() ? new Yaml().load(Files.readString(configFile.toPath())) : null;
            config = new FileConfiguration(values, new Yaml().load(defaults));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream defaults = defaultConfig()) {
            configFile.getParentFile().mkdirs();
            Files.copy(defaults, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private InputStream defaultConfig() {
        return getClass().getClassLoader().getResourceAsStream("config.yml");
    }
}
