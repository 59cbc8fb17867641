// Stand-in for the Bukkit API of a Minecraft server (see README): only what the plug-in calls.
package org.bukkit;

public enum ChatColor {
    RED('c'), AQUA('b'), GRAY('7'), YELLOW('e'), GOLD('6'), GREEN('a');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String stripColor(String text) {
        // Drops § with any next character; Bukkit strips only valid codes.
        return text.replaceAll("\u00a7.", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
