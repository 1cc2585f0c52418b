/*
 * Runs a chat quiz game as a Bukkit plugin: /quiz broadcasts a randomly drawn question and arms a
 * round, and the first chat message that matches the stored answer wins it. The command handler
 * and the chat listener share state through the fields answer, final_reward and time_game. A round
 * must be started by onCommand before onPlayerSend can award anything. The winner's reward is a
 * console command, with <player> filled in, run back on the main server thread. An optional
 * repeating task starts rounds automatically by dispatching /quiz as the console.
 */
package me.drake989.quizpro;

import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitScheduler;

public final class QuizPro extends JavaPlugin implements Listener {

    @Override
    public void onEnable() {
        // Plugin startup logic
        System.out.println("QuizPro enabled");
        // Registers this same instance as the listener, so onPlayerSend receives chat events.
        Bukkit.getServer().getPluginManager().registerEvents(this,this);

        //Config handler
        getConfig().options().copyDefaults();
        // Writes the bundled config.yml to the plugin folder only when no file exists there yet.
        saveDefaultConfig();

        //Automatic questions
        BukkitScheduler scheduler = this.getServer().getScheduler();
        // Config values are in seconds and the scheduler counts ticks at 20 per second, so a delay
        // of 30 becomes 600 ticks before the first run.
        int delay = this.getConfig().getInt("automatic-questions.delay")*20;
        // Period between runs, in ticks; for example, a time of 300 gives 6000 ticks between
        // automatic questions.
        int time = this.getConfig().getInt("automatic-questions.time")*20;

        // The enable flag is read only here at startup, so a later /quizpro reload neither starts
        // nor stops this task.
        if(getConfig().getBoolean("automatic-questions.enable")){
            scheduler.scheduleSyncRepeatingTask(this,new Runnable() {
                @Override
                public void run() {
                    // min-players is read on every run, so a reload changes it; with min-players 3
                    // and two players online, this run asks nothing.
                    if(getConfig().getInt("automatic-questions.min-players") <= getServer().getOnlinePlayers().toArray().length){
                        // Takes the same path as a typed /quiz, but with the console as the
                        // sender.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(),"quiz");
                    }
                }
            },delay,time);
        }

    }

    @Override
    public void onDisable() {
        // Plugin shutdown logic
        System.out.println("QuizPro disabled");
    }

    /**
     * Questions, answers and rewards are parallel lists matched by index; a draw removes the same
     * index from each list so they stay aligned.
     */
    public List<String> questions = getConfig().getStringList("questions");
    public List<String> answers = getConfig().getStringList("answers");
    public List<String> rewards = getConfig().getStringList("rewards");
    /**
     * Expected reply for the current round, taken from answers at the drawn index.
     */
    public String answer;
    /**
     * Reward command for the current round, which may contain <player>; it is filled in when
     * someone wins.
     */
    public String final_reward;
    public int random;
    /**
     * True from the moment /quiz starts a round until the first matching chat message; while
     * false, chat is ignored.
     */
    public boolean time_game = false;
    /**
     * Name of the last winner; in this class it is only ever written.
     */
    public String winner;

    //MULTIPLE-REWARDS CONFIG
    private boolean more_rewards = getConfig().getBoolean("config.more-rewards");

    //Event
    @EventHandler
    public void onPlayerSend(AsyncPlayerChatEvent event){
        // All four branches below run identical winning steps and differ only in how they compare:
        // equalsIgnoreCase when ignore-case is set, and equals otherwise; more_rewards does not
        // change the body.
        if(time_game){

            String message = event.getMessage();
            Player p = event.getPlayer();
            if (getConfig().getBoolean("config.ignore-case")) {
                if (more_rewards) {
                    if (message.equalsIgnoreCase(answer)) {
                        // Replaces the placeholder in the stored reward before scheduling, so the
                        // task captures a finished command string.
                        String command_to_run = final_reward.replaceAll("<player>", p.getName());
                        // Cancelling the event keeps the correct answer from appearing in chat for
                        // the other players.
                        event.setCancelled(true);
                        String winning_message = Objects.requireNonNull(getConfig().getString("message.winning-message"));//Here, I get some a string from config.yml file
                        winning_message = winning_message.replaceAll("<player>", p.getName());//Replace <player> by your player name
                        if (getConfig().getBoolean("config.show-prefix")) {
                            // The prefix is joined before color translation so that & codes in the
                            // prefix and in the message are both converted.
                            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("message.prefix-message")) + winning_message));
                        }else {
                            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', winning_message));
                        }
                        winner = p.getName();
                        // The chat event can fire off the main thread, so the console command is
                        // handed to the scheduler to run on the next server tick.
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command_to_run);
                            }
                        }.runTask(this);
                        // Closing the round here means that later matching messages get no second
                        // reward.
                        time_game = false;
                    }
                }else {
                    if (message.equalsIgnoreCase(answer)) {
                        String command_to_run = final_reward.replaceAll("<player>", p.getName());
                        event.setCancelled(true);
                        String winning_message = Objects.requireNonNull(getConfig().getString("message.winning-message"));//Here, I get some a string from config.yml file
                        winning_message = winning_message.replaceAll("<player>", p.getName());//Replace <player> by your player name
                        if (getConfig().getBoolean("config.show-prefix")) {
                            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("message.prefix-message")) + winning_message));
                        }else {
                            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', winning_message));
                        }
                        winner = p.getName();
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command_to_run);
                            }
                        }.runTask(this);
                        time_game = false;
                    }
                }
            }else if (more_rewards) {
                if (message.equals(answer)) {
                    String command_to_run = final_reward.replaceAll("<player>", p.getName());
                    event.setCancelled(true);
                    String winning_message = Objects.requireNonNull(getConfig().getString("message.winning-message"));//Here, I get some a string from config.yml file
                    winning_message = winning_message.replaceAll("<player>", p.getName());//Replace <player> by your player name
                    if (getConfig().getBoolean("config.show-prefix")) {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("message.prefix-message")) + winning_message));
                    }else {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', winning_message));
                    }
                    winner = p.getName();
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command_to_run);
                        }
                    }.runTask(this);
                    time_game = false;
                }
            } else {
                if (message.equals(answer)) {
                    String command_to_run = final_reward.replaceAll("<player>", p.getName());
                    event.setCancelled(true);
                    String winning_message = Objects.requireNonNull(getConfig().getString("message.winning-message"));//Here, I get some a string from config.yml file
                    winning_message = winning_message.replaceAll("<player>", p.getName());//Replace <player> by your player name
                    if (getConfig().getBoolean("config.show-prefix")) {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("message.prefix-message")) + winning_message));
                    }else {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', winning_message));
                    }
                    winner = p.getName();
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command_to_run);
                        }
                    }.runTask(this);
                    time_game = false;
                }
            }
        }
    }
    //Commands
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        //Reload Command
        if (label.equalsIgnoreCase("quizpro")){
            //Permission
            if(!sender.hasPermission("quizpro.reload")){
                // Returning true at this point skips the usage text that Bukkit would otherwise
                // show for the command.
                sender.sendMessage(ChatColor.RED+"You do not have permission to use this command!");
                return true;
            }
            //QuizPro help command
            if(args.length == 0){
                // With no arguments only this line is sent, because the args.length > 0 check
                // below then fails.
                sender.sendMessage(ChatColor.RED+"Useage: /quizpro help");
            }
            if(args.length>0){
                if(args[0].equalsIgnoreCase("help")){
                    sender.sendMessage(ChatColor.YELLOW+"-----------------------------------------------");
                    sender.sendMessage(ChatColor.GREEN+"/quizpro help - shows a list of plugin commands");
                    sender.sendMessage(ChatColor.GREEN+"/quizpro reload - reload the plugin");
                    sender.sendMessage(ChatColor.GREEN+"/quiz - ask a random question");
                    sender.sendMessage(ChatColor.YELLOW+"-----------------------------------------------");
                }else if(args[0].equalsIgnoreCase("reload")){
                    // The reload message is built from the config before reloadConfig runs, so it
                    // uses the old prefix and text.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("message.prefix-message") + getConfig().getString("message.reload-message")));
                    reloadConfig();
                }
            }
        }
        if (label.equalsIgnoreCase("quiz")){
            // Two-argument forms other than "duel" get the no-permission message, while "duel"
            // does nothing; one argument or three or more produce no reply.
            if(args.length == 2){
                switch (args[0]){
                    case "duel":
                        break;
                    default:
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&',Objects.requireNonNull(getConfig().getString("message.no-permission"))));
                }
            }else if(args.length == 0){
                if(sender.hasPermission("quizpro.quiz")){
                    // The round is armed before a question is drawn, so chat matching begins as
                    // soon as this call returns.
                    time_game = true;

                    if (args.length > 0) {
                        sender.sendMessage(ChatColor.RED + "Useage: /quizpro help");
                    }else if (getConfig().getBoolean("config.more-rewards")) {
                        // Questions are drawn without replacement: with three configured, three
                        // calls use them up and the fourth refills all three lists from the
                        // config.
                        if (questions.size() == 0) {
                            questions = getConfig().getStringList("questions");
                            answers = getConfig().getStringList("answers");
                            rewards = getConfig().getStringList("rewards");
                        }
                        Random ran = new Random();
                        // nextInt picks an index from 0 to size − 1; if the config list itself is
                        // empty, size is 0 and nextInt throws IllegalArgumentException.
                        random = ran.nextInt(questions.size());
                        if (getConfig().getBoolean("question-message-border.enable")) {
                            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("question-message-border.border-top"))));
                            // Only the color code goes through translation, so & codes written
                            // inside a question are shown literally; this branch adds no prefix
                            // whatever show-prefix says.
                            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("config.question-color"))) + questions.get(random));
                            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("question-message-border.border-bottom"))));
                        } else {
                            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("config.question-color"))) + questions.get(random));
                        }
                        answer = answers.get(random);
                        final_reward = rewards.get(random);
                        // Removal happens after answer and final_reward are saved, because it
                        // shifts every later index down by one.
                        questions.remove(random);
                        answers.remove(random);
                        rewards.remove(random);
                    }else{
                        if(questions.size() == 0){
                            questions = getConfig().getStringList("questions");
                            answers = getConfig().getStringList("answers");
                        }
                        Random ran = new Random();
                        // This local shadows the random field, so the field keeps whatever index
                        // an earlier more-rewards draw stored.
                        int random = ran.nextInt(questions.size());
                        if(getConfig().getBoolean("question-message-border.enable")){
                            if(getConfig().getBoolean("config.show-prefix")){
                                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',Objects.requireNonNull(getConfig().getString("question-message-border.border-top"))));
                                // Prefix and question color are joined and translated together,
                                // and the question text is appended untranslated afterwards.
                                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("message.prefix-message")) + Objects.requireNonNull(getConfig().getString("config.question-color"))) + questions.get(random));
                                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',Objects.requireNonNull(getConfig().getString("question-message-border.border-bottom"))));
                            }else {
                                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',Objects.requireNonNull(getConfig().getString("question-message-border.border-top"))));
                                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("config.question-color"))) + questions.get(random));
                                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',Objects.requireNonNull(getConfig().getString("question-message-border.border-bottom"))));
                            }
                        }else {
                            if (getConfig().getBoolean("config.show-prefix")) {
                                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("message.prefix-message")) + Objects.requireNonNull(getConfig().getString("config.question-color"))) + questions.get(random));
                            }else {
                                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("config.question-color"))) + questions.get(random));
                            }
                        }
                        answer = answers.get(random);
                        // In single-reward mode every question pays the same reward command, the
                        // config key "reward".
                        final_reward = getConfig().getString("reward");
                        //remove question and answer from list
                        questions.remove(random);
                        // The rewards list is left untouched here, since this mode never reads it.
                        answers.remove(random);
                    }
                }else{
                    // Players without quizpro.quiz get the configured no-permission text, and no
                    // round is started.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&',Objects.requireNonNull(getConfig().getString("message.no-permission"))));
                }
            }
        }
        // Every path returns true, so Bukkit never adds its own usage message for these commands.
        return true;
    }
}
