/*
 * Reads the plugin's YAML settings into public fields that the plugin reads directly on each tick,
 * event and command. The constructor loads them once. reload re-reads the file from disk and
 * overwrites every field, so all later reads see the new values without rebuilding anything. Each
 * key has a default that is used when the key is absent.
 */
package ro.dalsalin.burnoutguardian;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Particle;

public class BurnoutConfig {
    private final BurnoutGuardianPlugin plugin;

    public boolean enabled;
    public int afkSeconds;
    public int breakResetMinutes;
    public int breakRewardMinutes;

    /**
     * Thresholds are in minutes of continuous activity and are compared highest first. With the
     * defaults 60, 120 and 180, a 125-minute streak is stage 2.
     */
    public int stage1Minutes;
    public int stage2Minutes;
    public int stage3Minutes;
    public int effectDurationSeconds;
    public int stage1Amplifier;
    public int stage2Amplifier;
    public int stage3Amplifier;

    public int fishTarget;
    public int fishTimeSeconds;
    public int walkDistance;
    public int walkTimeSeconds;
    public boolean walkFailOnSprint;

    public boolean softAfkEnabled;
    public Particle softAfkParticle;

    public int rewardXp;

    public List<String> encouragement;

    public BurnoutConfig(BurnoutGuardianPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Re-reads config.yml from disk before the lookups, so edits made while the server runs
        // are picked up.
        plugin.reloadConfig();
        enabled = plugin.getConfig().getBoolean("enabled", true);
        afkSeconds = plugin.getConfig().getInt("afk-seconds", 300);
        breakResetMinutes = plugin.getConfig().getInt("break-reset-minutes", 10);
        breakRewardMinutes = plugin.getConfig().getInt("break-reward-minutes", 15);

        stage1Minutes = plugin.getConfig().getInt("fatigue.stage1-minutes", 60);
        stage2Minutes = plugin.getConfig().getInt("fatigue.stage2-minutes", 120);
        stage3Minutes = plugin.getConfig().getInt("fatigue.stage3-minutes", 180);
        effectDurationSeconds = plugin.getConfig().getInt("fatigue.effect-duration-seconds", 60);
        stage1Amplifier = plugin.getConfig().getInt("fatigue.stage1-amplifier", 0);
        stage2Amplifier = plugin.getConfig().getInt("fatigue.stage2-amplifier", 1);
        stage3Amplifier = plugin.getConfig().getInt("fatigue.stage3-amplifier", 2);

        fishTarget = plugin.getConfig().getInt("minigames.fishing.target-fish", 3);
        fishTimeSeconds = plugin.getConfig().getInt("minigames.fishing.time-seconds", 300);

        walkDistance = plugin.getConfig().getInt("minigames.walk.distance-blocks", 200);
        walkTimeSeconds = plugin.getConfig().getInt("minigames.walk.time-seconds", 300);
        walkFailOnSprint = plugin.getConfig().getBoolean("minigames.walk.fail-on-sprint", true);

        softAfkEnabled = plugin.getConfig().getBoolean("soft-afk.enabled", true);
        // The name is upper-cased before Particle.valueOf, so a lowercase name works too. An
        // unknown name throws IllegalArgumentException, and the HAPPY_VILLAGER value set just
        // above is kept.
        String particleName = plugin.getConfig().getString("soft-afk.particle", "HAPPY_VILLAGER");
        Particle particle = Particle.HAPPY_VILLAGER;
        try {
            particle = Particle.valueOf(particleName.toUpperCase());
        } catch (IllegalArgumentException ignored) {
        }
        softAfkParticle = particle;

        rewardXp = plugin.getConfig().getInt("rewards.break-xp", 15);

        // A missing or empty list falls back to three built-in messages, so the plugin's random
        // pick has entries to choose from.
        encouragement = plugin.getConfig().getStringList("encouragement-messages");
        if (encouragement == null || encouragement.isEmpty()) {
            encouragement = Arrays.asList(
                "Take a short break to recharge.",
                "Breathe, stretch, and come back stronger.",
                "You are doing great. A quick pause helps."
            );
        }
    }
}
