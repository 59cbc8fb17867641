// Stand-in for the Bukkit API of a Minecraft server (see README): only what the plug-in calls.
package org.bukkit.potion;

/**
 * An enum here, unlike Bukkit's class.
 */
public enum PotionEffectType {
    SLOWNESS, WEAKNESS, MINING_FATIGUE
}
