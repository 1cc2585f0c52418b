// Stand-in for the Bukkit API's ChatColor: the colours QuizPro names, as Minecraft's § codes.
package org.bukkit;

public enum ChatColor {
    /**
     * Only three colours here, unlike Bukkit's full set.
     */
    GREEN('a'), RED('c'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }
}
