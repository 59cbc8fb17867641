// Stand-in for the Bukkit API of a Minecraft server (see README): only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs each task on the ticks it falls due, in the order the tasks were scheduled. */
public class BukkitScheduler {
    /** Each task's next due tick and its period. */
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private long currentTick;

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // A delay of 0 never runs here; Bukkit runs it next tick.
        tasks.put(task, new long[] {currentTick + delay, period});
    }

    public void tick() {
        currentTick++;
        tasks.forEach((task, due) -> {
            if (due[0] == currentTick) {
                due[0] += due[1];
                task.run();
            }
        });
    }
}
