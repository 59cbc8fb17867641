// Stand-in for the Bukkit API of a Minecraft server (see README): only what the plug-in calls.
package org.bukkit;

public class World {
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra) {
        Bukkit.server.show("particle " + particle + " x" + count + " at " + location);
    }
}
