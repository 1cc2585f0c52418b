/*
 * Drives the QuizPro plugin on the stub server: each test writes plugins/QuizPro/config.yml in a
 * temporary folder, creates a Server with the named players, loads the plugin through the test
 * class loader, then sends console commands, chat lines and ticks. Assertions compare the server's
 * output list, so both the exact lines and their order are checked.
 */
package me.drake989.quizpro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuizProTest {
    /**
     * One question and its answer; more-rewards true pays from the rewards list (diamond), false
     * pays the single reward (emerald).
     */
    private static final String QUIZ = """
            questions: ['What is 2+2?']
            answers: ['Four']
            rewards: ['give <player> diamond 1']
            reward: 'give <player> emerald 1'
            message: {winning-message: '<player> wins', prefix-message: '&7[Q] ', reload-message: 'Reloaded', no-permission: 'No!'}
            """;

    @TempDir
    Path dir;

    private void writeConfig(String config) throws Exception {
        // The stub plugin reads plugins/<its plugin.yml name>/config.yml, so this path only
        // reaches it while that name is QuizPro.
        Path file = dir.resolve("plugins/QuizPro/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
    }

    private Server start(String config, String... players) throws Exception {
        writeConfig(config);
        Server server = new Server(dir.toFile(), players);
        server.load(getClass().getClassLoader());
        return server;
    }

    private static void quiz(Server server) {
        server.dispatchCommand(server.getConsoleSender(), "quiz");
    }

    @Test
    void firstRightAnswerWinsThatQuestionsReward() throws Exception {
        Server server = start(QUIZ + "config: {more-rewards: true, ignore-case: false, show-prefix: true, question-color: ''}", "Alice", "Bob");
        quiz(server);
        assertTrue(server.output.contains("What is 2+2?"));
        server.output.clear();
        // Alice's wrong answer shows as chat, her right one is hidden and brings the prefixed win
        // message and the diamond command with her name filled in; Bob's later answer is plain
        // chat.
        server.chat("Alice", "Five");
        server.chat("Alice", "Four");
        server.tick();
        server.chat("Bob", "Four");
        server.tick();
        assertEquals(List.of("<Alice> Five", "\u00a77[Q] Alice wins", "CONSOLE issued server command: /give Alice diamond 1", "<Bob> Four"), server.output);
    }

    @Test
    void singleRewardAndAnswerCase() throws Exception {
        Server server = start(QUIZ + "config: {more-rewards: false, ignore-case: true, show-prefix: false}", "Alice");
        quiz(server);
        server.output.clear();
        server.chat("Alice", "Five");
        // With ignore-case true, FOUR matches Four; show-prefix false drops the prefix, and
        // more-rewards false gives the single emerald reward.
        server.chat("Alice", "FOUR");
        server.tick();
        assertEquals(List.of("<Alice> Five", "Alice wins", "CONSOLE issued server command: /give Alice emerald 1"), server.output);

        // After ignore-case is switched off and the config reloaded, the same FOUR is no longer a
        // win and is shown as chat.
        writeConfig(QUIZ + "config: {more-rewards: false, ignore-case: false, show-prefix: false}");
        server.dispatchCommand(server.getConsoleSender(), "quizpro reload");
        quiz(server);
        server.output.clear();
        server.chat("Alice", "FOUR");
        server.tick();
        assertEquals(List.of("<Alice> FOUR"), server.output);
    }

    @Test
    void automaticQuestionsWaitForMinPlayers() throws Exception {
        Server server = start(QUIZ + "automatic-questions: {enable: true, delay: 1, time: 1, min-players: 2}", "Alice");
        for (int tick = 0; tick < 20; tick++) {
            server.tick();
        }
        // Nothing prints in twenty ticks with only Alice online; after Bob joins, the next twenty
        // ticks ask the question.
        assertEquals(List.of(), server.output);
        server.players.put("Bob", new Player("Bob"));
        for (int tick = 0; tick < 20; tick++) {
            server.tick();
        }
        assertTrue(server.output.stream().anyMatch(line -> line.endsWith("What is 2+2?")));
    }

    @Test
    void quizproHelpUsageAndReload() throws Exception {
        Server server = start(QUIZ);
        server.dispatchCommand(server.getConsoleSender(), "quizpro help");
        server.dispatchCommand(server.getConsoleSender(), "quizpro");
        server.dispatchCommand(server.getConsoleSender(), "quizpro reload");
        writeConfig(QUIZ.replace("Reloaded", "Reloaded again"));
        // The reload right after the edit still answers Reloaded and only the next says Reloaded
        // again, so the reply text comes from the config as it was before that reload.
        server.dispatchCommand(server.getConsoleSender(), "quizpro reload");
        server.dispatchCommand(server.getConsoleSender(), "quizpro reload");
        String rule = ChatColor.YELLOW + "-".repeat(47);
        assertEquals(List.of(rule,
                ChatColor.GREEN + "/quizpro help - shows a list of plugin commands",
                ChatColor.GREEN + "/quizpro reload - reload the plugin",
                ChatColor.GREEN + "/quiz - ask a random question",
                rule,
                ChatColor.RED + "Useage: /quizpro help",
                "\u00a77[Q] Reloaded", "\u00a77[Q] Reloaded", "\u00a77[Q] Reloaded again"), server.output);
    }

    @Test
    void playersWithoutPermissionAreRefused() throws Exception {
        Server server = start(QUIZ, "Alice");
        // Stub players get only permissions that plugin.yml defaults to true, so both commands are
        // refused, and with no question asked her Four is plain chat.
        server.chat("Alice", "/quiz");
        server.chat("Alice", "/quizpro reload");
        server.chat("Alice", "Four");
        assertEquals(List.of("[to Alice] No!",
                "[to Alice] " + ChatColor.RED + "You do not have permission to use this command!",
                "<Alice> Four"), server.output);
    }

    @Test
    void questionShowsBetweenBordersWithPrefixAndColor() throws Exception {
        Server server = start(QUIZ + "config: {more-rewards: false, show-prefix: true, question-color: '&e'}\n"
                + "question-message-border: {enable: true, border-top: '&6top', border-bottom: '&6bottom'}");
        // The &e colour follows the prefix on the question line, while the borders print above and
        // below it without a prefix.
        quiz(server);
        assertEquals(List.of("\u00a76top", "\u00a77[Q] \u00a7eWhat is 2+2?", "\u00a76bottom"), server.output);
    }
}
