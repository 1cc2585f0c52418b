// Stand-in for the Minecraft server: loads plugins as a server does, dispatches their commands,
// fires chat events, runs scheduled tasks on ticks (20 a second) and prints what players would see.
// Run from a folder, its main loads plugins/*.jar, ticks, and reads a console line a tick.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server implements PluginManager, BukkitScheduler {
    /** Every line printed: broadcasts, messages sent, and commands that no plugin owns. */
    public final List<String> output = new ArrayList<>();
    public final Map<String, Player> players = new LinkedHashMap<>();
    private final File folder;
    private final CommandSender console = new CommandSender("CONSOLE");
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Set<String> grantedToAll = new HashSet<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    /** Each scheduled task with its next tick and its period (0: once). */
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private long currentTick;

    public Server(File folder, String... playerNames) {
        this.folder = folder;
        for (String name : playerNames) {
            players.put(name, new Player(name));
        }
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), args);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            Thread.sleep(50);
            server.tick();
            String line = in.ready() ? in.readLine().trim() : "";
            String[] chat = line.split(": ", 2);
            if (line.equals("stop")) {
                server.plugins.forEach(JavaPlugin::onDisable);
                return;
            } else if (chat.length == 2 && server.players.containsKey(chat[0])) {
                server.chat(chat[0], chat[1]);
            } else if (!line.isEmpty()) {
                server.dispatchCommand(server.console, line);
            }
        }
    }

    /** Creates the plugin that plugin.yml names in this class loader, takes its commands and permissions, and enables it. */
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin.loading = new File(folder, "plugins/" + description.get("name"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet().forEach(name -> commands.put(name.toString(), plugin));
        ((Map<?, ?>) description.getOrDefault("permissions", Map.of())).forEach((name, permission) -> {
            if (Boolean.TRUE.equals(((Map<?, ?>) permission).get("default"))) {
                grantedToAll.add(name.toString());
            }
        });
        plugins.add(plugin);
        plugin.onEnable();
    }

    public boolean isGrantedToAll(String permission) {
        return grantedToAll.contains(permission);
    }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public void broadcastMessage(String message) {
        print(message);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        JavaPlugin plugin = commands.get(words[0].toLowerCase());
        if (plugin == null) {
            // A command that no plugin declared is not run here, only printed, whereas a real
            // server would execute a command such as give.
            print(sender.getName() + " issued server command: /" + commandLine);
        } else {
            // The onCommand result is ignored, so unlike Bukkit no usage text from plugin.yml is
            // sent when it returns false.
            plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** A player's chat line: a command when it starts with '/', else shown to all unless a handler cancels it. */
    public void chat(String playerName, String text) throws Exception {
        Player player = players.get(playerName);
        if (text.startsWith("/")) {
            dispatchCommand(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        // Handlers run on the calling thread in registration order, with no priorities or
        // ignoreCancelled, unlike Bukkit, which orders listeners by priority and fires this event
        // off the main thread for player chat.
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                handler.getKey().invoke(handler.getValue(), event);
            }
        }
        if (!event.isCancelled()) {
            broadcastMessage("<" + playerName + "> " + text);
        }
    }

    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        // The id returned is just the current number of tasks, so it can repeat after a one-off
        // task is removed, unlike Bukkit's unique task ids.
        tasks.put(task, new long[] {currentTick + Math.max(1, delay), Math.max(1, period)});
        return tasks.size();
    }

    /** Runs a task once, on the next tick. */
    public void runTask(Runnable task) {
        tasks.put(task, new long[] {currentTick + 1, 0});
    }

    /** One server tick: runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
            long[] times = task.getValue();
            if (times[0] <= currentTick) {
                task.getKey().run();
                if (times[1] == 0) {
                    tasks.remove(task.getKey());
                } else {
                    times[0] += times[1];
                }
            }
        }
    }
}
