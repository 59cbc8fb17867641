// Stand-in for the Bukkit API of a Minecraft server (see README): only what the plug-in calls.
package org.bukkit;

public enum Particle {
    HAPPY_VILLAGER, FLAME, HEART, CLOUD
}
