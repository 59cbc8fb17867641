// Stand-in for the Bukkit API of a Minecraft server (see README): only what the plug-in calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;

/** Shows what the player receives as lines of the server's output. */
public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private Location location;

    /** The same name gives the same UUID, as on an offline-mode server. */
    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void giveExp(int amount) {
        server.show(name + ": +" + amount + " XP");
    }

    @Override
    public void sendMessage(String message) {
        server.show(name + ": " + ChatColor.stripColor(message));
    }

    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public boolean addPotionEffect(PotionEffect effect) {
        server.show(name + ": effect " + effect);
        return true;
    }

    /**
     * Ignores the permission name and grants exactly to ops, unlike Bukkit, which checks the named
     * permission.
     */
    public boolean hasPermission(String permission) {
        return server.ops.contains(name);
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void teleport(Location location) {
        this.location = location;
    }
}
