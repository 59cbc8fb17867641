// Stand-in for a Minecraft server (see README), not a real one: it loads one plug-in from its
// plugin.yml, joins and quits players, fires their events, passes command lines and advances ticks.
// main() reads those steps as typed lines from standard input.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    /** Names of the players who are op. */
    public final Set<String> ops = new HashSet<>();
    /** Every line the server has shown: what players and the console received, and particles. */
    public final List<String> shown = new ArrayList<>();
    /** Where shown lines are printed too; null prints nothing. */
    public PrintStream out = System.out;
    public final CommandSender console = message -> show("console: " + ChatColor.stripColor(message));

    final Map<UUID, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();
    private final File root;
    private JavaPlugin plugin;

    /** The server's working folder holds plugins/<name>/ for the plug-in's data. */
    public Server(File root) {
        this.root = root;
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public void show(String line) {
        shown.add(line);
        if (out != null) {
            out.println(line);
        }
    }

    /** Loads the plug-in in a jar or class folder through its plugin.yml, and enables it. */
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + description.get("name")), description);
        plugin.onEnable();
        show("enabled " + description.get("name") + " " + description.get("version"));
        return plugin;
    }

    /** Players join at 0 64 0. */
    public Player join(String name) {
        Player player = new Player(this, name, new Location(world, 0, 64, 0));
        players.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
    }

    public void move(Player player, double x, double y, double z) {
        Location to = new Location(world, x, y, z);
        pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
        // Always moves, since nothing here can cancel the event; Bukkit keeps a player whose move
        // was cancelled.
        player.teleport(to);
    }

    /** Runs a command line such as "burnout status"; a leading slash is optional. */
    public void command(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** 20 ticks are one second, 1200 one minute. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Runs the ticks at once, with no wall-clock wait, unlike a real server's 20 ticks per
            // second.
            scheduler.tick();
        }
    }

    public void stop() {
        plugin.onDisable();
        show("stopped");
    }

    private void run(String line) {
        String[] words = line.split("\\s+");
        boolean command = words.length > 1 && words[1].startsWith("/");
        Player player = words.length > 1 ? Bukkit.getPlayer(words[command ? 0 : 1]) : null;
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "op" -> ops.add(words[1]);
            case "tick" -> tick(Integer.parseInt(words[1]));
            case "console" -> command(console, line.substring("console".length()));
            default -> {
                if (player == null) {
                    show("unknown line or player not online: " + line);
                } else if (command) {
                    command(player, line.substring(line.indexOf('/')));
                } else {
                    switch (words[0]) {
                        case "quit" -> quit(player);
                        case "move" -> move(player, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                        case "interact" -> pluginManager.callEvent(new PlayerInteractEvent(player));
                        case "fish" -> pluginManager.callEvent(new PlayerFishEvent(player, PlayerFishEvent.State.CAUGHT_FISH));
                        case "sprint" -> pluginManager.callEvent(new PlayerToggleSprintEvent(player, true));
                        default -> show("unknown line: " + line);
                    }
                }
            }
        }
    }

    /** Starts with the plug-in jar named first, in the current folder; "stop" or the end of input stops. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.load(new File(args[0]));
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String line = in.nextLine().trim();
            if (line.equals("stop")) {
                break;
            }
            try {
                if (!line.isEmpty()) {
                    server.run(line);
                }
            } catch (RuntimeException e) {
                server.show("could not run \"" + line + "\": " + e);
            }
        }
        server.stop();
    }
}
